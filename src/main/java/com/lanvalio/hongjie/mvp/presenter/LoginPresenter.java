/*
 * Handles sign-in. It checks connectivity, shows a progress dialog and hands the view's
 * credentials to the model, which reports back through onSuccess, onFailed, showRegisterDialog and
 * appUpdateState.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.blankj.utilcode.util.NetworkUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.LoginContract;
import com.lanvalio.hongjie.mvp.model.LoginModel;
import com.lanvalio.hongjie.utils.Util;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mLoginView;
    private LoginModel mLoginModel;


    public LoginPresenter(LoginContract.View view) {
        mLoginView = view;
        mLoginModel=new LoginModel(this);
    }

    @Override
    public void appUpdateState(boolean state) {
        mLoginView.appUpdateState(state);
    }


    public void login() {
        if (NetworkUtils.isConnected()) {
            mLoginView.showProgressDialog( "", "");
            String username=mLoginView.getUsername();
            String password=mLoginView.getPassWord();
            mLoginModel.login(username,password,this);
        } else {
            // Being offline reuses the failure path, which hides the dialog and shows the text as
            // a toast.
            onFailed(Util.getText(R.string.check_network));
        }
    }

    @Override
    public void onSuccess() {
        // Credentials are read from the view again at success time and saved locally before the
        // view is told. The stored pair is therefore whatever the fields hold at that moment.
        String username=mLoginView.getUsername();
        String password=mLoginView.getPassWord();
        GreenDaoManager.getInstance().insertLoginData(username,password);
        mLoginView.onSuccess();
    }

    @Override
    public void onFailed(String msg) {
        mLoginView.hideProgressDialog();
        mLoginView.showToast(msg);
    }

    @Override
    public void showRegisterDialog() {
        // The progress dialog is closed before the register dialog opens, so the two never stack.
        mLoginView.hideProgressDialog();
        mLoginView.showRegisterDialog();
    }


}
