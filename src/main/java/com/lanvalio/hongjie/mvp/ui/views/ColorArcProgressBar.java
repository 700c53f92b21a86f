package com.lanvalio.hongjie.mvp.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.utils.Util;

/**
 * An open arc (270°) that fills from 0 to 100 with an animation: the battery level on the device
 * details page and the 7-second countdown of the skin test.
 */
public class ColorArcProgressBar extends View {
    private static final float MAX_VALUE = 100f;
    /**
     * Canvas angles run clockwise from 3 o'clock. A start at 135° with a 270° sweep ends at 45°,
     * which leaves the gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int DEFAULT_DURATION = 1000;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private float mCurrentValue;
    private ValueAnimator mAnimator;
    private OnProgressListener mOnProgressListener;

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 10f * getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.ROUND);
        mBgPaint.setStrokeWidth(stroke);
        mBgPaint.setColor(Color.parseColor("#1A000000"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setColor(Util.getColor(R.color.daily_color_1));
    }

    /**
     * Animates the arc from its present value to the given one (0-100) in one second.
     */
    public void setCurrentValues(float value) {
        setCurrentValues(value, DEFAULT_DURATION);
    }

    /**
     * Animates the arc from its present value to the given one (0-100) in the given time; the
     * listener hears each step, the last one with exactly the given value.
     */
    public void setCurrentValues(float value, int durationMs) {
        // Any earlier animation is dropped first, so two animators never write mCurrentValue.
        cancelAnimation();
        // The target is clamped to 0-100: 120 becomes 100 and -5 becomes 0.
        float target = Math.max(0f, Math.min(MAX_VALUE, value));
        // The animation starts from the present value, not from 0; call restartProgress first to
        // run from empty.
        mAnimator = ValueAnimator.ofFloat(mCurrentValue, target);
        mAnimator.setDuration(durationMs);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentValue = (float) animation.getAnimatedValue();
                invalidate();
                if (mOnProgressListener != null) {
                    mOnProgressListener.onProgressListener(mCurrentValue);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Stops a running animation and empties the arc.
     */
    public void restartProgress() {
        cancelAnimation();
        mCurrentValue = 0f;
        invalidate();
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        mOnProgressListener = onProgressListener;
    }

    private void cancelAnimation() {
        if (mAnimator != null) {
            // With its listeners removed, the dropped animator can no longer update this view or
            // notify the listener.
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A screen that has gone does not hear the end of its countdown.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An inset of half the stroke keeps the thick arc from being clipped at the bounds.
        float inset = mBgPaint.getStrokeWidth() / 2f;
        // The arc fits the largest square centred in the padded area. For example, 200 x 100 with
        // no padding gives a size of 100 and a left edge of 50.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        mArcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mBgPaint);
        // The sweep is proportional to the value: 50 gives 135°.
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE * mCurrentValue / MAX_VALUE, false, mProgressPaint);
    }

    public interface OnProgressListener {
        void onProgressListener(float currentValue);
    }
}
