// Stand-in for AndroidUtilCode 1.x (com.blankj.utilcode.util): BarUtils, status bar and action bar
// heights, a fake status bar view and a top margin for a transparent status bar.
package com.blankj.utilcode.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public final class BarUtils {

    private static final int KEY_OFFSET = -123;

    private BarUtils() {
    }

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id == 0 ? 0 : res.getDimensionPixelSize(id);
    }

    /** The theme's actionBarSize, 0 when the theme has none. */
    public static int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (Utils.getApp().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, Utils.getApp().getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Shows the fake status bar view at status bar height, black with the given alpha. */
    public static void setStatusBarAlpha(View fakeStatusBar, int alpha) {
        if (fakeStatusBar == null) {
            return;
        }
        fakeStatusBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = fakeStatusBar.getLayoutParams();
        if (lp != null) {
            lp.height = getStatusBarHeight();
            fakeStatusBar.setLayoutParams(lp);
        }
        fakeStatusBar.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
    }

    /** Adds the status bar height to the view's top margin, once per view. */
    public static void addMarginTopEqualStatusBarHeight(View view) {
        // The library leaves the margin alone below KitKat; this stub adds it on every API level.
        if (view == null || view.getTag(KEY_OFFSET) != null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (!(lp instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
        mlp.topMargin += getStatusBarHeight();
        view.setLayoutParams(mlp);
        view.setTag(KEY_OFFSET, Boolean.TRUE);
    }
}
