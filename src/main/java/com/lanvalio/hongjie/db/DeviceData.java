package com.lanvalio.hongjie.db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

@Entity
public class DeviceData {
    @Id
    private Long id;
    private String factory;
    private String deviceMAC;
    private String nickName;
    private int status;

    @Generated(hash = -1239114145)
    public DeviceData(Long id, String factory, String deviceMAC, String nickName, int status) {
        this.id = id;
        this.factory = factory;
        this.deviceMAC = deviceMAC;
        this.nickName = nickName;
        this.status = status;
    }

    @Generated(hash = 1695128814)
    public DeviceData() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFactory() {
        return this.factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getDeviceMAC() {
        return this.deviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public String getNickName() {
        return this.nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
