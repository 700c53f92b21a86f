// Stand-in for MPAndroidChart (com.github.mikephil.charting): the chart's content area (inside the axis labels and legend), in pixels.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    /**
     * Stays empty unless set through getContentRect(); in MPAndroidChart the chart sizes it.
     */
    private final RectF mContentRect = new RectF();

    public RectF getContentRect() {
        return mContentRect;
    }

    public float contentLeft() {
        return mContentRect.left;
    }

    public float contentRight() {
        return mContentRect.right;
    }

    public float contentTop() {
        return mContentRect.top;
    }

    public float contentBottom() {
        return mContentRect.bottom;
    }

    public float contentWidth() {
        return mContentRect.width();
    }

    public float contentHeight() {
        return mContentRect.height();
    }
}
