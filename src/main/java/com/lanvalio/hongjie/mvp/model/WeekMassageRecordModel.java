/*
 * Fetches the user's massage sessions for a time range and stores them locally. loadMassageTime
 * builds the request and hands it the shared mMyHttpCallback field. On code 200 the callback
 * converts each HistoryBean into a MessageTime row, inserts the batch through GreenDaoManager,
 * then calls mPresenter.onSuccess. Any other code or a transport error calls mPresenter.onError.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.bean.HistoryBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.MessageTime;
import com.lanvalio.hongjie.mvp.contract.WeekMassageRecordContract;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeekMassageRecordModel implements WeekMassageRecordContract.Model {

    private WeekMassageRecordContract.Presenter mPresenter;

    public WeekMassageRecordModel(WeekMassageRecordContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void loadMassageTime(long startTime, long endTime) {
        Map<String, String> params = new HashMap<>(16);
        params.put("username", GreenDaoManager.getInstance().loadUserName());
        // Times arrive as milliseconds and are sent as whole seconds; integer division drops the
        // remainder, e.g. 1500000000999 becomes 1500000000.
        params.put("startTime", String.valueOf(startTime / 1000));
        params.put("endTime", String.valueOf(endTime / 1000));
        MyHttp.getInstance().getCurrentHistoryList(params, mMyHttpCallback);
    }

    /**
     * Field initializers run during construction, so this callback exists before loadMassageTime
     * can be called even though it is declared below. One instance serves every request and keeps
     * no per-request state.
     */
    private MyHttpCallback mMyHttpCallback = new MyHttpCallback() {

        @Override
        public void onSuccess(String resultJson) {
            // Parsing is not guarded by try, so a malformed body throws inside the callback.
            BaseModel baseModel = Util.fromJsonArray(resultJson, HistoryBean.class);
            if (baseModel.getCode() == 200) {
                List<HistoryBean> data = (List<HistoryBean>) baseModel.getData();
                // An empty list skips the insert but still reports onSuccess, so a range with no
                // sessions counts as success.
                if (data.size() > 0) {
                    List<MessageTime> insertMessageList = new ArrayList<>();
                    MessageTime messageTime;
                    for (HistoryBean historyBean : data) {
                        messageTime = new MessageTime();
                        messageTime.setId(historyBean.getId());
                        messageTime.setStartTime(historyBean.getStartTime());
                        messageTime.setEndTime(historyBean.getEndTime());
                        messageTime.setCreateTime(historyBean.getCreateTime());
                        insertMessageList.add(messageTime);
                    }
                    GreenDaoManager.getInstance().insertMessageTimeList(insertMessageList);
                }
                mPresenter.onSuccess();
            } else {
                mPresenter.onError();
            }
        }

        @Override
        public void onError(String error) {
            mPresenter.onError();
        }
    };
}
