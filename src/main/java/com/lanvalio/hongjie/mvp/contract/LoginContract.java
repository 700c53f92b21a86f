/*
 * Declares login roles. The Model's login receives the Presenter as a parameter, giving it a path
 * to call onFailed, onSuccess, showRegisterDialog or appUpdateState, each with a matching View
 * method. The View also supplies the username and password.
 */
package com.lanvalio.hongjie.mvp.contract;

public interface LoginContract {

    interface Model {

        void login(String username, String password, Presenter presenter);
    }

    interface View {

        void showRegisterDialog();

        String getUsername();

        String getPassWord();

        void showProgressDialog(String title, String msg);

        void hideProgressDialog();

        void showToast(String msg);

        void onSuccess();

        void appUpdateState(boolean appUpdate);
    }

    interface Presenter {

        void showRegisterDialog();

        void onFailed(String msg);

        void onSuccess();

        void appUpdateState(boolean isUpdate);
    }
}
