/*
 * Hosts the onboarding pages, starting with the location page, around one shared LoginBean reached
 * through getUserInfo. changeUserInfo sends its fields with the stored user name; on a 200 reply
 * the server's values are written into the local UserData record and the main screen opens, while
 * any other reply, a parse failure or a network error leaves the user here with a toast.
 */
package com.lanvalio.hongjie.mvp.ui.activitys;

import android.os.Bundle;

import com.blankj.utilcode.util.ToastUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.base.BaseActivity;
import com.lanvalio.hongjie.bean.LoginBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.mvp.model.BaseModel;
import com.lanvalio.hongjie.mvp.ui.fragments.LocationSettingFragment;
import com.lanvalio.hongjie.utils.ActivitySwitch;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * First-login onboarding: city, height and weight, nickname and birthday, sent together at the end.
 */
public class WelcomeActivity extends BaseActivity {

    private final LoginBean mUserInfo = new LoginBean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (findFragment(LocationSettingFragment.class) == null) {
            loadRootFragment(R.id.fl_container, LocationSettingFragment.newInstance());
        }
    }

    /**
     * Returns the live bean, not a copy, so a caller's setters change what changeUserInfo sends.
     */
    public LoginBean getUserInfo() {
        return mUserInfo;
    }

    public void changeUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("username", GreenDaoManager.getInstance().loadUserName());
        params.put("province", mUserInfo.getProvince());
        params.put("city", mUserInfo.getCity());
        params.put("height", String.valueOf(mUserInfo.getHeight()));
        params.put("weight", String.valueOf(mUserInfo.getWeight()));
        params.put("nickname", mUserInfo.getNickname());
        // The birthday picker gives milliseconds; the user's birth is kept in seconds.
        params.put("birth", String.valueOf(mUserInfo.getBirth() / 1000));
        MyHttp.getInstance().updateUserInfo(params, new MyHttpCallback() {
            @Override
            public void onSuccess(String resultJson) {
                try {
                    // A reply that fails to parse or cast throws into the catch below, which shows
                    // the analysis-failed toast.
                    BaseModel baseModel = Util.fromJsonObject(resultJson, LoginBean.class);
                    if (baseModel.getCode() != 200) {
                        ToastUtils.showShort(baseModel.getMessage());
                        return;
                    }
                    LoginBean loginBean = (LoginBean) baseModel.getData();
                    // The record is filled from the server's reply rather than from mUserInfo, so
                    // it holds what the server saved, including is_show, which the request did not
                    // carry.
                    UserData userData = GreenDaoManager.getInstance().loadUserData();
                    userData.setProvince(loginBean.getProvince());
                    userData.setCity(loginBean.getCity());
                    userData.setHeight(loginBean.getHeight());
                    userData.setWeight(loginBean.getWeight());
                    userData.setNickName(loginBean.getNickname());
                    userData.setBirth(loginBean.getBirth());
                    userData.setIs_show(loginBean.getIs_show());
                    GreenDaoManager.getInstance().updateUserData(userData);
                    // Main opens only after the record is written; finish keeps back from main
                    // from returning to onboarding.
                    ActivitySwitch.gotoMainActivity();
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(R.string.data_analysis_failed);
                }
            }

            @Override
            public void onError(String error) {
                // The entered data stays in mUserInfo, so a later call sends it again.
                ToastUtils.showShort(R.string.server_failed);
            }
        });
    }
}
