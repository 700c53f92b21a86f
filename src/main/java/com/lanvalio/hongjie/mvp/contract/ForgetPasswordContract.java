/*
 * Declares the Model, View and Presenter roles for a check-code flow keyed by username. Every
 * Model method returns void, so outcomes come back through Presenter calls such as onFailed,
 * getCheckCodeSuccess and checkCodeStateSuccess, the last two having same-named View methods.
 */
package com.lanvalio.hongjie.mvp.contract;

public interface ForgetPasswordContract {

    interface Model {

        void checkIsRegister(String username);

        void getCheckCode(String username);

        void checkCode(String username, String code);
    }

    interface View {

        String getUsername();

        String getCheckCode();

        void showToast(String msg);

        void showProgressDialog(String title, String msg);

        void hideProgressDialog();

        void getCheckCodeSuccess();

        void checkCodeStateSuccess();
    }

    interface Presenter {

        void checkCode();

        void getCheckCode();

        void onFailed(String msg);

        void getCheckCodeSuccess();

        void checkCodeStateSuccess();
    }
}
