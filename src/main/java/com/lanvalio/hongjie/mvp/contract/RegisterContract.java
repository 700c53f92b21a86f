/*
 * Declares registration roles. The View supplies username, password and check code, while the
 * Model checks registration, requests a code and registers, all returning void. Results come back
 * to the Presenter through onFailed, getCheckCodeSuccess and registerSuccess, which receives a
 * RegisterBean while the View's registerSuccess takes nothing.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.lanvalio.hongjie.bean.RegisterBean;

public interface RegisterContract {

    interface Model {
        void checkIsRegister(String username);

        void getCheckCode(String username);

        void register(String username, String password, String code);
    }

    interface View {
        String getUsername();

        String getPassWord();

        String getCheckCode();

        void showProgressDialog(String title, String msg);

        void hideProgressDialog();

        void showToast(String msg);

        void getCheckCodeSuccess();

        void registerSuccess();
    }

    interface Presenter {
        void onFailed(String msg);

        void getCheckCode();

        void getCheckCodeSuccess();

        void registerSuccess(RegisterBean bean);

        void register();
    }
}
