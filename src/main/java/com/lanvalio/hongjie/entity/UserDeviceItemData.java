package com.lanvalio.hongjie.entity;

import com.lanvalio.hongjie.db.DeviceData;

/**
 * One row of the bound-device list: the stored device, whether its check box shows (edit mode)
 * and whether it is selected for unbinding.
 */
public class UserDeviceItemData {

    private DeviceData deviceData;
    private boolean select;
    /**
     * Both flags start false, so a new row is unselected and has no check box until edit mode. The
     * device stays null until it is set.
     */
    private boolean show;

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
