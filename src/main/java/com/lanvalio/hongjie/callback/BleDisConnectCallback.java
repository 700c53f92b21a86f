/*
 * Adds a disconnect event to the connect success and failure callbacks.
 */
package com.lanvalio.hongjie.callback;

public interface BleDisConnectCallback extends BleConnectCallback {
    void onDisConnected();
}
