/*
 * Declares scan-and-bind roles for devices. The View starts and stops a scan, adding
 * ScanDeviceItem entries one at a time and receiving the full list at stop. The Presenter
 * connects, checks location permission and asks whether a device is bound. The Model's void
 * checkDeviceIsBind pairs with Presenter.bindingState, and the View's deviceIsBind also gets the
 * device.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.entity.ScanDeviceItem;
import com.lanvalio.hongjie.mvp.ui.adapter.ScanDeviceRecyclerAdapter;

import java.util.List;

public interface NewScanDeviceFragmentContract {
    interface Model {

        void checkDeviceIsBind(BleDevice device);
    }

    interface View {
        void addItemData(ScanDeviceItem deviceItem);

        void startScan();

        void stopScan(List<ScanDeviceItem> mDatas);

        ScanDeviceRecyclerAdapter getAdapter();

        void destroy();

        void connectResult(boolean isSuccess);

        void deviceIsBind(boolean isSuccess, BleDevice mBleDevice);

        void connectH003Device(BleDevice mBleDevice);
    }

    interface Presenter {
        void connectDevice(BleDevice device);

        void checkLocationIsPermission();

        void checkDeviceIsBind(BleDevice mBleDevice);

        void bindingState(boolean isSuccess);
    }
}
