package com.lanvalio.hongjie.entity;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a LineChart's data and look: one line per entry list, each with its label and colour,
 * the values in one colour and size; x axis below, one y axis on the left.
 */
public class LineChartEntity {
    private final LineChart mLineChart;
    private final List<Entry>[] mEntries;
    private final List<LineDataSet> mDataSets = new ArrayList<>();

    /**
     * @param valueColorRes colour resource of the values drawn on the points
     * @param valueTextSize their size in dp
     */
    public LineChartEntity(LineChart lineChart, List<Entry>[] entries, String[] labels, int[] lineColors,
                           int valueColorRes, float valueTextSize) {
        mLineChart = lineChart;
        mEntries = entries;
        // valueColorRes is a resource id, resolved once here. A plain colour int passed in would
        // be misread as an id.
        int valueColor = ContextCompat.getColor(lineChart.getContext(), valueColorRes);
        // labels and lineColors need at least entries.length elements; otherwise this loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i++) {
            LineDataSet set = new LineDataSet(entries[i], labels[i]);
            set.setColor(lineColors[i]);
            set.setCircleColor(lineColors[i]);
            set.setHighLightColor(lineColors[i]);
            // Only the vertical highlight line is drawn at a touched point.
            set.setDrawHorizontalHighlightIndicator(false);
            set.setLineWidth(2f);
            // The sets are kept so that the later toggles change the same objects the chart draws.
            mDataSets.add(set);
        }
        LineData data = new LineData(mDataSets);
        data.setValueTextColor(valueColor);
        data.setValueTextSize(valueTextSize);
        lineChart.getDescription().setEnabled(false);
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        lineChart.getXAxis().setDrawGridLines(false);
        // With the right axis off, setAxisFormatter formats only the left axis.
        lineChart.getAxisRight().setEnabled(false);
        // The data is set after all styling, so the first draw already uses it.
        lineChart.setData(data);
    }

    /**
     * Each toggle calls invalidate, so the chart redraws right away.
     */
    public void drawCircle(boolean drawCircle) {
        for (LineDataSet set : mDataSets) {
            set.setDrawCircles(drawCircle);
        }
        mLineChart.invalidate();
    }

    /**
     * Fills the area under each line with its drawable, or else with its colour.
     */
    public void toggleFilled(Drawable[] drawables, int[] colors, boolean filled) {
        for (int i = 0; i < mDataSets.size(); i++) {
            LineDataSet set = mDataSets.get(i);
            set.setDrawFilled(filled);
            // A non-null drawables array wins over colors. With both null, only the filled flag
            // changes. Either array must be at least as long as the data sets.
            if (drawables != null) {
                set.setFillDrawable(drawables[i]);
            } else if (colors != null) {
                set.setFillColor(colors[i]);
            }
        }
        mLineChart.invalidate();
    }

    public void setLineMode(LineDataSet.Mode mode) {
        for (LineDataSet set : mDataSets) {
            set.setMode(mode);
        }
        mLineChart.invalidate();
    }

    /**
     * @param formSize the size of the legend's forms and text, in dp
     */
    public void initLegend(Legend.LegendForm form, float formSize, int textColor) {
        Legend legend = mLineChart.getLegend();
        legend.setForm(form);
        legend.setFormSize(formSize);
        // formSize sets both the form size and the text size.
        legend.setTextSize(formSize);
        legend.setTextColor(textColor);
        mLineChart.invalidate();
    }

    public void updateLegendOrientation(Legend.LegendVerticalAlignment vertical,
                                        Legend.LegendHorizontalAlignment horizontal,
                                        Legend.LegendOrientation orientation) {
        Legend legend = mLineChart.getLegend();
        legend.setVerticalAlignment(vertical);
        legend.setHorizontalAlignment(horizontal);
        legend.setOrientation(orientation);
        // This keeps the legend outside the plotting area.
        legend.setDrawInside(false);
        mLineChart.invalidate();
    }

    /**
     * Labels of the x axis and of the y axis.
     */
    public void setAxisFormatter(IAxisValueFormatter xFormatter, IAxisValueFormatter yFormatter) {
        mLineChart.getXAxis().setValueFormatter(xFormatter);
        mLineChart.getAxisLeft().setValueFormatter(yFormatter);
        mLineChart.invalidate();
    }

    public void setDataValueFormatter(IValueFormatter formatter) {
        // getData is never null here, because the constructor always sets the data.
        mLineChart.getData().setValueFormatter(formatter);
        mLineChart.invalidate();
    }

    public List<Entry>[] getEntrieList() {
        // Returns the arrays passed to the constructor, which the data sets were built on.
        return mEntries;
    }
}
