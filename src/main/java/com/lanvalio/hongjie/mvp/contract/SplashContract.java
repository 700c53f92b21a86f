/*
 * The Model's login takes the concrete SplashPresenter rather than the interface, and the View
 * learns of success through onSuccess.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.lanvalio.hongjie.mvp.presenter.SplashPresenter;

public interface SplashContract {
    interface Model {
        void login(String username, String password, SplashPresenter presenter);
    }

    interface View {
        void onSuccess();
    }

    interface Presenter {

        void postDelayed();

        void onDestroy();
    }
}
