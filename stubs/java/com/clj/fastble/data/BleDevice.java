// Stand-in for the FastBle library (com.clj.fastble): a device found by a scan of the simulated radio
// (see com.clj.fastble.SimulatedDevices).
package com.clj.fastble.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final String mName;
    private final String mMac;
    private final int mRssi;
    private BluetoothDevice mDevice;

    public BleDevice(String name, String mac, int rssi) {
        mName = name;
        mMac = mac;
        mRssi = rssi;
    }

    public String getName() {
        return mName;
    }

    /**
     * "AA:BB:CC:DD:EE:FF".
     */
    public String getMac() {
        return mMac;
    }

    public int getRssi() {
        return mRssi;
    }

    /**
     * The platform's device for this MAC. Under Robolectric, the host here, its name comes from the
     * ShadowBluetoothDevice, so the advertised name is set there.
     */
    public synchronized BluetoothDevice getDevice() {
        if (mDevice == null) {
            mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mMac);
            try {
                Object shadow = Class.forName("org.robolectric.shadow.api.Shadow")
                        .getMethod("extract", Object.class).invoke(null, mDevice);
                shadow.getClass().getMethod("setName", String.class).invoke(shadow, mName);
            } catch (ReflectiveOperationException ignored) {
                // Not under Robolectric: the platform answers getName itself.
            }
        }
        return mDevice;
    }
}
