/*
 * Handles phone-and-password login. login first validates the input locally and reports the first
 * problem through the presenter argument; only valid input reaches the server. The server's reply
 * goes to a shared callback field, which reports through the presenter held since construction. On
 * a 200 reply the user is written to the local database, and the username is read back from there
 * and cached in SharedPreferences under "username" before onSuccess fires.
 */
package com.lanvalio.hongjie.mvp.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.LoginBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.mvp.contract.LoginContract;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

/**
 * @Description 用户登录model
 */
public class LoginModel implements LoginContract.Model {

    private LoginContract.Presenter mPresenter;

    public LoginModel(LoginContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void login(String phone, String password, LoginContract.Presenter presenter) {
        // Two presenters are involved: the argument receives validation failures, while mPresenter
        // from the constructor receives every server outcome. They are the same object only if the
        // caller passes the same one.
        if (verification(phone, password, presenter)) {
            MyHttp.getInstance().login(phone, password, mMyHttpCallback);
        }
    }

    /**
     * 请求服务器的回调
     */
    private MyHttpCallback mMyHttpCallback = new MyHttpCallback() {
        @Override
        public void onSuccess(String response) {
            try {
                // Any exception inside this try, including one thrown by saveSql or by a null user
                // row, is reported as a data-analysis failure rather than escaping.
                BaseModel model = Util.fromJsonObject(response, LoginBean.class);
                int code = model.getCode();
                String message = model.getMessage();
                switch (code) {
                    case 200:
                        LoginBean data = (LoginBean) model.getData();
                        saveSql(data);
                        // The username is read back from the row saveSql just wrote rather than
                        // from the reply, so the cached value matches the database.
                        UserData userData = GreenDaoManager.getInstance().loadUserData();
                        String username = userData.getUsername();
                        SPUtils.getInstance().put("username", username);
                        mPresenter.onSuccess();
                        break;
                    // Code -10004 reports no error; it asks the presenter to offer registration
                    // instead.
                    case -10004:
                        mPresenter.showRegisterDialog();
                        break;
                    case -10005:
                        mPresenter.onFailed(message);
                        break;
                    default:
                        mPresenter.onFailed(message);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                mPresenter.onFailed(Util.getText(R.string.data_analysis_failed));
            }
        }

        @Override
        public void onError(String error) {
            mPresenter.onFailed(Util.getText(R.string.server_failed));
        }
    };

    /**
     * 账号密码验证（手机号不为空、手机号码格式、密码不为空、密码长度）
     *
     * @param phone    手机号码
     * @param password 密码
     * @return boolean    是否验证成功
     */
    private boolean verification(String phone, String password, LoginContract.Presenter presenter) {
        // Checks run in a fixed order and stop at the first failure, so an empty phone is reported
        // even if the password is also empty. Each failing path calls onFailed once and returns
        // false.
        if (TextUtils.isEmpty(phone)) {
            presenter.onFailed("手机号码为空");
        } else {
            // RegexUtils.isMobileExact applies the library's strict mobile-number pattern.
            if (!RegexUtils.isMobileExact(phone)) {
                presenter.onFailed("手机号码格式不正确");
            } else {
                if (TextUtils.isEmpty(password)) {
                    presenter.onFailed("密码为空");
                } else {
                    // A password shorter than 6 characters is rejected locally with the same
                    // generic message used for wrong credentials. For example, length 5 fails,
                    // while length 6 goes on to the server.
                    if (password.length() < 6) {
                        presenter.onFailed("用户名或密码错误");
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 保存到数据库
     *
     * @param data 用户数据
     */
    private void saveSql(LoginBean data) {
        UserData userData = new UserData();
        // The id is fixed at 1, so the logged-in user always sits in the same row. Whether a new
        // login replaces that row depends on insertUserData.
        userData.setId(1L);
        userData.setUserId(data.getUid());
        userData.setUsername(data.getUsername());
        userData.setMobile(data.getMobile());
        // Fields are copied one to one from the reply, with the register and login times stored as
        // their String.valueOf text.
        userData.setRegisterTime(String.valueOf(data.getRegister_time()));
        userData.setLoginTime(String.valueOf(data.getLogin_time()));
        userData.setNickName(data.getNickname());
        userData.setAvatar(data.getAvatar());
        userData.setAge(data.getAge());
        userData.setEmotion(data.getEmotion());
        userData.setGender(data.getGender());
        userData.setHeight(data.getHeight());
        userData.setOil(Float.valueOf(data.getOil()));
        userData.setWater(Float.valueOf(data.getWater()));
        userData.setWeight(data.getWeight());
        userData.setBirth(data.getBirth());
        userData.setIs_show(data.getIs_show());
        userData.setProvince(data.getProvince());
        userData.setCity(data.getCity());
        GreenDaoManager.getInstance().insertUserData(userData);
    }
}
