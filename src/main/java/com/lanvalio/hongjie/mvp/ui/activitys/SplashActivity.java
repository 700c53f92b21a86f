/*
 * Starts a delay through SplashPresenter and waits for its onSuccess callback, which opens login;
 * onDestroy passes the screen's end on to the presenter.
 */
package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.mvp.contract.SplashContract;
import com.lanvalio.hongjie.mvp.presenter.SplashPresenter;
import com.lanvalio.hongjie.utils.ActivitySwitch;

/**
 * The launcher: shows the splash, then opens the login screen.
 */
public class SplashActivity extends AppCompatActivity implements SplashContract.View {

    private SplashPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mPresenter = new SplashPresenter(this);
        // Runs only after the presenter holds this view, since the result returns through
        // onSuccess.
        mPresenter.postDelayed();
    }

    @Override
    public void onSuccess() {
        ActivitySwitch.gotoLoginActivity();
        // Removes the splash from the back stack, so back from login does not land here.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
