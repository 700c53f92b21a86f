// Stand-in for the FastBle library (com.clj.fastble): which devices a scan reports and for how long it runs.
package com.clj.fastble.scan;

import com.clj.fastble.data.BleDevice;

public class BleScanRuleConfig {

    private String[] mDeviceNames;
    private boolean mFuzzy;
    private String mDeviceMac;
    private long mScanTimeOut = 10000;

    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    /**
     * No names and no MAC match every device; a fuzzy name matches when it contains one of the
     * names, an exact one when it equals one of them.
     */
    public boolean matches(BleDevice device) {
        if (mDeviceMac != null && !mDeviceMac.equalsIgnoreCase(device.getMac())) {
            return false;
        }
        if (mDeviceNames == null || mDeviceNames.length == 0) {
            return true;
        }
        String name = device.getName();
        for (String wanted : mDeviceNames) {
            if (name != null && wanted != null && (mFuzzy ? name.contains(wanted) : name.equals(wanted))) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {

        private final BleScanRuleConfig mConfig = new BleScanRuleConfig();

        public Builder setDeviceName(boolean fuzzy, String... names) {
            mConfig.mFuzzy = fuzzy;
            mConfig.mDeviceNames = names;
            return this;
        }

        public Builder setDeviceMac(String mac) {
            mConfig.mDeviceMac = mac;
            return this;
        }

        /**
         * The simulated radio connects at once either way.
         */
        public Builder setAutoConnect(boolean autoConnect) {
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            mConfig.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return mConfig;
        }
    }
}
