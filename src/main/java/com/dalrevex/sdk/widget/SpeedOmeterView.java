/*
 * Renders a semicircular speed gauge whose centre sits near the bottom edge. It draws stacked
 * circles, 13 long ticks 14° apart labelled 0 to 120 in steps of 10 with 60 straight up, short
 * ticks between them, a unit line and a needle. onMeasure sets the centre and text size that
 * onDraw and its helpers read. The public speed methods all call movePointer, which turns a value
 * into a needle angle and animates to it from the previous target over 800 ms. Each animation
 * frame stores mAngle and requests a redraw. startAutoSpeed runs a thread that feeds random values
 * through the handler once a second until stopAutoSpeed clears the flag.
 */
package com.dalrevex.sdk.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dalrevex.sdk.R;

import java.math.BigDecimal;
import java.util.Random;

public class SpeedOmeterView extends View {

    private float mCX;
    private float mCY;
    private int mWidth;
    private int mHeight;
    private int textSize;    //文字大小

    /**
     * Needle rotation in degrees, clockwise from pointing left; written by the animator and read
     * by onDraw.
     */
    private float mAngle = 0;
    private Paint grayPaint;
    private Paint strokePaint;
    private Paint textPaint;

    /**
     * When set, values are divided by 10 before mapping and the unit label shows x10mbps, so 600
     * lands on the 60 mark.
     */
    private boolean isGigabit = false;
    private float tmpValue = 0;
    private ValueAnimator valueAnimator;
    /**
     * 14° between long ticks that are 10 units apart gives 1.4° per unit.
     */
    private float degreesPerUnit = 1.4f;
    /**
     * Loop flag for the thread started by startAutoSpeed; stopAutoSpeed clears it.
     */
    private boolean isRunning = false;


    public SpeedOmeterView(Context context) {
        super(context);
        init(context, null);
    }

    public SpeedOmeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SpeedOmeterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Only is_gigabit is read; without attributes the default false stays.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.speedOmeterView);
            this.isGigabit = typedArray.getBoolean(R.styleable.speedOmeterView_is_gigabit, false);
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored. With width 800 the height is 400, the centre (400, 380) and
        // the text size 27 (380 / 14, truncated).
        mHeight = mWidth / 2;


        setMeasuredDimension(mWidth, mHeight);


        mCX = new BigDecimal(mWidth).divide(new BigDecimal(2)).floatValue();
        // The centre sits at 95% of the height; the largest circle has radius mCY, so it just
        // reaches the top edge.
        mCY = new BigDecimal(mHeight).multiply(new BigDecimal(0.95)).floatValue();

        textSize = (int) (mCY / 14);
    }




    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setGigabit(boolean gigabit) {
        this.isGigabit = gigabit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画笔
        grayPaint = new Paint();
        // Paints are rebuilt on every draw, so the text size from the latest measure takes effect.
        grayPaint.setStyle(Paint.Style.FILL);
        grayPaint.setStrokeJoin(Paint.Join.ROUND);
        grayPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);                     //设置字体大小
        textPaint.setColor(getResources().getColor(R.color.white));     //设置字体颜色


        //实心大圆
        drawFillCircle(canvas, 1.0f, grayPaint, R.color.gray);
        //实心中圆
        drawFillCircle(canvas, 0.8f, grayPaint, R.color.color2);
        //空心圆
        drawStrokeCircle(canvas, 0.6f, strokePaint, R.color.yellow);
        //实心小圆
        drawFillCircle(canvas, 0.2f, grayPaint, R.color.gray);

        //单位
        String display;

        if (this.isGigabit) {
            display = "单位：x10mbps";
        } else {
            display = "单位：mbps";
        }
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.descent - fontMetrics.ascent;
        float displayWidth = textPaint.measureText(display);
        // Centres the unit label horizontally, above the hub at 80% of the centre height.
        canvas.drawText(display, mCX - displayWidth / 2, mCY * 0.8f - fontTotalHeight / 3, textPaint);

        //刻度值
        grayPaint.setColor(getResources().getColor(R.color.white));

        // Each tick and label loop below saves and restores its own rotation, so every loop starts
        // from the upright position.
        canvas.save();
        grayPaint.setStrokeWidth(3);
        drawLongScale(canvas);//0刻度的长刻度线

        canvas.save();
        // Six ticks on each side of the upright one at 14° steps give 13 long ticks spanning ±84°.
        for (int i = 0; i < 6; i++) {
            canvas.rotate(14, mCX, mCY);
            drawLongScale(canvas);  //长刻度线
        }
        canvas.restore();

        canvas.save();
        for (int i = 0; i < 6; i++) {
            canvas.rotate(-14, mCX, mCY);
            drawLongScale(canvas);   //长刻度线
        }
        canvas.restore();


        canvas.save();
        // The first 7° step puts short ticks halfway between long ones, at 7°, 21° up to 77° on
        // each side.
        for (int i = 0; i < 6; i++) {
            int m = (i == 0 ? 7 : 14);
            canvas.rotate(m, mCX, mCY);
            drawShortScale(canvas);     //短刻度线
        }
        canvas.restore();

        canvas.save();
        for (int i = 0; i < 6; i++) {
            int m = (i == 0 ? -7 : -14);
            canvas.rotate(m, mCX, mCY);
            drawShortScale(canvas);     //短刻度线
        }
        canvas.restore();


        // The upright label reads 60 and each 14° step adds or subtracts 10, so the scale runs
        // from 0 at -84° to 120 at +84°.
        int num = 60;
        float numWidth = textPaint.measureText(num + "");

        canvas.save();
        drawText(canvas, num + "", numWidth, fontTotalHeight); //0刻度值
        int upLabel = num;
        for (int j = 0; j < 6; j++) {
            upLabel += 10;
            float upWidth = textPaint.measureText(upLabel + "");
            canvas.rotate(14, mCX, mCY);
            drawText(canvas, upLabel + "", upWidth, fontTotalHeight);       //刻度值
        }
        canvas.restore();

        canvas.save();
        int downLabel = num;
        for (int j = 0; j < 6; j++) {
            downLabel -= 10;
            float downWidth = textPaint.measureText(downLabel + "");
            canvas.rotate(-14, mCX, mCY);
            drawText(canvas, downLabel + "", downWidth, fontTotalHeight);       //刻度值
        }
        canvas.restore();

        //画指针
        canvas.rotate(mAngle, mCX, mCY);
        // The needle is drawn from the centre toward the left, so an mAngle of 0 points
        // horizontally left, 6° below the 0 mark; all tick rotations were restored, so only mAngle
        // turns it.
        grayPaint.setColor(getResources().getColor(R.color.gray2));
        grayPaint.setStyle(Paint.Style.STROKE);
        grayPaint.setStrokeWidth(4);
        // Grey runs from the centre to x = 0.75·mCX and red from there to 0.2·mCX; with mCX 400
        // that is x 400 to 300, then 300 to 80.
        canvas.drawLine(mCX, mCY, new BigDecimal(mCX).multiply(new BigDecimal(0.75)).floatValue(), mCY, grayPaint);

        grayPaint.setColor(getResources().getColor(R.color.red));
        canvas.drawLine(new BigDecimal(mCX).multiply(new BigDecimal(0.75)).floatValue(), mCY, new BigDecimal(mCX).multiply(new BigDecimal(0.2)).floatValue(), mCY, grayPaint);

    }


    //长刻度线
    private void drawLongScale(Canvas canvas) {
        // With width 800 this runs from y 167.2 to y 136, i.e. 212.8 to 244 above the centre,
        // across the 228-radius ring.
        canvas.drawLine(mCX, new BigDecimal(mCY).multiply(new BigDecimal(0.44)).floatValue(), mCX, new BigDecimal(mCX).multiply(new BigDecimal(0.34)).floatValue(), grayPaint);
    }

    //短刻度线
    private void drawShortScale(Canvas canvas) {
        // In the same example y 152 to 140, i.e. 228 to 240 above the centre: starting on the ring
        // and shorter than a long tick.
        canvas.drawLine(mCX, new BigDecimal(mCY).multiply(new BigDecimal(0.4)).floatValue(), mCX, new BigDecimal(mCX).multiply(new BigDecimal(0.35)).floatValue(), grayPaint);
    }

    //文字
    private void drawText(Canvas canvas, String text, float length, float fontTotalHeight) {
        // The baseline at 0.3·mCX (y 120 in the example) puts labels 260 above the centre, beyond
        // the ticks; x is shifted by half the measured width to centre each label.
        canvas.drawText(text, mCX - length / 2, new BigDecimal(mCX).multiply(new BigDecimal(0.3)).floatValue(), textPaint);
    }

    /******************画指针********************/
    public void movePointer(float newValue) {
        // Maps a value to an angle as v·1.4 + 6: 0 gives 6° (the 0 mark), 60 gives 90° (straight
        // up), 120 gives 174° (the 120 mark). Exactly -6 is the reset case and gives 0°, the
        // horizontal rest position.
        if (newValue == 0.0f) {
            newValue = 6;
        } else if (newValue == -6.0f) {
            newValue = 0;
        } else {

            // 换算因数
            if (this.isGigabit) {
                newValue = (newValue / 10f) * degreesPerUnit + 6;
            } else {
                newValue = newValue * degreesPerUnit + 6f;
            }
        }

        // Each animation starts from the previous target rather than the angle currently shown.
        // tmpValue takes the new target at once, so overlapping calls chain from target to target;
        // an animation still running is cancelled, so only one moves the pointer.
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        // Each frame stores the animated angle and requests a redraw; no end listener is set, so
        // mAngle simply keeps the last animated value.
        valueAnimator = ValueAnimator.ofFloat(tmpValue, newValue);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mAngle = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();

        tmpValue = newValue;
    }


    public void speed(float s) {
        this.movePointer(s);
    }


    /**
     * Start and stop both send the needle to the 0 mark; endSpeedMeasurement instead returns it to
     * the 0° rest position through the -6 case.
     */
    public void startSpeedMeasurement() {
        this.movePointer(0);
    }


    public void stopSpeedMeasurement() {
        this.movePointer(0);
    }


    public void endSpeedMeasurement() {
        this.movePointer(-6.0f);
    }


    public void speedMeasurement(float speed) {
        this.movePointer(speed);
    }

    /**
     * The background thread only posts a random value from 0 to 119 as the message code once a
     * second; the handler moves the needle on its own thread.
     */
    public void startAutoSpeed() {
        this.isRunning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    Random random = new Random();
                    int s = random.nextInt(120);
                    handler.sendEmptyMessage(s);
                    SystemClock.sleep(1000L);
                }
            }
        }).start();
    }

    /**
     * The loop sees the cleared flag only after its current one-second sleep; the needle is sent
     * to the 0 mark.
     */
    public void stopAutoSpeed() {
        this.isRunning = false;
        this.stopSpeedMeasurement();
    }


    /**
     * Created with no Looper argument, so it handles messages on the looper of the thread that
     * constructs the view; message.what carries the speed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            speedMeasurement(message.what);
        }
    };


    /**
     * Radii are fractions of mCY: in the 800-wide example 1.0, 0.8, 0.6 and 0.2 give 380, 304, 228
     * and 76. drawStrokeCircle differs only in the paint passed.
     */
    private void drawFillCircle(Canvas canvas, float value, Paint paint, int colorId) {
        paint.setColor(getResources().getColor(colorId));
        canvas.drawCircle(mCX, mCY, new BigDecimal(mCY).multiply((new BigDecimal(value))).floatValue(), paint);
    }

    private void drawStrokeCircle(Canvas canvas, float value, Paint paint, int colorId) {
        paint.setColor(getResources().getColor(colorId));
        canvas.drawCircle(mCX, mCY, new BigDecimal(mCY).multiply((new BigDecimal(value))).floatValue(), paint);
    }
}
