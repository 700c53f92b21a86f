/*
 * Declares scan, connect and bind roles for devices. The View starts and stops a scan, receiving
 * the found items on stop, starts connecting to a given device and reports Bluetooth state as an
 * int type. The Model's void checkDeviceIsBind pairs with Presenter.bindingState and
 * unbindSuccess, each carrying the device, while the View's deviceIsBind takes nothing.
 */
package com.lanvalio.hongjie.mvp.contract;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.entity.ScanDeviceItem;
import com.lanvalio.hongjie.mvp.ui.adapter.ScanDeviceRecyclerAdapter;

import java.util.List;

public interface ScanDeviceFragmentContract {
    interface Model {

        void checkDeviceIsBind(BleDevice device);
    }

    interface View {
        void startScan();

        void stopScan(List<ScanDeviceItem> mDatas);

        ScanDeviceRecyclerAdapter getAdapter();

        void destroy();

        void connectResult(boolean isSuccess);

        void deviceIsBind();

        void startConnectDevice(BleDevice device);

        void blueToothState(int type);
    }

    interface Presenter {
        void connectDevice(BleDevice device);

        void bindingState(boolean isSuccess, BleDevice device);

        /**
         * Requests the location permissions that BLE scanning needs on Android, then scans for
         * devices with these names.
         */
        void checkLocationIsPermission(String[] scanDeviceNames);

        void checkDeviceIsBind(BleDevice device);

        void unbindSuccess(BleDevice device);
    }
}
