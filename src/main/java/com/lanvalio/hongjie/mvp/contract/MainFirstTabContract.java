/*
 * Declares the first tab's roles for the device list, weather, location and app updates. The
 * Model's void checkForUpdates and getWeatherInfo pair with the Presenter's needUpdateApp and
 * setWeatherInfo, which carry results on to the View's showAppUpdateDialog and setWeatherInfo.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.lanvalio.hongjie.entity.MainFirstDeviceItem;
import com.lanvalio.hongjie.mvp.ui.adapter.MainFirstDeviceAdapter;

import java.util.List;

public interface MainFirstTabContract {

    interface Model {

        void checkForUpdates();

        void loadUserDevice(String uid);

        void getWeatherInfo(String adcode);

        void uploadLocationInfo(String province, String city);
    }

    interface View {
        MainFirstDeviceAdapter getRecyclerAdapter();

        void setRecyclerViewData(List<MainFirstDeviceItem> items);

        void showAppUpdateDialog(int versionCode, String versionName, String updateDetails);

        void setWeatherInfo(String city, String weather, String temperature);
    }

    interface Presenter {
        void openNotify();

        void closeNotify();

        /**
         * Takes no uid, while Model.loadUserDevice needs one, so the Presenter has to obtain it
         * itself.
         */
        void loadUserDevice();

        /**
         * Takes no city, although View.setWeatherInfo needs one.
         */
        void setWeatherInfo(String weather, String temperature);

        void checkForUpdates();

        void needUpdateApp(int versionCode, String versionName, String updateDetails);

        void updateItem();

        void getLocationData();

        void onDestroy();

    }
}
