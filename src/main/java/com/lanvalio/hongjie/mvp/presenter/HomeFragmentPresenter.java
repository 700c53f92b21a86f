/*
 * Presenter for the home fragment; it only keeps its view reference and adds no behaviour.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.lanvalio.hongjie.mvp.contract.HomeFragmentContract;

public class HomeFragmentPresenter implements HomeFragmentContract.Presenter {
    private HomeFragmentContract.View mView;

    public HomeFragmentPresenter(HomeFragmentContract.View view) {
        mView=view;
    }

}
