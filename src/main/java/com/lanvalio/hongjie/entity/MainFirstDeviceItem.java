/*
 * Describes one row of a multi-type list for an adapter that chooses the row view by item type.
 * getItemType returns the type given to the constructor, and the span size, also fixed at
 * construction, is read through getSpanSize. The remaining fields hold device details that stay
 * null, false or 0 until their setters are called.
 */
package com.lanvalio.hongjie.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MainFirstDeviceItem implements MultiItemEntity {
    public int type;
    /**
     * Item types 1 to 4; type is a public field, so it can be changed after construction and
     * getItemType follows it.
     */
    public static final int ITEM_1 = 0x001;
    public static final int ITEM_LEFT = 0x002;
    public static final int ITEM_RIGHT = 0x003;
    public static final int ITEM_MULTI_1 = 0x004;

    /**
     * Nothing here checks that the constructor's spanSize is one of these values.
     */
    public static final int SPAN_SIZE_1 = 1;
    public static final int SPAN_SIZE_2 = 2;
    public static final int SPAN_SIZE_3 = 3;
    public static final int SPAN_SIZE_4 = 4;
    public static final int SPAN_SIZE_5 = 5;
    public static final int SPAN_SIZE_11 = 11;
    public static final int SPAN_SIZE_20 = 20;
    public static final int SPAN_SIZE_9 = 9;

    private int spanSize;
    private String deviceVersion;
    private String deviceDesc;
    private boolean isConnect;
    private int battery;
    private boolean isUse;

    public MainFirstDeviceItem(int itemType, int spanSize) {
        this.type = itemType;
        this.spanSize = spanSize;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public boolean isUse() {
        return isUse;
    }

    public void setUse(boolean use) {
        isUse = use;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public int getSpanSize() {
        return spanSize;
    }
}
