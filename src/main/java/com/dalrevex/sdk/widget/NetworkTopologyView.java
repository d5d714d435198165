/*
 * Draws a fixed three-stage chain across equal thirds of its width: a filled rectangle labelled
 * STB/TV, an oval for the network and a circle for the source. Horizontal links join the shapes,
 * and each label sits above its shape. onMeasure trims the width to a multiple of three, sets the
 * height to half of it and fills the layout fields that every draw method reads, so drawing relies
 * on a measure pass having run. The rectangle and links always use the good colour. setNetColor
 * and setSourceColor switch the oval and circle between the good and poor resource colours and
 * request a redraw with postInvalidate, which may be called from a non-UI thread.
 */
package com.dalrevex.sdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalrevex.sdk.R;

import java.math.BigDecimal;

public class NetworkTopologyView extends View {

    /**
     * 宽度
     */
    private int mWidth;
    /**
     * 高度
     */
    private int mHeight;

    private Paint sourcePaint;
    private Paint netPaint;
    private Paint tvPaint;
    private Paint tvTextPaint;


    /**
     * Read from resources while the view is constructed; network and source start in this colour.
     */
    private int qualityGoodColor = getResources().getColor(R.color.quality_good);
    private int netColor = qualityGoodColor;
    private int sourceColor = qualityGoodColor;

    private int averageWitdh = 0; //三等分，求出每个图形幅度
    private int topHeight = 0; //图形的顶部位置，为View的高度的0.4
    private int shapeHeight = 0; //图形的高度，为View的高度的0.4
    private int shapeWidth = 0; //图形的宽度，为每等分宽度的0.8
    private int shapeMarginLeft = 0; //图形的左边距离，为每等分宽度的10%
    private int shapeMarginRight = 0; //图形的右边距离
    private int shapeMarginBottom = 0; // 图形的底边距


    public NetworkTopologyView(Context context) {
        super(context);
        init();
    }

    public NetworkTopologyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetworkTopologyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        sourcePaint = new Paint();
        sourcePaint.setStyle(Paint.Style.FILL);
        sourcePaint.setStrokeJoin(Paint.Join.ROUND);

        netPaint = new Paint();
        netPaint.setStyle(Paint.Style.FILL);
        netPaint.setStrokeJoin(Paint.Join.ROUND);

        tvPaint = new Paint();
        tvPaint.setStyle(Paint.Style.FILL);
        tvPaint.setStrokeJoin(Paint.Join.ROUND);

        tvTextPaint = new Paint();
        tvTextPaint.setStyle(Paint.Style.FILL);
        tvTextPaint.setStrokeJoin(Paint.Join.ROUND);
        tvTextPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width spec is used; the height is derived from it, and setMeasuredDimension
        // below replaces whatever super.onMeasure recorded.
        mWidth = MeasureSpec.getSize(widthMeasureSpec);

        // 宽度取3的整数倍
        mWidth =  mWidth - mWidth % 3;

        // A width of 601 is trimmed to 600, giving height 300, third 200, top 120, shape height
        // 120, shape width 160, bottom 240 and left margin 20. BigDecimal(0.5) is exact and
        // intValue truncates any fraction.
        mHeight = new BigDecimal(mWidth).multiply(new BigDecimal(0.5)).intValue();


        averageWitdh = mWidth / 3; // 均分宽度，用来定位各个文字

        topHeight = (int) (mHeight * 0.4); // 顶边位置
        shapeHeight = (int) (mHeight * 0.4); // 图形高度
        shapeWidth = (int) (averageWitdh * 0.8); // 图形宽度
        shapeMarginBottom = topHeight + shapeHeight;
        shapeMarginLeft = (int) (averageWitdh * 0.1);// 左右侧图形的左边距

        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each method draws its link before its shape, and later shapes cover earlier lines, so
        // the links appear to end at the shapes' edges.
        drawTV(canvas);
        drawNet(canvas);
        drawSource(canvas);
    }

    private void drawSource(Canvas canvas) {
        sourcePaint.setColor(sourceColor); // 视频源圆圈颜色

        // Centred in the last third at 0.6 of the height, the same y as the links (0.4 + 0.2): in
        // the 600-wide example centre (500, 180), radius 60.
        canvas.drawCircle(
                averageWitdh * 2 + averageWitdh / 2,
                (float)(mHeight * 0.6),
                (float)(averageWitdh * 0.3),
                sourcePaint
        );

        // 视频源文字
        this.drawText("视频源", canvas, averageWitdh * 2 + averageWitdh / 2, sourceColor);
    }

    /**
     * In the 600-wide example the link runs at y 180 from x 200 to 540, under the oval (x 220 to
     * 380) and into the source circle (x 440 to 560), both drawn after it.
     */
    private void drawNet(Canvas canvas) {
        netPaint.setStrokeWidth(6);
        netPaint.setColor(qualityGoodColor);

        // 画直线，链接点
        canvas.drawLine(
                shapeMarginLeft + shapeMarginLeft + shapeWidth,
                topHeight + shapeHeight / 2,
                averageWitdh + shapeMarginLeft + shapeWidth + shapeWidth,
                topHeight + shapeHeight / 2,
                netPaint
        );

        // 画网络图标
        netPaint.setColor(netColor);
        canvas.drawOval(
                new RectF(
                        shapeMarginLeft + averageWitdh,
                        topHeight,
                        averageWitdh + shapeMarginLeft + shapeWidth,
                        shapeMarginBottom
                ),
                netPaint
        );

        // 网络文字
        this.drawText("网络", canvas, averageWitdh + averageWitdh/2,  netColor);
    }

    /**
     * In the 600-wide example the rectangle spans x 20 to 180 and y 120 to 240; its link runs from
     * x 180 to 340, and the oval drawn later covers it from 220.
     */
    private void drawTV(Canvas canvas) {
        tvPaint.setStrokeWidth(6);
        tvPaint.setColor(qualityGoodColor);
        // 画直线，链接点
        canvas.drawLine(
                shapeMarginLeft + shapeWidth,
                topHeight + shapeHeight / 2,
                shapeMarginLeft + shapeWidth + shapeWidth,
                topHeight + shapeHeight / 2,
                tvPaint
        );

        // 画矩形
        tvPaint.setColor(qualityGoodColor);
        canvas.drawRect(
                shapeMarginLeft,
                topHeight,
                shapeMarginLeft + shapeWidth,
                shapeMarginBottom,
                tvPaint
        );

        // 画文字
        this.drawText("STB/TV", canvas, averageWitdh / 2, qualityGoodColor);
    }

    private void drawText(String text, Canvas canvas, float x, int color) {
        // Text size is 12% of the height (36 at height 300); x is shifted by half the measured
        // width to centre the label, and the baseline sits at half the top band plus half the font
        // height.
        tvTextPaint.setTextSize((float) (mHeight * 0.4 * 0.3));
        tvTextPaint.setColor(color);
        Paint.FontMetrics fontMetrics = tvTextPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        canvas.drawText(
                text,
                x - tvTextPaint.measureText(text)/2,
                topHeight / 2 + fontTotalHeight/2,
                tvTextPaint
        );
    }

    /**
     * Only the field changes here; onDraw applies the colour on the next pass.
     */
    public void setNetColor(boolean poor) {
        if (poor) {
            netColor = getResources().getColor(R.color.quality_poor);
        } else {
            netColor = qualityGoodColor;
        }
        postInvalidate();
    }

    public void setSourceColor(boolean poor) {
        if (poor) {
            sourceColor = getResources().getColor(R.color.quality_poor);
        } else {
            sourceColor = qualityGoodColor;
        }

        postInvalidate();
    }

    /**
     * Two postInvalidate calls result, which the view system may merge into one redraw.
     */
    public void setAll(boolean poor){
        setNetColor(poor);
        setSourceColor(poor);
    }
}
