/*
 * Interface through which the implementer learns whether a connection attempt succeeded or failed.
 */
package com.lanvalio.hongjie.callback;

public interface BleConnectCallback {
    void onConnectSuccess();

    void onConnectFailure();
}
