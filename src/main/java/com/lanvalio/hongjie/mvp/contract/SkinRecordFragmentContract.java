/*
 * The Model fetches skin records, success passes from Presenter to View as a count, and the
 * Presenter configures a LineChart.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.github.mikephil.charting.charts.LineChart;

public interface SkinRecordFragmentContract {
    interface Model {

        void getSkinRecord();
    }

    interface View {
        void getSkinRecordSuccess(int count);
    }

    interface Presenter {

        void getSkinRecordSuccess();

        void initLineChart(LineChart mChart);
    }
}
