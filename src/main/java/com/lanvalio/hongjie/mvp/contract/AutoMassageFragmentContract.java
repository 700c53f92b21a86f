/*
 * Groups Model, View and Presenter interfaces, where only the Presenter declares a method,
 * onDestroyView.
 */
package com.lanvalio.hongjie.mvp.contract;

public interface AutoMassageFragmentContract {
    interface Model {

    }

    interface View {

    }

    interface Presenter {
        void onDestroyView();
    }
}
