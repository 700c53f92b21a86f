/*
 * Receives scan events in order: whether the start succeeded, each BleDevice as it is found, then
 * the collected list.
 */
package com.lanvalio.hongjie.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

public interface BleScanCallback {
    void onScanStarted(boolean success);
    void onScanning(BleDevice result);
    void onScanFinished(List<BleDevice> scanResultList);
}
