/*
 * H001 scan screen on the shared base. It scans for MOLI plus the version string given to
 * newInstance and otherwise defers to the base.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.scan;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.utils.Constant;

public class ScanH001Fragment extends BaseScanDeviceFragment {

    public static ScanH001Fragment newInstance(String deviceVersion) {
        mDeviceVersion = deviceVersion;
        return new ScanH001Fragment();
    }

    @Override
    public String[] getScanDeviceName() {
        // Pairs MOLI with the version string stored by newInstance, used here as a second scan
        // name.
        return new String[]{Constant.BLE_NAME.MOLI, mDeviceVersion};
    }

    @Override
    public void connectResult(boolean result) {
        super.connectResult(result);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void connectH003Device(BleDevice bleDevice) {
    }
}
