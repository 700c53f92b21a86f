package com.lanvalio.hongjie.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown on the main thread that can be cancelled, given a new length and interval, and
 * started again: onTick(millis left) every interval, then onFinish().
 */
public abstract class CountDownTimerUtil {

    private long mMillisInFuture;
    private long mCountdownInterval;
    private long mStopTimeInFuture;
    /** Counts starts and cancels, so a tick of an earlier run is dropped. */
    private int mRun;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries the run number it was sent for. Messages from a cancelled or
            // restarted run no longer match and are dropped.
            if (msg.what != mRun) {
                return;
            }
            long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                // Bumping the run drops any message of this run still pending.
                mRun++;
                onFinish();
                return;
            }
            onTick(millisLeft);
            // onTick may have called cancel() or start(); then mRun has changed, and this run must
            // not schedule another tick.
            if (msg.what == mRun) {
                // The wait never goes past the end. For example, with 300 ms left and a 1000 ms
                // interval, the next call comes in 300 ms.
                sendEmptyMessageDelayed(mRun, Math.min(millisLeft, mCountdownInterval));
            }
        }
    };

    public CountDownTimerUtil(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * A new length or interval takes effect at the next start().
     */
    public void setMillisInFuture(long millisInFuture) {
        mMillisInFuture = millisInFuture;
    }

    public void setCountdownInterval(long countdownInterval) {
        mCountdownInterval = countdownInterval;
    }

    public final void cancel() {
        mHandler.removeMessages(mRun);
        mRun++;
    }

    public final CountDownTimerUtil start() {
        cancel();
        // elapsedRealtime is not moved by changes to the wall clock.
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        // The first onTick comes at once, not after one interval.
        mHandler.sendEmptyMessage(mRun);
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();
}
