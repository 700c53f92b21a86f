/*
 * Validates the registration form read from the view and passes it to RegisterModel, which is
 * given this presenter as its callback target. Requesting a code first checks connectivity and the
 * phone number, then asks the model whether the number is already registered. Registering checks
 * the number, password and code, but not connectivity. Every failure and success message goes
 * through onFailed, which hides the progress dialog and then shows a toast.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.RegisterBean;
import com.lanvalio.hongjie.mvp.contract.RegisterContract;
import com.lanvalio.hongjie.mvp.model.RegisterModel;
import com.lanvalio.hongjie.utils.Util;

public class RegisterPresenter implements RegisterContract.Presenter {

    private RegisterContract.View mRegisterView;
    private RegisterModel mRegisterModel;

    public RegisterPresenter(RegisterContract.View registerView) {
        this.mRegisterView = registerView;
        // The model is handed this presenter, the object that implements onFailed,
        // getCheckCodeSuccess and registerSuccess.
        mRegisterModel = new RegisterModel(this);
    }

    @Override
    public void getCheckCode() {
        if (checkNetWork()) {
            String username = mRegisterView.getUsername();

            if (TextUtils.isEmpty(username)) {
                onFailed("手机号码为空");
            } else if (!RegexUtils.isMobileExact(username)) {
                onFailed("手机号码格式不正确");
            } else {
                mRegisterView.showProgressDialog("", "正在获取验证码...");
                mRegisterModel.checkIsRegister(username);
            }
        }
    }

    @Override
    public void register() {
        String username = mRegisterView.getUsername();
        String passWord = mRegisterView.getPassWord();
        String checkCode = mRegisterView.getCheckCode();

        if (verification(username, passWord, checkCode)) {
            mRegisterView.showProgressDialog("", "正在注册...");
            mRegisterModel.register(username, passWord, checkCode);
        }
    }

    /**
     * Checks run in order and only the first broken rule is toasted. The phone must pass
     * RegexUtils.isMobileExact, the password needs at least 6 characters and the code at least 4.
     * Example: a valid number with password "12345" stops at the length check, shows the
     * password-format message and returns false.
     */
    private boolean verification(String username, String passWord, String checkCode) {
        if (TextUtils.isEmpty(username)) {
            onFailed("手机号码为空");
        } else if (!RegexUtils.isMobileExact(username)) {
            onFailed("手机号码格式不正确");
        } else if (TextUtils.isEmpty(passWord)) {
            onFailed("密码为空");
        } else if (passWord.length() < 6) {
            onFailed("密码格式不正确");
        } else if (TextUtils.isEmpty(checkCode)) {
            onFailed("验证码为空");
        } else if (checkCode.length() < 4) {
            onFailed("验证码格式不正确");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onFailed(String msg) {
        // Hiding first closes any dialog opened by getCheckCode or register before the message
        // appears.
        mRegisterView.hideProgressDialog();
        mRegisterView.showToast(msg);
    }

    @Override
    public void getCheckCodeSuccess() {
        mRegisterView.getCheckCodeSuccess();
    }

    @Override
    public void registerSuccess(RegisterBean registerBean) {
        mRegisterView.hideProgressDialog();
        mRegisterView.registerSuccess();
        // Reuses onFailed only to toast the success text; the dialog was already hidden two lines
        // up.
        onFailed(Util.getText(R.string.register_success));
    }

    private boolean checkNetWork() {
        if (!NetworkUtils.isConnected()) {
            onFailed(Util.getText(R.string.check_network));
            return false;
        }
        return true;
    }
}
