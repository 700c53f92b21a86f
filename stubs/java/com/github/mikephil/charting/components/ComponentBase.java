// Stand-in for MPAndroidChart (com.github.mikephil.charting): what the axes, legend and description share. Sizes are given in dp.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = Utils.convertDpToPixel(5f);
    protected float mYOffset = Utils.convertDpToPixel(5f);
    protected float mTextSize = Utils.convertDpToPixel(10f);
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public float getXOffset() {
        return mXOffset;
    }

    public void setXOffset(float dp) {
        mXOffset = Utils.convertDpToPixel(dp);
    }

    public float getYOffset() {
        return mYOffset;
    }

    public void setYOffset(float dp) {
        mYOffset = Utils.convertDpToPixel(dp);
    }

    /** In pixels. */
    public float getTextSize() {
        return mTextSize;
    }

    /**
     * No clamping here; MPAndroidChart keeps the text size between 6 and 24 dp.
     */
    public void setTextSize(float dp) {
        mTextSize = Utils.convertDpToPixel(dp);
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }
}
