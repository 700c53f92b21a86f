package com.lanvalio.hongjie.event;

/**
 * The connected device dropped the link without the app asking for it.
 */
public class DeviceDisconnectEvent {
}
