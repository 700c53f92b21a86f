/*
 * Sets the shared container layout and creates one ImmersionBar per activity in onCreate.
 * Subclasses and their fragments reach it through getImmersionBar, and onDestroy releases it after
 * the superclass has run.
 */
package com.lanvalio.hongjie.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.gyf.barlibrary.ImmersionBar;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.utils.Util;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * A screen that hosts fragments in one container, with the system bars its fragments colour.
 */
public abstract class BaseActivity extends SupportActivity {

    private ImmersionBar mImmersionBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        mImmersionBar = ImmersionBar.with(this);
    }

    public ImmersionBar getImmersionBar() {
        return mImmersionBar;
    }

    public int getNavigationBarColor() {
        // The navigation bar takes the control_bg colour resource; a subclass overrides this to
        // give a different colour.
        return Util.getColor(R.color.control_bg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mImmersionBar is only assigned in onCreate, so a subclass must let that method run
        // first.
        mImmersionBar.destroy();
    }
}
