/*
 * Downloads the logged-in user's skin moisture and oil readings and stores them in the local
 * GreenDao database. getSkinRecord reads the user name from GreenDaoManager and requests the list.
 * It converts each SkinDataBean into a SkinData row and inserts the batch, then tells the
 * presenter that loading succeeded or that the list was empty. Server error codes and network
 * failures are shown as toasts instead of going to the presenter.
 */
package com.lanvalio.hongjie.mvp.model;

import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.SkinDataBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.SkinRecordFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.SkinRecordFragmentPresenter;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class SkinRecordFragmentModel implements SkinRecordFragmentContract.Model {

    /**
     * Held for the model's lifetime and called only from the network callback.
     */
    private SkinRecordFragmentPresenter mPresenter;

    public SkinRecordFragmentModel(SkinRecordFragmentPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void getSkinRecord() {
        final String userName = GreenDaoManager.getInstance().loadUserName();
        MyHttp.getInstance().getWetAndOil(
                userName, new MyHttpCallback() {
                    @Override
                    public void onSuccess(String resultJson) {
                        // No try around parsing, so a malformed body throws in the callback; a
                        // non-200 code shows the server's message.
                        BaseModel baseModel = Util.fromJsonArray(resultJson, SkinDataBean.class);
                        if (baseModel.getCode() == 200) {
                            List<SkinDataBean> data = (List<SkinDataBean>) baseModel.getData();
                            // An empty list shows the empty view and writes nothing, so records
                            // already in the database stay as they are.
                            if (data.size() != 0) {
                                List<SkinData> skinDataList = new ArrayList<>();
                                for (SkinDataBean skinDataBean : data) {
                                    SkinData skinData = new SkinData();
                                    skinData.setId(skinDataBean.getId());
                                    skinData.setTime(skinDataBean.getTime());
                                    skinData.setUsername(skinDataBean.getUsername());
                                    // The cast to int drops any fractional part, e.g. 45.7 is
                                    // stored as 45.
                                    skinData.setWet((int) skinDataBean.getWater());
                                    skinData.setOil((int) skinDataBean.getOil());
                                    skinDataList.add(skinData);
                                }
                                // All rows are inserted in one call after the loop, and the
                                // presenter is notified only after that insert returns.
                                GreenDaoManager.getInstance().insertSkinList(skinDataList);
                                mPresenter.getSkinRecordSuccess();
                            } else {
                                mPresenter.loadEmptyView();
                            }
                        } else {
                            // This error path bypasses the presenter: the server's message appears
                            // as a short toast and the view gets no callback.
                            ToastUtils.showShort(baseModel.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ToastUtils.showShort(Util.getText(R.string.check_network));
                    }
                });
    }
}
