package com.lanvalio.hongjie.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.lanvalio.hongjie.mvp.model.BindDeviceData;

/**
 * A row of the bound-device list: type 1 is the head row (no device), type 2 a bound device.
 */
public class UserBindDeviceItem implements MultiItemEntity {

    private int itemType;
    private BindDeviceData bindDeviceData;

    /**
     * Head rows (type 1) pass null, so read getBindDeviceData only on type 2 rows.
     */
    public UserBindDeviceItem(int itemType, BindDeviceData bindDeviceData) {
        this.itemType = itemType;
        this.bindDeviceData = bindDeviceData;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public BindDeviceData getBindDeviceData() {
        return bindDeviceData;
    }
}
