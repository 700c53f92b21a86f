/*
 * Shows the skin-test history as either an empty-state panel or a filled panel with a line chart,
 * the selected record's oil and water bars, and its report text. The presenter is created in
 * onLazyInitView and answers through getSkinRecordSuccess, which shows the filled panel and lets
 * the presenter set up the chart, or through loadEmptyView. setClickSkinData draws one record and
 * shows its position one-based. The text rendering matches SkinDetectionFragment, but the host
 * must be MainActivity.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.entity.ProgressData;
import com.lanvalio.hongjie.mvp.contract.SkinRecordFragmentContract;
import com.lanvalio.hongjie.mvp.model.SkinData;
import com.lanvalio.hongjie.mvp.presenter.SkinRecordFragmentPresenter;
import com.lanvalio.hongjie.mvp.ui.activitys.MainActivity;
import com.lanvalio.hongjie.utils.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SkinRecordFragment extends BaseMainFragment implements SkinRecordFragmentContract.View {
    /**
     * Month-day and hour:minute with no year, used for the selected record's time.
     */
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    private SkinRecordFragmentPresenter mFragmentPresenter;
    /**
     * Two panels toggled as a pair; after getSkinRecordSuccess or loadEmptyView exactly one of
     * them is visible.
     */
    private View mSkinRecordEmpty, mSkinRecordNotEmpty;
    private TextView mTvSkinRecordState;
    private LineChart mLineChart;
    private ProgressBar mOilProgressbar;
    private TextView mOilProgressbarTxt;
    private ProgressBar mWetProgressbar;
    private TextView mWetProgressbarTxt;
    private TextView mTvSkinTestReport;
    private View mToolbar;

    public static SkinRecordFragment newInstance() {
        return new SkinRecordFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skinrecord, container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views once and fills the fixed titles and the two-line empty message;
     * setClickSkinData fills the changing views later. Only the back icon is clickable.
     */
    private void initView(View view) {
        mSkinRecordEmpty = view.findViewById(R.id.id_skin_record_empty);
        mSkinRecordNotEmpty = view.findViewById(R.id.id_skin_record_not_empty);
        TextView tvSkinRecordTitle = view.findViewById(R.id.tv_skin_record_title);
        tvSkinRecordTitle.setText(getTextViewTitle(Util.getText(R.string.skin_trend_title)));
        TextView tvSkinDataEmptyMessage = view.findViewById(R.id.tv_skin_data_empty_message);
        tvSkinDataEmptyMessage.setText(setSkinRecordDataEmptyMessage());


        mTvSkinRecordState = view.findViewById(R.id.id_tv_skin_record_state);
        mLineChart = view.findViewById(R.id.skin_line_chart);

        mOilProgressbar = view.findViewById(R.id.id_oil_progress);
        mOilProgressbarTxt = view.findViewById(R.id.id_oil_progress_txt);

        mWetProgressbar = view.findViewById(R.id.id_wet_progress);
        mWetProgressbarTxt = view.findViewById(R.id.id_wet_progress_txt);

        TextView tvSkinCondition = view.findViewById(R.id.tv_skin_condition);
        tvSkinCondition.setText(getTextViewTitle(Util.getText(R.string.skin_trend_conditio)));
        mTvSkinTestReport = view.findViewById(R.id.tv_skin_testreport);
        TextView tvSkinCondition1 = view.findViewById(R.id.tv_skin_conditions);
        tvSkinCondition1.setText(getTextViewTitle(Util.getText(R.string.skin_skin_condition)));
        view.findViewById(R.id.id_back).setOnClickListener(mOnClickListener);
        mToolbar = view.findViewById(R.id.toolbar);
    }


    /**
     * Same layout as in SkinDetectionFragment, but count arrives as a zero-based position and is
     * incremented first, so position 0 shows 1 and position 4 shows 5. After the increment, only a
     * position of -1 reaches the no-data text.
     */
    private SpannableStringBuilder setTvSkinRecordState(long currentTimeMillis, int count) {
        String time = TimeUtils.millis2String(currentTimeMillis, DEFAULT_FORMAT);
        SpanUtils builder = new SpanUtils()
                .append(time).setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true).setAlign(Layout.Alignment.ALIGN_CENTER)
                .appendSpace(100, 0)
                .appendImage(R.drawable.skin_record_image_shape_state, 1)
                .appendSpace(100, 0);
        count++;
        if (count == 0) {
            builder.append("你还没有水油数据").setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true);
        } else {
            builder.append("第").setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true).setAlign(Layout.Alignment.ALIGN_CENTER)
                    .appendSpace(10, 0)
                    .append(String.valueOf(count)).setForegroundColor(Util.getColor(R.color.color_black)).setFontSize(20, true)
                    .appendSpace(10, 0)
                    .append("次检测").setForegroundColor(Util.getColor(R.color.black6666_50)).setFontSize(12, true).setAlign(Layout.Alignment.ALIGN_CENTER);
        }
        return builder.create();
    }

    /**
     * Two string resources, each followed by a line break from appendLine.
     */
    private SpannableStringBuilder setSkinRecordDataEmptyMessage() {
        SpanUtils dataEmptyMessage = new SpanUtils();
        dataEmptyMessage.appendLine(Util.getText(R.string.skin_data_empty1))
                .appendLine(Util.getText(R.string.skin_data_empty2));
        return dataEmptyMessage.create();
    }

    /**
     * Nothing is drawn here; the panels switch in getSkinRecordSuccess or loadEmptyView.
     */
    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        mFragmentPresenter = new SkinRecordFragmentPresenter(this);
    }

    /**
     * Shows the filled panel first, then hands the chart view to the presenter to configure.
     */
    @Override
    public void getSkinRecordSuccess(int count) {
        mSkinRecordEmpty.setVisibility(View.GONE);
        mSkinRecordNotEmpty.setVisibility(View.VISIBLE);
        mFragmentPresenter.initLineChart(mLineChart);
    }

    /**
     * Draws one record: its stored time and position go to the state line, and its values go to
     * the labels and bars, then the report is rebuilt. For example, wet 35 and oil 10 at position
     * 0 shows "第 1 次检测", 35% and 10%, and report set 1.
     */
    public void setClickSkinData(SkinData skinData, int position) {
        int wet = skinData.getWet();
        int oil = skinData.getOil();
        long time = skinData.getTime();

        mTvSkinRecordState.setText(setTvSkinRecordState(time, position));

        mOilProgressbarTxt.setText("油分 " + oil + "%");
        mWetProgressbarTxt.setText("水分 " + wet + "%");

        mWetProgressbar.setProgress(wet);
        mOilProgressbar.setProgress(oil);


        setTestReportText(wet, oil);

    }

    /**
     * The inverse of getSkinRecordSuccess: shows the empty panel and hides the chart panel.
     */
    public void loadEmptyView() {
        mSkinRecordEmpty.setVisibility(View.VISIBLE);
        mSkinRecordNotEmpty.setVisibility(View.GONE);
    }

    private void setProgress(int oil, int wet) {
        List<ProgressData> data = new ArrayList<>();
        // 创建一个数据
        ProgressData oilData = new ProgressData();
        // 当前的进度
        oilData.setProgress(oil);
        // 中间显示的文本
        oilData.setText("油份");
        // 进度条背景色
        oilData.setProgressBgColor(ContextCompat.getColor(_mActivity, R.color.oil_wet_progress_bg));
        // 进度条的渐变开始色
        oilData.setProgressStartColor(ContextCompat.getColor(_mActivity, R.color.oil_wet_progress_start));
        // 进度条的渐变结束色
        oilData.setProgressEndColor(ContextCompat.getColor(_mActivity, R.color.oil_wet_progress_end));
        // 文字显示的颜色
        oilData.setTextColor(ContextCompat.getColor(_mActivity, R.color.oil_wet_progress_text));

        // The water entry mirrors the oil one, with its own colour resources, and is added to the
        // list first.
        ProgressData wetData = new ProgressData();
        wetData.setProgress(wet);
        wetData.setText("水份");
        wetData.setProgressBgColor(ContextCompat.getColor(_mActivity, R.color.skin_wet_progress_bg));
        wetData.setProgressStartColor(ContextCompat.getColor(_mActivity, R.color.skin_wet_progress_start));
        wetData.setProgressEndColor(ContextCompat.getColor(_mActivity, R.color.skin_wet_progress_end));
        wetData.setTextColor(ContextCompat.getColor(_mActivity, R.color.skin_wet_progress_text));
        data.add(wetData);
        data.add(oilData);
    }

    private SpannableStringBuilder getProgressPercentage(int wet) {
        return new SpanUtils()
                .append(String.valueOf(wet))
                .setFontProportion(1.75f)
                .append("%")
                .create();
    }

    /**
     * Prefixes a section title with a decorative image and a 20 px gap, in 16sp grey text.
     */
    private SpannableStringBuilder getTextViewTitle(String title) {
        return new SpanUtils().appendImage(R.drawable.skin_record_image_shape_title, 2).appendSpace(20, 0)
                .append(title).setForegroundColor(Util.getColor(R.color.black6666)).setFontSize(16, true).create();
    }


    /**
     * Same rule as in SkinDetectionFragment: wet over 32 picks set 1 whatever the oil; otherwise
     * oil over 20 picks set 2; otherwise set 3. For example, wet 20 and oil 21 gives set 2.
     */
    private void setTestReportText(int wet, int oil) {
        SpanUtils builder = new SpanUtils().append("你的肌肤为").appendSpace(20, 0);
        String condition;
        String feature;
        String maintenance;
        if (wet > 32) {
            condition = Util.getText(R.string.skin_test_condition1);
            feature = Util.getText(R.string.skin_test_text_feature1);
            maintenance = Util.getText(R.string.skin_test_text_maintenance1);
        } else if (oil > 20) {
            condition = Util.getText(R.string.skin_test_condition2);
            feature = Util.getText(R.string.skin_test_text_feature2);
            maintenance = Util.getText(R.string.skin_test_text_maintenance2);
        } else {
            condition = Util.getText(R.string.skin_test_condition3);
            feature = Util.getText(R.string.skin_test_text_feature3);
            maintenance = Util.getText(R.string.skin_test_text_maintenance3);

        }
        // The style calls after appendLine(condition) style only the condition line; the feature
        // and care lines keep the default style.
        builder.appendLine(condition)
                .setFontProportion(1.3f)
                .setBold()
                .setForegroundColor(Util.getColor(R.color.bra_font_1))
                .append(Util.getText(R.string.skin_test_feature_title))
                .appendSpace(20, 0)
                .appendLine(feature)
                .append(Util.getText(R.string.skin_test_maintenance_title))
                .appendSpace(20, 0)
                .appendLine(maintenance);


        mTvSkinTestReport.setText(builder.create());
    }

    /**
     * Only the back icon is wired; any other id falls through the switch with no effect.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.id_back:
                    pop();
                    break;
            }
        }
    };

    /**
     * The bar styling is reapplied on each visibility change.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        setWhiteNavigationBar();
    }

    /**
     * Casts the host to MainActivity, so this fragment throws if it is shown in another activity.
     * It otherwise styles the bars the same way as SkinDetectionFragment.
     */
    public void setWhiteNavigationBar() {
        int navigationBarColor = ((MainActivity) _mActivity).getNavigationBarColor();
        ((MainActivity) _mActivity).getImmersionBar()
                .titleBar(mToolbar)
                .navigationBarColor(R.color.control_bg)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .statusBarDarkFont(true, 0.2f)
                .navigationBarColorInt(navigationBarColor)
                .init();
        Util.setDarkNavigationIcon(getActivity(), true);
    }


}
