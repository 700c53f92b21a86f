package com.lanvalio.hongjie.bean;

/**
 * A device bound to the user: the MAC is without colons.
 */
public class DeviceListBean {

    private int id;
    /**
     * The MAC has no colons, unlike Android's colon-separated Bluetooth addresses. Convert one
     * form to the other before comparing.
     */
    private String mac;
    private String nickname;
    private long create_time;
    private int status;
    private String factory;

    public int getId() {
        return id;
    }

    public String getMac() {
        return mac;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    public String getFactory() {
        return factory;
    }
}
