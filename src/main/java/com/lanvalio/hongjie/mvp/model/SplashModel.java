/*
 * Implements the splash login with an empty body, so calling it sends no request and never reaches
 * the presenter.
 */
package com.lanvalio.hongjie.mvp.model;

import com.lanvalio.hongjie.mvp.contract.SplashContract;
import com.lanvalio.hongjie.mvp.presenter.SplashPresenter;

public class SplashModel implements SplashContract.Model {
    @Override
    public void login(String username, String password, final SplashPresenter presenter) {
    }
}
