/*
 * Plain data holder for one bound device record: the bind id, MAC address, nickname, creation
 * time, status and factory string. Each value is read and written through its own getter and
 * setter, with no checks or conversion.
 */
package com.lanvalio.hongjie.mvp.model;

public class BindDeviceData {

    /**
     * id : 绑定的id
     */

    private Long id;
    /**
     * mac : 设备MAC地址
     */

    private String mDeviceMAC;
    /**
     * nickname :  设备昵称
     */

    private String mNickName;
    /**
     * create_time : 创建时间
     */

    private long mCreateTime;
    /**
     * status : 状态
     */

    private int mStatus;
    /**
     * factory : 厂商型号
     */

    private String mFactory;

    /**
     * Returns a boxed Long, which stays null until setId is called, while the primitive create
     * time and status start at 0 instead.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceMAC() {
        return mDeviceMAC;
    }

    public void setDeviceMAC(String deviceMAC) {
        mDeviceMAC = deviceMAC;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getFactory() {
        return mFactory;
    }

    public void setFactory(String factory) {
        mFactory = factory;
    }
}
