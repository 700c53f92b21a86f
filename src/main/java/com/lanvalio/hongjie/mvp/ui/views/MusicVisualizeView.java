/*
 * Draws a mirrored bar visualizer of 60 random heights around the view's vertical centre, and
 * redraws it on a timer. startTimer schedules a task on mPoolUtils every 200 ms. The task only
 * sends a message to mHandler, and the handler calls invalidate on the thread that created the
 * view. Each onDraw picks fresh random heights, so the motion comes from redrawing alone.
 * onMeasure has to run before drawing, because it sets the baseline and the height cap that
 * getRandom reads.
 */
package com.lanvalio.hongjie.mvp.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.lanvalio.hongjie.utils.ThreadPoolUtils;

import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A Music Visualize View.
 * Can control its play status
 */
public class MusicVisualizeView extends View {
    //是否开启音频波形
    public static boolean mFlag = true;
    /**
     * mFlag is static, so this changes the first-draw flag for every instance of the view, not
     * only this one.
     */
    public void setFlag(boolean flag) {
        mFlag = flag;
    }
    private ThreadPoolUtils mPoolUtils;
    private ScheduledFuture<?> mScheduledFuture;

    //画笔
    private Paint mPaint;
    //河道部分画笔
    private Paint mPaintTwo;
    //河水画笔
    private Paint mBgPaint;
    //画笔宽度
    private float mPaintWidth = 5;

    private Context mContext;

    //用于存放声音波形变化的数据
    private int[] mLineHeights = new int[60];
    private int[] mDefaultLineHeights = new int[60];
    //线条最大高度
    private int mMaxHeight = 70;
    /**
     * Bound for getDefaultRandom; init converts it from dp to pixels.
     */
    private int mBgMaxHeight = 100;
    //线条宽度
    private float mWidth = 5;
    //间隔
    private float mStep = 2;
    //起始绘制高度
    private float mHeight = 0;

    public MusicVisualizeView(Context context) {
        this(context, null);
    }

    public MusicVisualizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mContext must be set before init, because init converts every size through dp2px, which
        // reads the display density from it.
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        // The fields start as dp values and are replaced by pixel values here. The float ones
        // become whole pixels because dp2px returns an int. For example, at density 2, mWidth 5
        // becomes 10 and mStep 2 becomes 4.
        mPaintWidth = dp2px(mPaintWidth);
        mMaxHeight = dp2px(mMaxHeight);
        mBgMaxHeight = dp2px(mBgMaxHeight);
        mWidth = dp2px(mWidth);
        mStep = dp2px(mStep);
        mPaint = new Paint();
        mPaint.setStrokeWidth(mPaintWidth);//设置画笔宽度
        mPaint.setColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));//设置画笔颜色
        mPaint.setStyle(Paint.Style.STROKE);//画笔粗细风格
        mPaint.setAntiAlias(true);//抗锯齿

        mPaintTwo = new Paint();
        mPaintTwo.setStrokeWidth(mPaintWidth);
        mPaintTwo.setStyle(Paint.Style.STROKE);
        mPaintTwo.setAntiAlias(true);
        mPaintTwo.setColor(Color.argb(0x5A, 0xFF, 0xFF, 0xFF));


        // The copy constructor takes over mPaintTwo's stroke width, style and anti-aliasing, so
        // only the colour, a fainter white, has to be set.
        mBgPaint = new Paint(mPaintTwo);
        mBgPaint.setColor(Color.argb(0x46, 0xFF, 0xFF, 0xFF));


        getDefaultRandom();//随机一些数据

        //开启线程池子
        mPoolUtils = new ThreadPoolUtils(ThreadPoolUtils.SINGLE_THREAD, 1);
    }

    /**
     * 随机数范围内获取一些符合底部的数据
     */
    private void getDefaultRandom() {
        //注意是通过数组的下标和逻辑来决定绘制的线条样式，不是因为先有线条样式而导致向下变
        for (int i = 0; i < mDefaultLineHeights.length; i++) {
            if (i % 2 == 0) {
                // Even entries fall in [20 dp, mBgMaxHeight + 20 dp) and odd entries in [10 dp,
                // mBgMaxHeight + 10 dp).
                mDefaultLineHeights[i] = new Random().nextInt(mBgMaxHeight) + dp2px(20);
            } else {
                mDefaultLineHeights[i] = new Random().nextInt(mBgMaxHeight) + dp2px(10);
            }
        }
    }

    //随机生成波形线条高度
    private void getRandom() {
        // Even bars take 0 to mMaxHeight - 1 and odd bars take 10 to mMaxHeight - 1. mMaxHeight
        // must exceed 10, since nextInt needs a positive bound. For example, a 300 px tall view
        // gives mMaxHeight 150, so even bars span 0..149 and odd bars span 10..149.
        for (int i = 0; i < mLineHeights.length; i++) {
            if (i % 2 == 0) {
                mLineHeights[i] = new Random().nextInt(mMaxHeight);
            } else {
                mLineHeights[i] = new Random().nextInt(mMaxHeight - 10) + 10;
            }
        }
    }

    private void getFirst() {
        for (int i = 0; i < mLineHeights.length; i++) {
            mLineHeights[i] = 5;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mFlag is true on the first draw after construction or after setFlag(true). That draw
        // resets the heights, randomizes them and then clears the flag.
        if (mFlag) {//true 为第一次
            getFirst();
            // Bar i sits at x = (i + 1) * mWidth + i * mStep. With mWidth 10 and mStep 4, the bars
            // land at 10, 24, 38 and so on, up to 836 px for i = 59.
            getRandom();
            //只画线条部分，不画河道部分
            for (int i = 0; i < mLineHeights.length; i++) {
                //两条线条的部分
                //top
                canvas.drawLine(mWidth * i + mStep * i + mWidth, mHeight, mWidth * i + mStep * i + mWidth, mHeight - mLineHeights[i], mPaint);
                //bottom
                canvas.drawLine(mWidth * i + mStep * i + mWidth, mHeight, mWidth * i + mStep * i + mWidth, mHeight + mLineHeights[i], mPaintTwo);
            }
            mFlag = false;
        } else {
            // Later frames skip getFirst. A new random set on every draw is what makes the bars
            // move at the timer's rate.
            getRandom();
            //只画线条部分，不画河道部分
            for (int i = 0; i < mLineHeights.length; i++) {
                //两条线条的部分
                //top
                canvas.drawLine(mWidth * i + mStep * i + mWidth, mHeight, mWidth * i + mStep * i + mWidth, mHeight - mLineHeights[i], mPaint);
                //bottom
                canvas.drawLine(mWidth * i + mStep * i + mWidth, mHeight, mWidth * i + mStep * i + mWidth, mHeight + mLineHeights[i], mPaintTwo);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int halfHeight = MeasureSpec.getSize(heightMeasureSpec) / 2;
        // The baseline is the vertical centre. Top bars rise from it and bottom bars fall by the
        // same mLineHeights[i].
        mHeight = halfHeight;
        // Caps the bars at half the view height, so a bar drawn up or down from the centre stays
        // inside the view. This replaces the dp value that init set.
        mMaxHeight = halfHeight;
    }

    public void startTimer() {
        // The null check stops repeated calls from scheduling a second task. stopTimer clears the
        // field, so the timer can be started again.
        if (mScheduledFuture == null) {
            mScheduledFuture = mPoolUtils.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    // The pool thread only posts an empty message; the redraw itself happens on
                    // the handler's thread.
                    mHandler.sendEmptyMessage(0);
                }
            },0, 200, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the view, so invalidate
     * runs there. Returning false also lets the handler's own handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            invalidate();
            return false;
        }
    });

    public void stopTimer() {
        if (mScheduledFuture != null) {
            // cancel(true) also interrupts the task if it is running at that moment.
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
    }
    public void shutDown () {
        stopTimer();
        if (mPoolUtils != null) {
            mPoolUtils.shutDown();
        }
    }

    public int dp2px(float dpVal) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 5 dp at density 2.75 gives 13.75 + 0.5, which truncates to 14.
        return (int) (dpVal * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
