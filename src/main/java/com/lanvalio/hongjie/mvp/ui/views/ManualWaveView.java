/*
 * Draws a ripple of circles that grow from the view centre and fade out. start() runs
 * mCreateCircle, which adds a circle and reposts itself every mSpeed ms while mIsRunning holds. On
 * every frame each circle's radius and alpha are computed from its age, moving from mInitialRadius
 * toward mMaxRadius over mDuration through the interpolator. onDraw drops circles older than
 * mDuration and schedules another frame about every 10 ms while any remain, so stop() lets visible
 * circles finish while stopImmediately() clears them at once.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManualWaveView extends View {

    /**
     * Lifetime of each circle in milliseconds.
     */
    private long mDuration = 2000;
    private boolean mIsRunning;
    private long mLastCreateTime;
    /**
     * Milliseconds between new circles, used both as the repost delay and as the minimum gap
     * checked in newCircle.
     */
    private int mSpeed = 500;
    private float mMaxRadiusRate = 0.85f;

    private List<Circle> mCircleList = new ArrayList<>();

    private Runnable mCreateCircle = new Runnable() {

        @Override
        public void run() {
            if (mIsRunning) {
                newCircle();
                postDelayed(mCreateCircle, mSpeed);
            }
        }
    };

    /**
     * Once setMaxRadius has been called, size changes no longer replace mMaxRadius.
     */
    private boolean mMaxRadiusSet;
    private float mMaxRadius;

    private float mInitialRadius;
    private Paint mPaint;

    public ManualWaveView(Context context) {
        super(context);
    }

    public ManualWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Interpolator mInterpolator = new LinearInterpolator();

    {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * @param style
     * @see Paint#setStyle(android.graphics.Paint.Style)
     */
    public void setStyle(Paint.Style style) {
        mPaint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!mMaxRadiusSet) {
            // The default maximum radius is the rate times half the smaller side; a 400 by 300
            // view at 0.85 gives 300 * 0.85 / 2 = 127.5.
            mMaxRadius = Math.min(w, h) * mMaxRadiusRate / 2.0f;
        }
    }

    /**
     * when {@link #setMaxRadius(float)} is not called,we will use the value *
     * min(getWidth(),getHeight())/2
     *
     * @param rate
     */
    public void setMaxRadiusRate(float rate) {
        // The rate is only stored, so it takes effect at the next size change, and not at all
        // after setMaxRadius.
        mMaxRadiusRate = rate;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    public void start() {
        if (!mIsRunning) {
            mIsRunning = true;
            // Running the task directly draws the first circle at once instead of after one
            // interval.
            mCreateCircle.run();
        }
    }

    public void stop() {
        mIsRunning = false;
    }

    public void stopImmediately() {
        mIsRunning = false;
        mCircleList.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Circle> iterator = mCircleList.iterator();
        while (iterator.hasNext()) {
            Circle circle = iterator.next();
            float radius = circle.getCurrentRadius();

            // 绘制半径比计算出的半径小50，以控制波纹大小
            radius = radius - 50;

            // Circles past mDuration are removed here, which is also what ends the redraw loop.
            if (System.currentTimeMillis() - circle.mCreateTime < mDuration) {
                // 透明度随半径增大而降低
                mPaint.setAlpha(circle.getAlpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        radius, mPaint);
            } else {
                iterator.remove();
            }
        }
        if (mCircleList.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        mInitialRadius = radius;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        mMaxRadius = maxRadius;
        mMaxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        mSpeed = speed;
    }

    private class Circle {
        private long mCreateTime = System.currentTimeMillis();

        int getAlpha() {
            // Alpha falls as the radius approaches mMaxRadius; halfway there with the linear
            // interpolator it is (int) (255 - 127.5) = 127.
            float percent = (getCurrentRadius() - mInitialRadius)
                    / (mMaxRadius - mInitialRadius);
            return (int) (255 - mInterpolator.getInterpolation(percent) * 255);
        }

        float getCurrentRadius() {
            // The circle's age as a fraction of mDuration drives the radius. With mDuration 2000,
            // age 500, initial radius 0 and max 127.5 under the linear interpolator, percent is
            // 0.25 and the radius is about 31.9.
            float percent = (System.currentTimeMillis() - mCreateTime) * 1.0f
                    / mDuration;
            return mInitialRadius
                    + mInterpolator.getInterpolation(percent)
                    * (mMaxRadius - mInitialRadius);
        }
    }

    private void newCircle() {
        long currentTime = System.currentTimeMillis();
        // Skips creation if the previous circle is less than mSpeed ms old.
        if (currentTime - mLastCreateTime < mSpeed) {
            return;
        }
        Circle circle = new Circle();
        mCircleList.add(circle);
        invalidate();
        mLastCreateTime = currentTime;
    }

    /**
     * 设置插值器，默认的插值器是 {@linkplain LinearInterpolator }
     *
     * @param interpolator
     */
    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
        // A null interpolator restores the default linear one.
        if (mInterpolator == null) {
            mInterpolator = new LinearInterpolator();
        }
    }

}
