/*
 * Binds one day's session list into a row: convert sums the durations, builds one text line per
 * session and takes the date from the first bean.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.AllHistoryBean;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The history tab's rows, one per day: the date, the number of sessions and their minutes, and a
 * line per session (start - end and device). Times in the beans are in seconds.
 */
public class MainSecondRecyclerAdapter extends BaseQuickAdapter<List<AllHistoryBean.DataBean>, BaseViewHolder> {

    /**
     * Shared by all rows and used only from convert, which RecyclerView calls on the main thread.
     */
    private final SimpleDateFormat mDayFormat = new SimpleDateFormat("MM月dd日", Locale.getDefault());
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public MainSecondRecyclerAdapter(@Nullable List<List<AllHistoryBean.DataBean>> data) {
        super(R.layout.main_second_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, List<AllHistoryBean.DataBean> item) {
        // Summed in seconds, shown in whole minutes: sessions of 90 s and 150 s make 240 s, so the
        // summary reads 2次  共4分钟.
        long seconds = 0;
        StringBuilder sessions = new StringBuilder();
        for (AllHistoryBean.DataBean bean : item) {
            seconds += bean.getEndTime() - bean.getStartTime();
            if (sessions.length() > 0) {
                sessions.append('\n');
            }
            // Seconds times 1000 gives the milliseconds the formatter expects, e.g. 3600 becomes
            // 3600000.
            sessions.append(mTimeFormat.format(bean.getStartTime() * 1000)).append(" - ")
                    .append(mTimeFormat.format(bean.getEndTime() * 1000));
            if (bean.getFactory() != null) {
                sessions.append("    ").append(bean.getFactory());
            }
        }
        // Each row's list must hold at least one bean, since get(0) supplies the date.
        helper.setText(R.id.id_history_day, mDayFormat.format(item.get(0).getCreateTime() * 1000))
                .setText(R.id.id_history_summary, item.size() + "次  共" + seconds / 60 + "分钟")
                .setText(R.id.id_history_list, sessions);
    }
}
