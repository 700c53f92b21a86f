/*
 * The Presenter loads and deletes devices. The View gets the loaded list or an empty state, and
 * after a delete either the deleted items or a failure call. The Model declares only getDevice.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.lanvalio.hongjie.entity.UserDeviceItemData;

import java.util.List;

public interface UserDeviceContract {
    interface Model {

        void getDevice();
    }

    interface View {

        void loadEmptyData();

        void loadDeviceSucc(List<UserDeviceItemData> deviceDetails);

        void deleteSucc(List<UserDeviceItemData> deleteBeans);

        void deleteFailed();
    }

    interface Presenter {

        void loadDeviceData();

        void deleteDevices(List<UserDeviceItemData> deleteBeans);
    }
}
