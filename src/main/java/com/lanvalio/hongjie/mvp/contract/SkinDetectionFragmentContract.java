/*
 * All three roles are empty interfaces with no methods.
 */
package com.lanvalio.hongjie.mvp.contract;

public interface SkinDetectionFragmentContract {
    interface Model {

    }

    interface View {

    }

    interface Presenter {

    }
}
