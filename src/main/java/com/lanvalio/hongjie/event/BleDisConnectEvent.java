package com.lanvalio.hongjie.event;

/**
 * Result of the reconnect attempts after a lost link: false means the device stayed disconnected.
 */
public class BleDisConnectEvent {
    private boolean reConnectedState;

    /**
     * True means a reconnect attempt succeeded.
     */
    public BleDisConnectEvent(boolean reConnectedState) {
        this.reConnectedState = reConnectedState;
    }

    public boolean getReConnectedState() {
        return reConnectedState;
    }
}
