// Stand-in for MPAndroidChart (com.github.mikephil.charting): an axis: its range, its label values (a round step) and their formatter.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mValueFormatter;
    private boolean mDrawGridLines = true;
    private boolean mDrawAxisLine = true;
    private boolean mDrawLabels = true;
    /**
     * MPAndroidChart starts both the grid and the axis line colours at Color.GRAY; these lighter
     * greys belong to this stub only.
     */
    private int mGridColor = Color.rgb(210, 210, 210);
    private int mAxisLineColor = Color.rgb(160, 160, 160);
    private int mLabelCount = 6;
    private float mGranularity;
    private Float mCustomMin;
    private Float mCustomMax;
    public float mAxisMinimum;
    public float mAxisMaximum;
    /** The label values of the last computeLabels. */
    public float[] mEntries = new float[0];

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        if (mValueFormatter == null) {
            final DecimalFormat format = new DecimalFormat("#,##0.##");
            mValueFormatter = new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    return format.format(value);
                }
            };
        }
        return mValueFormatter;
    }

    public String getFormattedLabel(int index) {
        return getValueFormatter().getFormattedValue(mEntries[index], this);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return mDrawAxisLine;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public int getGridColor() {
        return mGridColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setLabelCount(int count) {
        // Only the lower bound is kept here; MPAndroidChart also caps the count at 25.
        mLabelCount = Math.max(2, count);
    }

    /** The smallest step between labels. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setAxisMinimum(float min) {
        // The value takes effect only at the next calculate, whereas MPAndroidChart sets
        // mAxisMinimum at once.
        mCustomMin = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = max;
    }

    /** Sets the axis range from the data's range, widened by the given space (a fraction of it) at each end. */
    public void calculate(float dataMin, float dataMax, float space) {
        float min = mCustomMin != null ? mCustomMin : dataMin;
        float max = mCustomMax != null ? mCustomMax : dataMax;
        if (max - min == 0f) {
            max += 1f;
            min -= 1f;
        }
        float range = max - min;
        mAxisMinimum = mCustomMin != null ? min : min - range * space;
        mAxisMaximum = mCustomMax != null ? max : max + range * space;
    }

    /** Label values on [min, max]: the step is range / label count rounded to one significant digit. */
    public void computeLabels(float min, float max) {
        double range = max - min;
        if (range <= 0 || Double.isInfinite(range) || Double.isNaN(range)) {
            mEntries = new float[0];
            return;
        }
        double interval = range / mLabelCount;
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        long digit = Math.round(interval / magnitude);
        interval = (digit > 5 ? 10 : digit) * magnitude;
        interval = Math.max(interval, mGranularity);
        double first = Math.ceil(min / interval) * interval;
        int n = (int) Math.floor((max - first) / interval + 1e-6) + 1;
        mEntries = new float[Math.max(n, 0)];
        for (int i = 0; i < mEntries.length; i++) {
            // Rounding the sum keeps labels such as 0.3 * 3 at 0.9.
            mEntries[i] = (float) (Math.round((first + i * interval) / magnitude * 1e6) / 1e6 * magnitude);
        }
    }
}
