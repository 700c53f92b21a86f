/*
 * Builds and drives the wetness and oil history chart for the skin record fragment. The
 * constructor asks SkinRecordFragmentModel for records, and getSkinRecordSuccess loads them from
 * GreenDao into mSkinDataList, so initLineChart only draws data after that load. The chart holds
 * two series with shared 1-based x values and one point per record: wetness first, oil second.
 * Tapping a point highlights that x in both series and reports the matching record to the
 * fragment. At start, the newest record is highlighted and scrolled into view.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.entity.LineChartEntity;
import com.lanvalio.hongjie.mvp.contract.SkinRecordFragmentContract;
import com.lanvalio.hongjie.mvp.model.SkinData;
import com.lanvalio.hongjie.mvp.model.SkinRecordFragmentModel;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinRecordFragment;
import com.lanvalio.hongjie.mvp.ui.views.NewMarkerView;
import com.lanvalio.hongjie.utils.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SkinRecordFragmentPresenter implements SkinRecordFragmentContract.Presenter {

    private SkinRecordFragmentModel mModel;
    private SkinRecordFragment mFragment;
    private LineChart mLineChart;
    private List<SkinData> mSkinDataList = new ArrayList<>();
    private LineChartEntity mLineChartEntity;
    /**
     * Holds the 1-based x of the last point reported to the fragment; because it starts at 0, the
     * first tap always reports.
     */
    private int mPosition;
    /**
     * Groups thousands and keeps at most two decimals without trailing zeros: 3.0 formats as "3"
     * and 1234.567 as "1,234.57".
     */
    private DecimalFormat mFormat = new DecimalFormat("#,###.##");

    public SkinRecordFragmentPresenter(SkinRecordFragment fragment) {
        this.mFragment = fragment;
        mModel = new SkinRecordFragmentModel(this);
        // The list starts empty and is replaced when getSkinRecordSuccess runs.
        mModel.getSkinRecord();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initLineChart(LineChart lineChart) {
        this.mLineChart = lineChart;
        lineChart.setOnChartValueSelectedListener(mOnChartValueSelectedListener);
        lineChart.setNoDataText(Util.getText(R.string.skin_data_empty1));
        lineChart.setNoDataTextColor(Util.getColor(R.color.black6666));
        lineChart.getPaint(Chart.PAINT_INFO).setTextSize(30f);
        // With no records, only the no-data text is drawn and mLineChartEntity stays null, so the
        // left-axis formatter returns blanks.
        if (mSkinDataList.size() == 0) {
            lineChart.invalidate();
            return;
        }
        int[] lineColor = {Util.getColor(R.color.chart_line_blue), Util.getColor(R.color
                .chart_line_yell)};
        String[] labels = {"", ""};
        List<Entry>[] entrie = initLineChartData();
        mLineChartEntity = new LineChartEntity(lineChart, entrie, labels, lineColor, R.color
                .black_10, 11f);
        mLineChartEntity.drawCircle(true);
        lineChart.setScaleMinima(1f, 1f);

        Drawable[] drawables = new Drawable[]{
                ContextCompat.getDrawable(Util.getContext(), R.drawable.chart_thisyear_blue),
                ContextCompat.getDrawable(Util.getContext(), R.drawable
                        .chart_callserice_call_casecount)};

        toggleFilled(mLineChartEntity, drawables, lineColor);
        mLineChartEntity.setLineMode(LineDataSet.Mode.LINEAR);
        //设置图例
        mLineChartEntity.initLegend(Legend.LegendForm.CIRCLE, 12f, Color.parseColor("#999999"));
        mLineChartEntity.updateLegendOrientation(Legend.LegendVerticalAlignment.TOP, Legend
                .LegendHorizontalAlignment.RIGHT, Legend.LegendOrientation.HORIZONTAL);

        mLineChartEntity.setAxisFormatter(mLeftValueFormatter, mRightValueFormatter);

        //设置点上数值的格式
        mLineChartEntity.setDataValueFormatter(mIValueFormatter);
        LineData data = lineChart.getData();
        //设置点上的值是否显示
        data.setDrawValues(false);

        //设置最多显示数量
        lineChart.setVisibleXRange(1f, 10f);
        //图表左侧留出额外间距
        lineChart.setExtraLeftOffset(10f);

        //设置点击展示的标签控件
        NewMarkerView newMarkerView = new NewMarkerView(Util.getContext(), R.layout.markerview);
        lineChart.setMarker(newMarkerView);
        newMarkerView.setCallBack(new NewMarkerView.CallBack() {
            @Override
            public void onCallBack(float x, float y) {
                // Entry x values start at 1, so x maps to list position index - 1, and the y match
                // tells which series was tapped. If wetness and oil share the same value at that
                // x, both iterations match and the yellow background is set last.
                int index = (int) x;
                if (index >= 0 && index <= entrie[0].size()) {
                    for (int i = 0, length = entrie.length; i < length; i++) {
                        float val = entrie[i].get(index - 1).getY();
                        if (val == y) {
                            if (i == 0) {
                                newMarkerView.setBackgroundResource(R.drawable.blue_markview);
                            } else if (i == 1) {
                                newMarkerView.setBackgroundResource(R.drawable.yellow_markview);
                            }
                        }
                    }
                }
            }
        });
        // The last x equals the record count, so the newest point is highlighted in both series
        // and the view scrolls to it.
        float maxx = entrie[0].size();
        setHighValue(maxx);
        lineChart.moveViewToX(maxx);
    }


    private void setHighValue(float x) {
        // Uses one Highlight per data set, index 0 for wetness and 1 for oil, both at the same x.
        Highlight[] highlights = {new Highlight(x, 0f, 0), new Highlight(x, 0f, 1)};
        mLineChart.highlightValues(highlights);
    }

    @Override
    public void getSkinRecordSuccess() {
        mSkinDataList = GreenDaoManager.getInstance().loadSkinData();
        int size = mSkinDataList.size();
        if (size > 0) {
            // The fragment gets the record count and the newest record with its list index; with
            // no records, neither call is made.
            mFragment.getSkinRecordSuccess(size);
            mFragment.setClickSkinData(mSkinDataList.get(size - 1), size - 1);
        }
    }

    @SuppressWarnings("unchecked")
    private List<Entry>[] initLineChartData() {
        List<Entry>[] entrie = new List[2];
        List<Entry> entries1 = new ArrayList<>();
        List<Entry> entries2 = new ArrayList<>();
        int size = mSkinDataList.size();
        // x runs from 1 to size, so three records give points at x = 1, 2 and 3. Each record adds
        // its wetness to the first list and its oil to the second.
        for (int i = 1; i <= size; i++) {
            SkinData cachingData = mSkinDataList.get(i - 1);
            entries1.add(new Entry(i, cachingData.getWet()));
            entries2.add(new Entry(i, cachingData.getOil()));
        }
        entrie[0] = entries1;
        entrie[1] = entries2;
        return entrie;
    }

    /**
     * 设置显示的折线的样式
     */
    private void toggleFilled(LineChartEntity lineChartEntity, Drawable[] drawables, int[]
            lineColor) {
        // API 18 and above fill under the lines with drawables; older versions fill with the plain
        // line colors instead.
        if (Build.VERSION.SDK_INT >= 18) {
            lineChartEntity.toggleFilled(drawables, null, true);
        } else {
            lineChartEntity.toggleFilled(null, lineColor, true);
        }
    }

    private OnChartValueSelectedListener mOnChartValueSelectedListener = new
            OnChartValueSelectedListener() {

                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    float y = e.getY();
                    float x = e.getX();
                    // Converts the 1-based x to a list index. mPosition keeps position + 1, so
                    // tapping the same point twice reports the record only once, while the
                    // highlight is applied again every time.
                    int position = (int) (x - 1f);
                    if (mPosition != position + 1) {
                        mPosition = position + 1;
                        SkinData skinData = mSkinDataList.get(position);
                        mFragment.setClickSkinData(skinData, position);
                    }
                    setHighValue(x);
                }

                @Override
                public void onNothingSelected() {

                }
            };

    private IAxisValueFormatter mLeftValueFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            String s = mFormat.format(value);
            if (mLineChartEntity != null) {
                // Labels depend on how many points the oil series has, and any tick not matched
                // below gets a blank label. With one point, only the tick formatted as "0.9" is
                // shown, relabelled "1". With two, whole numbers show as they are and "1.9"
                // becomes "2". With three or more, only whole numbers show, so 2.0 gives "2" and
                // 2.5 stays blank.
                switch (mLineChartEntity.getEntrieList()[1].size()) {
                    case 1:
                        if ("0.9".equals(s)) {
                            return "1";
                        }
                        break;
                    case 2:
                        if (!s.contains(".")) {
                            return s;
                        } else if ("1.9".equals(s)) {
                            return "2";
                        }
                        break;
                    default:
                        if (!s.contains(".")) {
                            return s;
                        }
                        break;
                }
            }
            return "";
        }
    };

    private IAxisValueFormatter mRightValueFormatter = new IAxisValueFormatter() {
        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The right axis shows no labels.
            return "";
        }
    };

    private IValueFormatter mIValueFormatter = new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler
                viewPortHandler) {
            // Point values use the same pattern as the axis, though initLineChart turns off value
            // drawing.
            return mFormat.format(value);
        }
    };

    public void loadEmptyView() {
        mFragment.loadEmptyView();
    }
}
