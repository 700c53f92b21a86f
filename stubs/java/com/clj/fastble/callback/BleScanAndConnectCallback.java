// Stand-in for the FastBle library (com.clj.fastble): a scan that stops at the first match and connects to it.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    /**
     * The matched device, or null when none was found before the timeout.
     */
    public abstract void onScanFinished(BleDevice scanResult);
}
