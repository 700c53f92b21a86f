/*
 * Fetches one page of the current user's history for the second main tab. The caller supplies the
 * callback, so parsing and any presenter updates happen there.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.MainSecondTabContract;
import com.lanvalio.hongjie.utils.MyHttp;

/**
 * @Description 主页2 model
 */
public class MainSecondTabModel implements MainSecondTabContract.Model {

    private MainSecondTabContract.Presenter mPresenter;

    public MainSecondTabModel(MainSecondTabContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void loadHistoryData(int page,MyHttpCallback callback) {
        String username = GreenDaoManager.getInstance().loadUserName();
        // The page number is forwarded unchanged; this model applies no bounds to it.
        MyHttp.getInstance().loadAllHistoryData(username,page,callback);
    }
}
