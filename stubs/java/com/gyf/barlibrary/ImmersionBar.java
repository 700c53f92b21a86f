// Stand-in for ImmersionBar (com.gyf.barlibrary.ImmersionBar): lays the activity's content under a
// transparent status bar, colours the status bar font and the navigation bar, and moves the title
// bar down by the status bar's height, on the activity's window.
package com.gyf.barlibrary;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class ImmersionBar {
    private final Activity mActivity;
    /** Title bars already moved down, so that a second init() does not move them again. */
    private final Set<View> mPaddedTitleBars = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private View mTitleBar;
    private int mNavigationBarColor = Color.BLACK;
    private boolean mStatusBarDarkFont;
    private float mStatusBarAlpha;
    private boolean mKeyboardEnable;

    private ImmersionBar(Activity activity) {
        mActivity = activity;
    }

    /**
     * The bar settings of the activity; they stay set between init() calls.
     */
    public static ImmersionBar with(Activity activity) {
        // Makes a new instance on each call, so settings and moved title bars are not kept between
        // with() calls; ImmersionBar hands back the activity's cached instance.
        return new ImmersionBar(activity);
    }

    /**
     * The view under the status bar; init() adds the status bar's height to its top.
     */
    public ImmersionBar titleBar(View view) {
        mTitleBar = view;
        return this;
    }

    public ImmersionBar navigationBarColor(@ColorRes int navigationBarColor) {
        mNavigationBarColor = ContextCompat.getColor(mActivity, navigationBarColor);
        return this;
    }

    public ImmersionBar navigationBarColorInt(@ColorInt int navigationBarColor) {
        mNavigationBarColor = navigationBarColor;
        return this;
    }

    /**
     * Whether the window makes room for the soft keyboard although its content lies under the
     * status bar.
     */
    public ImmersionBar keyboardEnable(boolean enable) {
        mKeyboardEnable = enable;
        return this;
    }

    /**
     * Only Android 4.4 needs the navigation bar drawn by hand; later versions colour it themselves.
     */
    public ImmersionBar navigationBarWithKitkatEnable(boolean enable) {
        // The argument is ignored; ImmersionBar keeps it and draws a navigation bar view on 4.4.
        return this;
    }

    /**
     * Dark status bar icons; where the system cannot draw them, the status bar is darkened by
     * statusAlpha instead so that light icons stay readable.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        mStatusBarDarkFont = isDarkFont;
        mStatusBarAlpha = statusAlpha;
        return this;
    }

    /**
     * Applies the settings to the window.
     */
    public void init() {
        Window window = mActivity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        View decor = window.getDecorView();
        int uiFlags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        int statusBarColor = Color.TRANSPARENT;
        if (mStatusBarDarkFont) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                uiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                statusBarColor = ColorUtils.blendARGB(Color.TRANSPARENT, Color.BLACK, mStatusBarAlpha);
            }
        }
        decor.setSystemUiVisibility(uiFlags);
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(mNavigationBarColor);
        if (mKeyboardEnable) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        if (mTitleBar != null && mPaddedTitleBars.add(mTitleBar)) {
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams lp = mTitleBar.getLayoutParams();
            if (lp != null && lp.height > 0) {
                lp.height += statusBarHeight;
                mTitleBar.setLayoutParams(lp);
            }
            mTitleBar.setPadding(mTitleBar.getPaddingLeft(), mTitleBar.getPaddingTop() + statusBarHeight,
                    mTitleBar.getPaddingRight(), mTitleBar.getPaddingBottom());
        }
    }

    /**
     * Lets go of the title bar when the activity goes away.
     */
    public void destroy() {
        mTitleBar = null;
        mPaddedTitleBars.clear();
    }

    private int getStatusBarHeight() {
        int id = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mActivity.getResources().getDimensionPixelSize(id) : 0;
    }
}
