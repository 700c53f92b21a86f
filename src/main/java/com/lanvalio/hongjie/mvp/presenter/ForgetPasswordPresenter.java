/*
 * Drives the password-reset screen. It checks connectivity and the phone number, then asks the
 * model whether the number is registered in order to get a verification code, and later submits
 * the code, switching progress dialogs between steps. The model reports back through
 * getCheckCodeSuccess, checkCodeStateSuccess and onFailed. Every local validation failure also
 * ends in onFailed, which hides any dialog before showing the toast.
 */
package com.lanvalio.hongjie.mvp.presenter;

import android.text.TextUtils;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.mvp.contract.ForgetPasswordContract;
import com.lanvalio.hongjie.mvp.model.ForgetPasswordModel;
import com.lanvalio.hongjie.utils.Util;

public class ForgetPasswordPresenter implements ForgetPasswordContract.Presenter {
    private ForgetPasswordContract.View mForgetPasswordView;
    private ForgetPasswordModel mForgetPasswordModel;

    public ForgetPasswordPresenter(ForgetPasswordContract.View forgetPasswordView) {
        mForgetPasswordView = forgetPasswordView;
        mForgetPasswordModel = new ForgetPasswordModel(this);
    }

    @Override
    public void getCheckCode() {
        if(checkNetWork()){
            String username = mForgetPasswordView.getUsername();
            // Empty input, and numbers that fail RegexUtils.isMobileExact, are rejected before any
            // dialog is shown or request made.
            if(TextUtils.isEmpty(username)){
                onFailed("手机号码为空");
            }else if(!RegexUtils.isMobileExact(username)){
                onFailed("手机号码格式不正确");
            }else {
                mForgetPasswordView.showProgressDialog("","正在获取验证码...");
                mForgetPasswordModel.checkIsRegister(username);
            }
        }
    }

    @Override
    public void onFailed(String msg) {
        mForgetPasswordView.hideProgressDialog();
        mForgetPasswordView.showToast(msg);
    }

    @Override
    public void getCheckCodeSuccess() {
        // Shows the next dialog before telling the view, so the dialog stays up until
        // checkCodeStateSuccess or onFailed hides it.
        mForgetPasswordView.showProgressDialog("","正在验证验证码...");
        mForgetPasswordView.getCheckCodeSuccess();
    }

    @Override
    public void checkCode() {
        // Unlike getCheckCode, no network or format check runs here, and the raw view values go
        // straight to the model.
        String username = mForgetPasswordView.getUsername();
        String checkCode = mForgetPasswordView.getCheckCode();
            mForgetPasswordModel.checkCode(username, checkCode);

    }

    @Override
    public void checkCodeStateSuccess() {
        mForgetPasswordView.hideProgressDialog();
        mForgetPasswordView.checkCodeStateSuccess();
    }

    /**
     * Returns false after reporting the no-network text through onFailed, so callers only need to
     * stop.
     */
    private boolean checkNetWork() {
        if (!NetworkUtils.isConnected()) {
            onFailed(Util.getText(R.string.check_network));
            return false;
        }
        return true;
    }
}
