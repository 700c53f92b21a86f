/*
 * Draws a round battery gauge: a filled background disc, a liquid-like segment whose level rises
 * with batteryValue, the centred percentage with a label, and an outer ring with a thin second
 * ring just outside it. Styled attributes supply the ring width, the text size and resource ids
 * for the colours and label, which are resolved at each draw. onMeasure must run first, since it
 * sets mRadius and the centre that onDraw translates to. One Paint is shared by every draw step,
 * so each step sets the style, colour and widths it relies on.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lanvalio.hongjie.R;

/**
 * 电量条
 */
public class MyBatteryView extends View {
    /**
     * Upper bound for setBatteryValue. The arc math in drawBatteryBackground treats 100 as a full
     * disc.
     */
    private static final int BATTERY_MAX = 100;

    private Paint mPaint;// 画笔
    private int mCircleLineColor;// 外圆圈线颜色
    private float mCircleLineWidth;
    private int mProgressBackground;
    private int mCircleLineScaleColor;// 外圆线刻度颜色
    private int mRadius; // 半径
    private int mOutColor;// 外圆线背景颜色
    private int mChars;// 内容字
    /**
     * Base text size in pixels. The percentage, the sign and the label are all drawn at multiples
     * of it.
     */
    private int mCharsSize = 0;
    private int batteryValue = 0; // 当前进度

    private Context mContext;
    private PointF mCenterPoints;

    public MyBatteryView(Context context) {
        this(context, null);
    }

    public MyBatteryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyBatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
        initAttrs(attrs);
        // mCenterPoints must exist before the first onMeasure, which writes the centre into it.
        mCenterPoints = new PointF();
    }

    private void initAttrs(AttributeSet attrs) {
        // The colour and label entries are read as resource ids, not colour values.
        // ContextCompat.getColor turns them into colours at draw time.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.circle_param);
        mCircleLineWidth = typedArray.getDimension(4, dp2px(6));
        mCircleLineColor = typedArray.getResourceId(1,R.color.battery_color);
        mCircleLineScaleColor = typedArray.getResourceId(2,R.color.battery_color);
        mProgressBackground = typedArray.getResourceId(8,R.color.battery_wave);
        mOutColor = typedArray.getResourceId(5,R.color.cir_out);
        mChars = typedArray.getResourceId(9,R.string.battery_str);
        // Read as a plain int; the fallback is already converted to pixels.
        mCharsSize = typedArray.getInt(10,dp2px(15));
        typedArray.recycle();
    }

    /**
     * 设置进度
     * @param batteryValue 电量
     */

    public synchronized void setBatteryValue(int batteryValue) {
        // Negative input throws and values above 100 are clamped, so batteryValue stays within
        // 0..100.
        if (batteryValue < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        if (batteryValue > BATTERY_MAX) {
            batteryValue = BATTERY_MAX;
        }
        if (batteryValue <= BATTERY_MAX) {
            this.batteryValue = batteryValue;
            // postInvalidate schedules the redraw on the UI thread, so this setter can be called
            // from a background thread.
            postInvalidate();
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        // The colour and stroke width set here are overwritten by each draw helper before it
        // draws.
        mPaint = new Paint();
        mPaint.setColor(mCircleLineColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mCircleLineWidth);
        mPaint.setAntiAlias(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moving the origin to the centre lets every helper draw at (0, 0). The later steps paint
        // over the earlier ones, so the rings and text end up on top.
        canvas.translate(mCenterPoints.x,mCenterPoints.y);
        drawBackground(canvas);
        drawBatteryBackground(canvas);
        drawText(canvas);
        drawCircle(canvas);
    }

    /**
     * 画电量的条
     */
    private void drawBatteryBackground(Canvas canvas) {

        mPaint.setAlpha(250);
        mPaint.setMaskFilter(null);
        mPaint.setStyle(Paint.Style.FILL);

        // The oval is inset by half the ring width, so the level fill stops at the inner edge of
        // the ring stroked at mRadius.
        RectF oval = new RectF(-mRadius + mCircleLineWidth / 2, -mRadius + mCircleLineWidth / 2
                , mRadius - mCircleLineWidth / 2, mRadius - mCircleLineWidth / 2);

        mPaint.setColor(ContextCompat.getColor(mContext,mProgressBackground));

        // With d = (100 - batteryValue) * 180 / 100 in integer math, the arc starts at d - 90
        // degrees from 3 o'clock and sweeps 360 - 2d clockwise, symmetric about the bottom. With
        // useCenter false and FILL style, the chord closes it into a liquid-like level. For
        // example, 50 gives start 0 and sweep 180 (the lower half), 33 gives d 120, start 30 and
        // sweep 120, and 0 gives sweep 0.
        canvas.drawArc(oval, ((100 - batteryValue) * 180 / 100) - 90, 360 - ((100 - batteryValue) * 180 / 100 * 2), false, mPaint);

    }

    /**
     * 画电量圈
     */
    private void drawCircle(Canvas canvas) {
        // 画线条的大圆圈里面
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineColor));

        mPaint.setStrokeWidth(mCircleLineWidth);
        canvas.drawCircle(0, 0, mRadius, mPaint);

        // 画刻度
        mPaint.setStrokeWidth(mCircleLineWidth / 3);
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineScaleColor));
        // The thin ring sits 1 dp outside the main ring, at a third of its stroke width.
        canvas.drawCircle(0, 0, mRadius + dp2px(1), mPaint);
    }

    /**
     * 画背景
     */
    private void drawBackground(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext,mOutColor));
        // The radius is half the view width minus 2 dp, while mRadius is half the width minus 10
        // dp, so the disc reaches 8 dp past the ring's centre line.
        canvas.drawCircle(0, 0, getWidth() / 2 - dp2px(2), mPaint);
    }

    /**
     * 画中心部分
     * 百分比，内容
     */
    private void drawText(Canvas canvas) {
        float fontSize;
        // At 100 there are three digits, so they get 4.5 times mCharsSize instead of 6 times,
        // which keeps the number narrower.
        if (batteryValue == 100) {
            fontSize = mCharsSize * 4.5f;
        } else {
            fontSize = mCharsSize * 6f;
        }
        //1，draw percent
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext,mCircleLineColor));
        String percent = String.valueOf(batteryValue);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(fontSize);

        float percentTextWidth = mPaint.measureText(percent);
        Paint.FontMetrics percentTextFontMetrics = mPaint.getFontMetrics();
        float percentTextHeight = percentTextFontMetrics.descent - percentTextFontMetrics.ascent;
        //same for % sign
        mPaint.setTextSize(mCharsSize * 3);
        float percentSignWidth = mPaint.measureText("%");

        // Restores the number's size after measuring the sign at its smaller size, because
        // drawText uses the paint's current text size.
        mPaint.setTextSize(fontSize);
        // Starts left of centre by half the combined width of number and sign, which centres the
        // pair. For example, widths 90 and 30 give startX -60 and put the sign at x 30.
        float startX = -((percentTextWidth + percentSignWidth) / 2);

        // Number and sign share a baseline 3 dp below the centre, so the larger number rises
        // higher than the sign.
        canvas.drawText(percent, startX, dp2px(3), mPaint);

        //draw percentSign
        mPaint.setTextSize(mCharsSize * 3);
        canvas.drawText("%", startX + percentTextWidth, dp2px(3), mPaint);

        //2, draw Chars
        String chars = getResources().getString(mChars);
        mPaint.setTextSize(mCharsSize * 2.3f);

        float charsTextWidth = mPaint.measureText(chars);
        Paint.FontMetrics charsTextFontMetrics = mPaint.getFontMetrics();
        float charsTextHeight = charsTextFontMetrics.descent - charsTextFontMetrics.ascent;

        // The label is centred horizontally, with its baseline 18 dp below the centre, under the
        // percentage.
        canvas.drawText(chars, -charsTextWidth / 2, dp2px(18), mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // measureWidth and measureHeight return the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        int widthSize = measureWidth(widthMeasureSpec);
        int heightSize = measureHeight(heightMeasureSpec);

        int centerX = widthSize / 2; // view X中心
        // The radius comes from the width only, 10 dp inside half of it. For example, width 400 px
        // at density 2 gives a centre of 200 and mRadius 180.
        mRadius = centerX - dp2px(10);
        mCenterPoints.x = centerX;
        mCenterPoints.y = heightSize / 2;
        // Stores the spec sizes as the measured size, replacing what super.onMeasure set.
        setMeasuredDimension(widthSize, heightSize);
    }
    private int measureWidth(int measureSpec) {
        int defaultWidth = 0;
        //1 get parameters of view
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        //1 different view spec case
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                defaultWidth = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return defaultWidth;
    }

    /**
     * 测量高度
     *
     * @return 高度
     */
    private int measureHeight(int heightMeasureSpec) {
        int defaultHeight = 0;
        //2 get parameters of view
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        //2 different view spec case
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                defaultHeight = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return defaultHeight;
    }

    /**
     * Rounds to the nearest pixel the same way as MusicVisualizeView.dp2px; for example, 6 dp at
     * density 1.5 gives 9.5, truncated to 9.
     */
    public int dp2px(float dpVal) {
        return (int) (dpVal * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

}
