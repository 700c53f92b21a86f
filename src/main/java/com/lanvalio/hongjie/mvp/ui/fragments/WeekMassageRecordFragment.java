/*
 * Shows one week of massage history, Monday to Sunday, as per-day bar heights, a total in minutes
 * and a session count. getToWeekTime sets the shared mMondayTime and mSundayTime bounds in
 * milliseconds and the day labels. The presenter is then asked to load that range, and
 * loadSqlMassageTime reads the same bounds back to query the database, bucket sessions by day and
 * redraw. mCurrentWeekPosition counts weeks relative to the current one: 0 is this week and
 * negatives are earlier weeks. Paging forward past 0, or back before the registration week, is
 * refused with a toast, and day boundaries are cut at a fixed UTC+8 midnight.
 */
package com.lanvalio.hongjie.mvp.ui.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseMainFragment;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.MessageTime;
import com.lanvalio.hongjie.mvp.contract.WeekMassageRecordContract;
import com.lanvalio.hongjie.mvp.presenter.WeekMassageRecordPresenter;
import com.lanvalio.hongjie.mvp.ui.views.HistoryView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WeekMassageRecordFragment extends BaseMainFragment  implements WeekMassageRecordContract.View{
    /**
     * Days per page; it sizes both per-day arrays and bounds every day loop.
     */
    private static final int WEEK_DAY = 7;
    @SuppressLint("SimpleDateFormat")
    public final static DateFormat DEFAULT_FORMAT = new SimpleDateFormat("M月d日");
    public final static DateFormat DEFAULT_FORMAT1 = new SimpleDateFormat("M/d");
    private HistoryView mHistoryView;
    private WeekMassageRecordPresenter mMassageRecordPresenter;
    private TextView mWeekTime;
    private int mCurrentWeekPosition = 0;  //当前星期位置
    private long mMondayTime = 0;          //周一时间戳
    private long mSundayTime = 0;          //周日时间戳
    private TextView mTvMassageTime;
    private TextView mTvMassageCount;
    /**
     * Values are whole minutes, and index 0 is Monday.
     */
    int[] massageHeight = new int[WEEK_DAY];  //每天的按摩时长
    int[] viewHeight = new int[WEEK_DAY];     //view竖线的比例高度

    private int mPosition = 0;     //按摩时长最大值所在的位置
    private int mMaxHeight = 0;    //最大值
    private int mSumHeight = 0;    //总和

    private HistoryView.OnHistoryViewTouchListener mOnHistoryViewTouchListener = new HistoryView.OnHistoryViewTouchListener(){
        @Override
        public void onHistoryViewTouch(boolean nextOrLast) {
            if(nextOrLast) // 下一页
                setNextWeek();

            else           // 上一页
                setBeforeWeek();
        }
    };


    public static WeekMassageRecordFragment newInstance() {
        return new WeekMassageRecordFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_week_massagerecord, container, false);
        // initView must run first, because it computes the current week's bounds that the first
        // load in onSupportVisible passes to the presenter.
        initView(view);
        mMassageRecordPresenter = new WeekMassageRecordPresenter(this);
        return view;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Reloads the shown week each time the fragment becomes visible, using whichever week was
        // last selected.
        initDelayData();
    }

    private void initView(View view) {
        mHistoryView = (HistoryView)view.findViewById(R.id.week_history_view);
        mHistoryView.setStyle(2);
        mHistoryView.setOnHistoryViewTouchListener(mOnHistoryViewTouchListener);
        mWeekTime = (TextView) view.findViewById(R.id.week_time);
        //默认显示当前星期
        mWeekTime.setText(getToWeekTime(System.currentTimeMillis()));
        mTvMassageTime = (TextView)view.findViewById(R.id.id_massage_time);
        mTvMassageCount = (TextView)view.findViewById(R.id.id_massage_count);
    }

    /**
     * 根据时间戳获取当周时间
     */
    private SpannableStringBuilder getToWeekTime(long time) {
        String[] weeks = new String[WEEK_DAY];

        //获取一周周一和周日的日期
        mMondayTime = getMonDayTime(time/1000) * 1000;
        mSundayTime = getSunDayTime(time/1000) * 1000;

        //用来表示历史记录每天的情况
        for (int i = 0; i <= 6; i++) {
            // Label i is Monday plus i days; the int product peaks at 6 × 86,400,000 =
            // 518,400,000, which still fits in an int.
            weeks[i] = TimeUtils.millis2String(mMondayTime + i*24*60*60*1000, DEFAULT_FORMAT1);
        }

        //更新时间
        mHistoryView.updateTime(weeks);

        return new SpanUtils()
                .append(TimeUtils.millis2String(mMondayTime, DEFAULT_FORMAT))
                .appendSpace(10, 0)
                .append("-")
                .appendSpace(10, 0)
                .append(TimeUtils.millis2String(mSundayTime, DEFAULT_FORMAT))
                .create();
    }

    private void initDelayData() {
        mMassageRecordPresenter.loadMassageTime(mMondayTime, mSundayTime);
    }

    /**
     * 点击向后指示器更新数据
     */
    private void setNextWeek() {
        // Position 0 is the current week, so there is no later week to show.
        if(mCurrentWeekPosition >= 0) {
            ToastUtils.showShort(R.string.history_week_next_message);
        } else {
            mCurrentWeekPosition ++;
            Calendar c = new GregorianCalendar();
            c.setTime(new Date());
            // Moves from today by whole weeks, e.g. position -2 sets the date 14 days back, and
            // Calendar rolls the month and year over as needed.
            c.set(Calendar.DATE, c.get(Calendar.DATE) + mCurrentWeekPosition * 7);
            long time = c.getTime().getTime();
            mWeekTime.setText(getToWeekTime(time));
            // getToWeekTime has just replaced the bounds, so this load uses the new week.
            mMassageRecordPresenter.loadMassageTime(mMondayTime, mSundayTime);
        }
    }

    private void setBeforeWeek() {
        // Registration time is stored in seconds, so it is scaled to milliseconds to compare with
        // the end of the week.
        long registerTime = Long.parseLong(GreenDaoManager.getInstance().loadUserData().getRegisterTime()) * 1000;
        // Decremented before the check so the candidate week can be computed; the else branch
        // undoes it.
        mCurrentWeekPosition --;
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        c.set(Calendar.DATE, c.get(Calendar.DATE) + mCurrentWeekPosition * 7);
        long time = c.getTime().getTime();
        // Only weeks that end after registration are shown, the registration week included;
        // otherwise the position is restored and the shown week keeps its times and labels.
        if(registerTime <= getSunDayTime(time/1000) * 1000) {
            mWeekTime.setText(getToWeekTime(time));
            mMassageRecordPresenter.loadMassageTime(mMondayTime, mSundayTime);
        }else {
            mCurrentWeekPosition ++;
            ToastUtils.showShort(R.string.history_day_before_message);
        }
    }



    @Override
    public void loadSqlMassageTime() {
        clearData();  //清楚上次数据
        // Bounds are kept in milliseconds, while the database query and the record times use
        // seconds.
        long monday = mMondayTime / 1000;
        long sunday = mSundayTime / 1000;
        resolveMassageData(monday, sunday);
    }

    /**
     * 清楚所有辅助数据，防止数据堆砌
     */
    private void clearData() {
        // New arrays, so minutes from a previously shown week are not added onto.
        massageHeight = new int[WEEK_DAY];  //每天的按摩时长
        viewHeight = new int[WEEK_DAY];     //view竖线的比例高度
        mPosition = 0; //按摩时长最大值所在的位置
        mMaxHeight = 0; //最大值
        mSumHeight = 0; //总和
    }

    /**
     * 解析数据
     */
    private void resolveMassageData(long mondayTime, long sundayTime) {
        mondayTime = mondayTime-(mondayTime+8*60*60)%(24*60*60); //时间戳纠正当天0时0分0秒
        List<MessageTime> messageTimes = GreenDaoManager.getInstance().loadDayMassageTime(mondayTime, sundayTime);
        int count = 0;
        for(MessageTime messageTime : messageTimes) {
            long startTime = messageTime.getStartTime();
            long endTime = messageTime.getEndTime();
            for(int i = 0; i < WEEK_DAY; i++) {
                // A record belongs to the day its start falls strictly inside, so a start exactly
                // at a day's midnight matches no day and is neither summed nor counted; the end
                // time plays no part in bucketing, so a session running past midnight is credited
                // wholly to its start day.
                if(startTime > (mondayTime + i*24*60*60L) && startTime < (mondayTime + (i+1)*24*60*60L)) {
                    // Seconds to whole minutes, truncated: a 150-second session adds 2.
                    massageHeight[i] += (endTime - startTime)/60;
                    count ++;
                }
            }
        }
        // count is the number of bucketed records, which can be less than the size of the query
        // result.
        mTvMassageCount.setText(String.valueOf(count));
        drawView();

    }


    /**
     * 刷新绘图
     */
    private void drawView() {
        getMaxHeight();  // 获取按摩的最大值和所在位置

        for(int i = 0; i < WEEK_DAY; i++) {  //将最大时长按比例转换成View高度
            // Scales to a 155-unit maximum: with minutes {30, 60, 0, …} day 0 gets 77 and day 1
            // gets 155. With no data mMaxHeight is 0, 0/0 gives NaN and the int cast turns it into
            // 0, so every bar is 0.
            viewHeight[i] = (int)(((float)massageHeight[i]/mMaxHeight)*155);
        }

        mHistoryView.setPosition(mPosition);
        mHistoryView.setLine(viewHeight);
        mHistoryView.setHeight(massageHeight);

        mTvMassageTime.setText(String.valueOf(mSumHeight));
    }

    /**
     * 获取按摩的最大值和所在位置
     */
    private void getMaxHeight() {
        // Seeds max and sum from Monday; the strict comparison below keeps the earliest day when
        // two days tie for the maximum.
        mMaxHeight = massageHeight[0];
        mPosition = 0;
        mSumHeight = mMaxHeight;
        for(int i = 1; i < WEEK_DAY; i++){
            int height = massageHeight[i];
            mSumHeight += height;
            if(mMaxHeight < height) {
                mMaxHeight = height;
                mPosition = i;
            }
        }
    }



    /**
     * 获取当天是周几
     */
    private int getWeekTime(long time) {
        // Converts TimeUtils' Sunday-first index (1 is Sunday) into a Monday-first offset, so
        // Monday is 0 and Sunday 6; any other value yields -1.
        int week = TimeUtils.getWeekIndex(time);
        switch (week) {
            case 1:

                return 6;
            case 2:
                return 0;

            case 3:
                return 1;

            case 4:
                return 2;

            case 5:
                return 3;

            case 6:
                return 4;

            case 7:
                return 5;

            default:
                return -1;
        }

    }

    /**
     * 根据传入的时间戳返回一周周一第一秒时间戳
     */
    private long getMonDayTime(long nowTime) {
        //时间戳纠正到当天零点
        int week = getWeekTime(nowTime * 1000);
        // The offset was taken from the untruncated timestamp; e.g. Wednesday 10:00 gives week 2,
        // truncates to that day's midnight, then steps back 2 days to Monday 00:00:00.
        nowTime = nowTime - (nowTime + 8 * 60 * 60) % (24 * 60 * 60);
        nowTime = nowTime - week * 24 * 60 * 60;
        return nowTime;
    }

    private long getSunDayTime(long nowTime) {
        //时间戳纠正到当天零点
        int week = getWeekTime(nowTime * 1000);
        nowTime = nowTime - (nowTime + 8 * 60 * 60) % (24 * 60 * 60);
        // Steps forward to Sunday's last second, e.g. Wednesday (offset 2) adds 5 days less 1 s.
        nowTime = nowTime + (7 - week) * 24 * 60 * 60 - 1;
        return nowTime;
    }

}
