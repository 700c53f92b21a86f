/*
 * Shows the splash view for two seconds, then calls its onSuccess, unless onDestroy removes the
 * pending callback first.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.os.Handler;

import com.lanvalio.hongjie.mvp.contract.SplashContract;
import com.lanvalio.hongjie.mvp.model.SplashModel;

public class SplashPresenter implements SplashContract.Presenter{

    private SplashContract.View mSplashView;
    private SplashModel mSplashModel;
    /**
     * Delay in milliseconds before onSuccess runs.
     */
    private static final long POST_TIME = 2000;

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the presenter.
     */
    private Handler mHandler = new Handler();

    public SplashPresenter(SplashContract.View splashView) {
        this.mSplashView = splashView;
        mSplashModel = new SplashModel();
    }
    @Override
    public void postDelayed() {
        mHandler.postDelayed(mRunnable, POST_TIME);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mSplashView.onSuccess();
        }
    };

    @Override
    public void onDestroy() {
        // Removing the pending runnable keeps onSuccess from reaching a view that is being
        // destroyed.
        mHandler.removeCallbacks(mRunnable);
    }
}
