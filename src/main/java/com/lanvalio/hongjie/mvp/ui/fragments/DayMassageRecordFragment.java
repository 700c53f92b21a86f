/*
 * Shows one day of massage history as 24 hourly bars. The date label is the source of truth for
 * the shown day: every load parses it back to local midnight and queries records between that
 * second and 86,400 seconds later. Each record adds its whole minutes to the hour in which it
 * started. drawView then finds the peak hour, scales bars so the peak is 155, and hands the bars,
 * raw minutes and peak index to HistoryView. Touch callbacks move the label one day forward or
 * back, and only as far as today and the registration day.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.MessageTime;
import com.lanvalio.hongjie.mvp.ui.views.HistoryView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 描述:历史按天查
 */
public class DayMassageRecordFragment extends BaseMainFragment {
    private static final int DAY_HOUR = 24;
    /**
     * This is 86,400,000 ms. Dividing by 1000 gives the 86,400-second day length used in all range
     * arithmetic.
     */
    public static final long DAY_MILLISECOND = 1000L * 60 * 60 * 24;
    @SuppressLint("SimpleDateFormat")
    public static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy年MM月dd日");
    private HistoryView mHistoryView;
    private TextView mTodayTime;
    private TextView mTvMassageTime;
    private TextView mTvMassageCount;
    /**
     * massageHeight holds minutes per hour, indexed 0 to 23, and viewHeight holds the scaled bar
     * heights. clearData replaces both arrays before each load.
     */
    int[] massageHeight = new int[DAY_HOUR];
    int[] viewHeight = new int[DAY_HOUR];
    /**
     * mPosition is the index of the peak hour, mMaxHeight its minutes, and mSumHeight the day's
     * total minutes. All three are set by getMaxHeight.
     */
    private int mPosition = 0;
    private int mMaxHeight = 0;
    private int mSumHeight = 0;

    public static DayMassageRecordFragment newInstance() {
        return new DayMassageRecordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day_massagerecord, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        initDelayData();
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
        super.onEnterAnimationEnd(savedInstanceState);
    }

    private void initView(View view) {
        mHistoryView = (HistoryView) view.findViewById(R.id.day_history_view);
        mHistoryView.setStyle(1);
        mHistoryView.setOnHistoryViewTouchListener(mOnHistoryViewTouchListener);
        mTodayTime = view.findViewById(R.id.today_time);
        // The label starts as today, so the first load covers today from local midnight.
        mTodayTime.setText(TimeUtils.millis2String(System.currentTimeMillis(), DEFAULT_FORMAT));
        mTvMassageTime = view.findViewById(R.id.id_massage_time);
        mTvMassageCount = view.findViewById(R.id.id_massage_count);
    }

    private void initDelayData() {
        // Loads the day the label shows (today at first), so coming back keeps label and data
        // together. Record times are compared in seconds, so the day bounds are converted from
        // milliseconds.
        long start = TimeUtils.string2Millis(mTodayTime.getText().toString().trim(), DEFAULT_FORMAT) / 1000L;
        // For example, a start of 1,700,000,000 gives an end of 1,700,086,400.
        long end = start + DAY_MILLISECOND / 1000L;
        resolveMassageData(start, end);
    }

    private void clearData() {
        // Without this reset, totals would pile up across days, because resolveMassageData only
        // ever adds to the arrays.
        massageHeight = new int[DAY_HOUR];
        viewHeight = new int[DAY_HOUR];
        mPosition = 0;
        mMaxHeight = 0;
        mSumHeight = 0;
    }

    private void resolveMassageData(long start, long end) {
        clearData();
        List<MessageTime> historyMessageTimes = GreenDaoManager.getInstance().loadDayMassageTime(start, end);
        int historyTimeSize = historyMessageTimes.size();
        // This counts only records whose start falls inside one of the 24 hour slots. A record
        // that starts before start, or 86,400 s or more after it, adds to no bar and is not
        // counted.
        int saveCount = 0;
        for (int h = 0; h < historyTimeSize; h++) {
            MessageTime messageTime = historyMessageTimes.get(h);
            long startTime = messageTime.getStartTime();
            long endTime = messageTime.getEndTime();
            // This is the record's start in seconds after the day's midnight.
            long roundStart = startTime - start;

            for (int i = 0; i < DAY_HOUR; i++) {
                // Take a record starting 9,000 s after midnight: it matches only i = 2, since
                // 7,200 ≤ 9,000 < 10,800. If it ran 1,500 s it adds 25 minutes to that hour. The
                // division truncates, so a 59 s record adds 0 but is still counted.
                if (roundStart >= (i * 60 * 60) && roundStart < ((i + 1) * 60 * 60)) {
                    massageHeight[i] = massageHeight[i] + (int) ((endTime - startTime) / 60L);
                    saveCount++;
                }
            }
        }
        mTvMassageCount.setText(String.valueOf(saveCount));
        drawView();
    }

    private void drawView() {
        getMaxHeight();
        for (int i = 0; i < DAY_HOUR; i++) {
            // Scaling is relative to the peak: with a 60-minute peak, a 30-minute hour gets (int)
            // 77.5 = 77. On a day with no minutes, 0/0 is NaN in float, and casting NaN to int
            // gives 0, so every bar is 0 and nothing throws.
            viewHeight[i] = (int) (((float) massageHeight[i] / mMaxHeight) * 155);
        }
        mHistoryView.setPosition(mPosition);
        mHistoryView.setLine(viewHeight);
        mHistoryView.setHeight(massageHeight);

        // The total is in minutes, and it is the sum that getMaxHeight computed.
        mTvMassageTime.setText(String.valueOf(mSumHeight));
    }

    private void setNextDay() {
        long nextDayMillis = TimeUtils.string2Millis(mTodayTime.getText().toString().trim(), DEFAULT_FORMAT)
                + DAY_MILLISECOND;
        // The next day is refused once its midnight lies in the future, so today is the latest day
        // that can be shown.
        if (nextDayMillis > System.currentTimeMillis()) {
            ToastUtils.showShort(R.string.history_day_next_message);
        } else {
            mTodayTime.setText(TimeUtils.millis2String(nextDayMillis, DEFAULT_FORMAT));
            long todayStart = nextDayMillis / 1000L;
            long todayEnd = todayStart + DAY_MILLISECOND / 1000L;
            resolveMassageData(todayStart, todayEnd);
        }
    }

    private void setBeforeDay() {
        // registerTime is parsed as a long and compared with second values below, so it is treated
        // as seconds. A non-numeric value throws NumberFormatException.
        long registerTime = Long.parseLong(GreenDaoManager.getInstance().loadUserData().getRegisterTime());
        long beforeDayMillis = TimeUtils.string2Millis(mTodayTime.getText().toString().trim(), DEFAULT_FORMAT)
                - DAY_MILLISECOND;
        long todayStart = beforeDayMillis / 1000L;
        // The earliest day allowed is the one that contains the registration time. With
        // registration at 10:00 on day D, D's midnight equals reg − 36,000, which is greater than
        // reg − 86,400, so D is allowed. D−1's midnight equals reg − 122,400, so D−1 is refused.
        if (todayStart <= registerTime - DAY_MILLISECOND / 1000L) {
            ToastUtils.showShort(R.string.history_day_before_message);
        } else {
            mTodayTime.setText(TimeUtils.millis2String(beforeDayMillis, DEFAULT_FORMAT));
            long todayEnd = todayStart + DAY_MILLISECOND / 1000L;
            resolveMassageData(todayStart, todayEnd);
        }
    }

    private void getMaxHeight() {
        // The search starts from hour 0. Because it uses a strict <, ties keep the earliest hour
        // as the peak.
        mMaxHeight = massageHeight[0];
        mPosition = 0;
        mSumHeight = mMaxHeight;
        for (int i = 1; i < DAY_HOUR; i++) {
            int height = massageHeight[i];
            mSumHeight += height;
            if (mMaxHeight < height) {
                mMaxHeight = height;
                mPosition = i;
            }
        }
    }

    private HistoryView.OnHistoryViewTouchListener mOnHistoryViewTouchListener = new HistoryView.OnHistoryViewTouchListener() {
        @Override
        public void onHistoryViewTouch(boolean isRight) {
            // isRight moves to the next day and anything else moves to the previous day. The
            // bounds checks for both are in setNextDay and setBeforeDay.
            if (isRight) {
                setNextDay();
            } else {
                setBeforeDay();
            }
        }
    };
}
