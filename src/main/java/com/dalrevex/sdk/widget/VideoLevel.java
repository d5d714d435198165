/*
 * Draws a one-row rating strip of four grade characters, each centred in an equal quarter-width
 * cell, with at most one shown in the highlight colour. onMeasure sets the cell size and text size
 * from the available width, and onDraw paints the glyphs using the current colour fields. setSelct
 * changes those fields and schedules a redraw, so it can be called at any time after construction.
 */
package com.dalrevex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalrevex.sdk.R;

public class VideoLevel extends View {

    public VideoLevel(Context context) {
        super(context);
        this.init();
    }

    public VideoLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public VideoLevel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    private void init() {

    }

    private int mWidth = 0;
    private int mHeight = 0;

    private Paint textPaint;

    private int textSize = 0;

    private int width = 0;

    /**
     * These initializers run after the View constructor, so getResources() already has a context;
     * all four grade colours start at the default, so nothing is highlighted until setSelct is
     * called.
     */
    private int defaultColor = getResources().getColor(R.color.gray);
    private int selectColor = getResources().getColor(R.color.green);

    private int excellentColor = defaultColor;
    private int goodColor = defaultColor;
    private int partiallyColor = defaultColor;
    private int notSatisfactoryColor = defaultColor;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width spec is used and the height is forced to one cell, e.g. width 400 gives
        // cell 100, height 100, text size 60.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        width = mWidth / 4;
        mHeight = width;
        textSize = (int) (mHeight * 0.6);
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint is rebuilt on every draw, so it always picks up the colour fields as they are
        // now.
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextSize(textSize);
        textPaint.setColor(excellentColor);

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float textHeight = fontMetrics.descent - fontMetrics.ascent;
        //计算出绘制单行文字所有像素的高度


        float excellentTextWidth = textPaint.measureText("优"); //算出单行文字的像素宽度
        // Each glyph sits at cellIndex times width plus half the cell's leftover space, with its
        // baseline at the full ascent-to-descent height.
        canvas.drawText("优", (width - excellentTextWidth) / 2, textHeight, textPaint);

        float goodTextWidth = textPaint.measureText("良");
        textPaint.setColor(goodColor);
        canvas.drawText("良", width + (width - goodTextWidth) / 2, textHeight, textPaint);

        float partiallyTextWidth = textPaint.measureText("中");
        textPaint.setColor(partiallyColor);
        canvas.drawText("中", 2 * width + (width - partiallyTextWidth) / 2, textHeight, textPaint);

        float notSatisfactoryTextWidth = textPaint.measureText("差");
        textPaint.setColor(notSatisfactoryColor);
        canvas.drawText("差", 3 * width + (width - notSatisfactoryTextWidth) / 2, textHeight, textPaint);
    }


    public static final int TYPE_EXCELLENT = 1; //优
    public static final int TYPE_GOOD = 2; //良
    public static final int TYPE_PARTIALLY = 3; //中
    public static final int TYPE_NOT_SATISFACTORY = 4; //差

    public void setSelct(int type) {
        // Resetting all four first keeps at most one highlighted; a type outside 1 to 4 leaves
        // every grade in the default colour.
        excellentColor = goodColor = partiallyColor = notSatisfactoryColor = defaultColor;
        switch (type) {
            case TYPE_EXCELLENT:
                excellentColor = selectColor;
                break;
            case TYPE_GOOD:
                goodColor = selectColor;
                break;
            case TYPE_PARTIALLY:
                partiallyColor = selectColor;
                break;
            case TYPE_NOT_SATISFACTORY:
                notSatisfactoryColor = selectColor;
                break;
        }
        // postInvalidate only schedules onDraw, and unlike invalidate it can be called from a
        // non-UI thread.
        postInvalidate();
    }

}
