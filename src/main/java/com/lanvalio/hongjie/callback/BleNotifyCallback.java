/*
 * Abstract base with empty defaults, so subclasses override only the events they need.
 */
package com.lanvalio.hongjie.callback;

public abstract class BleNotifyCallback {
    public void onNotifySuccess(){

    }
    public void onNotifyCallback(byte[] bytes){

    }

}
