/*
 * Declares the main screen's roles. The View hands out its skin-detection and auto-massage
 * fragments and shows disconnect, reconnect and low-battery states. Model and Presenter share
 * getTodayMassageRecord, getStart and uploadMassageTime, and the Model's void getStart pairs with
 * Presenter.setStart as a path for the value to return.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinDetectionFragment;
import com.lanvalio.hongjie.mvp.ui.fragments.massage.AutoMassageFragment;

public interface MainActivityContract {
    interface Model {

        void getDeviceList();

        void getTodayMassageRecord();

        void getStart();

        void bindDevice(BleDevice mBleDevice);

        void uploadMassageTime(long beginTime, long endTime);
    }

    interface View {
        SkinDetectionFragment getSkinDetectionFragment();

        AutoMassageFragment getAutoMassageFragment();

        void onDisConnected();

        void reConnectedState(boolean isReConnected);

        void showLowBatteryDialog(int progress);
    }

    interface Presenter {
        void getTodayMassageRecord();

        void getStart();

        /**
         * Takes a boxed Integer, unlike the int in HomeFragmentContract.View.setStart, so null can
         * be passed here.
         */
        void setStart(Integer start);

        void loadBindDevice();

        void uploadMassageTime(long beginTime, long endTime);

        void setTodayMassageTime();
    }
}
