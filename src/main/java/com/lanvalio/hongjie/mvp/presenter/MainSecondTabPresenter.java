/*
 * Loads one page of usage history through the model, then gives the view the total page count and
 * that page's records grouped by calendar day. The response is parsed into a BaseModel, and only
 * code 200 is acted on. Errors and other codes leave the view unchanged.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.lanvalio.hongjie.bean.AllHistoryBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.mvp.contract.MainSecondTabContract;
import com.lanvalio.hongjie.mvp.model.BaseModel;
import com.lanvalio.hongjie.mvp.model.MainSecondTabModel;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MainSecondTabPresenter implements MainSecondTabContract.Presenter {

    private final MainSecondTabModel mTabModel;
    private MainSecondTabContract.View mView;

    public MainSecondTabPresenter(MainSecondTabContract.View view) {
        this.mView = view;
        mTabModel = new MainSecondTabModel(this);
    }

    @Override
    public void loadHistoryData(int pageNum) {
        mTabModel.loadHistoryData(pageNum, mMyHttpCallback);
    }

    private MyHttpCallback mMyHttpCallback = new MyHttpCallback() {
        @Override
        public void onSuccess(String response) {
            BaseModel model = Util.fromJsonObject(response, AllHistoryBean.class);
            int code = model.getCode();
            if (code == 200) {
                AllHistoryBean historyBean = (AllHistoryBean) model.getData();
                String totalCount = historyBean.getTotalCount();
                // Assumes 20 records per page. A totalCount of "45" gives 45/20 = 2.25, which
                // rounds up to 3.0. A non-numeric string makes parseDouble throw.
                double pageCount = Math.ceil(Double.parseDouble(totalCount) / 20);
                mView.setTotalCount(pageCount);
                List<AllHistoryBean.DataBean> data = historyBean.getData();
                List<List<AllHistoryBean.DataBean>> group = analyzeData(data);
                mView.upDateAdapterData(group);
            }
        }

        @Override
        public void onError(String msg) {

        }

    };

    /**
     * Groups records by local calendar day, with createTime in seconds, which is why it is
     * multiplied by 1000. The first record of an unseen day starts a group, and every other record
     * with a different id on that day follows in list order. Groups appear in order of their first
     * record: days A, B, A give [[r0, r2], [r1]]. A record sharing the first record's id is not
     * added to its group. The double loop costs quadratic time in the page size.
     */
    private List<List<AllHistoryBean.DataBean>> analyzeData(List<AllHistoryBean.DataBean> data) {
        List<Long> date = new ArrayList<>();
        List<List<AllHistoryBean.DataBean>> ret = new ArrayList<>();

        for (AllHistoryBean.DataBean dataBean : data) {
            long currentDate = dataBean.getCreateTime();
            boolean isDate = false;
            // isDate stays false when no day has been seen yet, or when no seen day matches.
            for (Long dd : date) {
                isDate = isSameDate(new Date(currentDate * 1000), new Date(dd * 1000));
                if (isDate) {
                    break;
                }
            }

            if (!isDate) {
                List<AllHistoryBean.DataBean> dataList = new ArrayList<>();
                dataList.add(dataBean);
                for (AllHistoryBean.DataBean bean : data) {
                    if (dataBean.getId() != bean.getId()) {
                        long currentTime = bean.getCreateTime();
                        if (isSameDate(new Date(currentDate * 1000), new Date(currentTime * 1000))) {
                            dataList.add(bean);
                        }
                    }
                }
                ret.add(dataList);
                date.add(currentDate);
            }

        }
        return ret;

    }

    /**
     * Return whether the two dates are the same day.
     *
     * @param date1 The first date.
     * @param date2 The second date.
     * @return {@code true}: yes<br>{@code false}: no
     */
    private static boolean isSameDate(final Date date1, final Date date2) {
        // Calendar.getInstance uses the device's default time zone, so day boundaries are local
        // midnight.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        return isSameMonth && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }
}
