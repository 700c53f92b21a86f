/*
 * Drives BLE device discovery and connection for a scan fragment. A scan starts only after
 * location permission is granted. BleUtils then reports through mBleScanCallback, which hands each
 * device to the fragment as it is found and, at the end, a full list sorted by signal strength.
 * Bind checks and unbinding go through ScanDeviceFragmentModel, and results reach the fragment
 * through bindingState and unbindSuccess. After an unbind, H003 devices are left to the fragment
 * to connect, while others are connected here and the outcome is reported through connectResult.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.callback.BleConnectCallback;
import com.lanvalio.hongjie.callback.BleScanCallback;
import com.lanvalio.hongjie.entity.ScanDeviceItem;
import com.lanvalio.hongjie.mvp.contract.NewScanDeviceFragmentContract;
import com.lanvalio.hongjie.mvp.contract.ScanDeviceFragmentContract;
import com.lanvalio.hongjie.mvp.model.ScanDeviceFragmentModel;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.PermissionHelper;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanDeviceFragmentPresenter implements ScanDeviceFragmentContract.Presenter {

    private NewScanDeviceFragmentContract.View mFragment;
    private ScanDeviceFragmentModel mModel;

    public ScanDeviceFragmentPresenter(NewScanDeviceFragmentContract.View fragment) {
        this.mFragment = fragment;
        mModel = new ScanDeviceFragmentModel(this);
    }

    @Override
    public void checkLocationIsPermission(final String[] scanDeviceNames) {
        // On denial only a short toast is shown and no scan starts; scanDeviceNames is passed on
        // to BleUtils unchanged.
        PermissionHelper.requestLocation(new PermissionHelper.OnPermissionGrantedListener() {
                    @Override
                    public void onPermissionGranted() {
                        BleUtils.getInstance().scanDevice(scanDeviceNames, mBleScanCallback);
                    }
                },
                new PermissionHelper.OnPermissionDeniedListener() {
                    @Override
                    public void onPermissionDenied() {
                        ToastUtils.showShort("权限被拒绝,无法搜索设备");
                    }
                });
    }

    @Override
    public void connectDevice(BleDevice bleDevice) {
        // For devices whose factory count equals MOLI_COUNT, the "MoLi_WX" preference is set to
        // true before connecting; nothing here ever sets it back to false.
        if (Constant.BLE_NAME_COUNT.MOLI_COUNT == Util.getFactoryCount(bleDevice)) {
            SPUtils.getInstance().put("MoLi_WX", true);
        }
        BleUtils.getInstance().connectDevice(bleDevice, new BleConnectCallback() {
            @Override
            public void onConnectSuccess() {
                mFragment.connectResult(true);
            }

            @Override
            public void onConnectFailure() {
                mFragment.connectResult(false);
            }
        });
    }

    @Override
    public void checkDeviceIsBind(BleDevice bleDevice) {
        mModel.checkDeviceIsBind(bleDevice);
    }

    @Override
    public void bindingState(boolean isBind, BleDevice bleDevice) {
        // Forwards the bind result and the device to the fragment unchanged.
        mFragment.deviceIsBind(isBind, bleDevice);
    }

    public void unBindDevice(BleDevice bleDevice) {
        mModel.unBindDevice(bleDevice);
    }

    @Override
    public void unbindSuccess(BleDevice bleDevice) {
        // getName() must be non-null here, since contains is called on it directly.
        if (bleDevice.getName().contains(Constant.BLE_NAME.H003)) {
            mFragment.connectH003Device(bleDevice);
        } else {
            connectDevice(bleDevice);
        }
    }

    /**
     * Kept as a field so every scan started by checkLocationIsPermission reports through the same
     * callback bound to mFragment.
     */
    private BleScanCallback mBleScanCallback = new BleScanCallback() {
        @Override
        public void onScanStarted(boolean success) {
            if (success) {
                mFragment.startScan();
            }
        }

        @Override
        public void onScanning(BleDevice result) {
            // Each live result becomes a type-2 item, the same type used for devices in the final
            // list.
            ScanDeviceItem item = new ScanDeviceItem(2);
            item.setBleDevice(result);
            mFragment.addItemData(item);
        }

        @Override
        public void onScanFinished(List<BleDevice> list) {
            List<ScanDeviceItem> allData = new ArrayList<>();
            if (list.size() > 0) {
                Collections.sort(list, new Comparator<BleDevice>() {
                    @Override
                    public int compare(BleDevice o1, BleDevice o2) {
                        // Subtracting the first RSSI from the second sorts the strongest first.
                        // For RSSI -40 and -70 the result is -70 - (-40) = -30, so -40 comes
                        // ahead.
                        return o2.getRssi() - o1.getRssi();
                    }
                });
                //搜索到设备时,先加标题条目,再加设备条目
                allData.add(new ScanDeviceItem(1));
                for (BleDevice bleDevice : list) {
                    ScanDeviceItem item = new ScanDeviceItem(2);
                    item.setBleDevice(bleDevice);
                    allData.add(item);
                }
            } else {
                // With no devices, the fragment gets a single type-3 item and no type-1 item.
                allData.add(new ScanDeviceItem(3));
            }
            mFragment.stopScan(allData);
        }
    };
}
