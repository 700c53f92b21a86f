/*
 * Scan screen that stores the given version in the inherited static field before construction and
 * scans for that name only; its other overrides just defer to the superclass.
 */
package com.lanvalio.hongjie.mvp.ui.fragments.scan;

/**
 * H004 h001 扫描
 *
 */
public class ScanH004Fragment extends BaseScanDeviceFragment {


    public static ScanH004Fragment newInstance(String version) {
        mDeviceVersion = version;
        return new ScanH004Fragment();
    }

    @Override
    public String[] getScanDeviceName() {
        return new String[]{mDeviceVersion};
    }

    @Override
    public void connectResult(final boolean isSuccess) {
        super.connectResult(isSuccess);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }
}
