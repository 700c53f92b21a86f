package com.lanvalio.hongjie.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.clj.fastble.data.BleDevice;

import java.util.Objects;

/**
 * A row of the scan list: 1 the "scanning" header, 2 a found device, 3 the "none found" row.
 * Two rows are equal when they have the same type and device MAC: the adapter removes the bound
 * devices found live from the final list (List.removeAll) before it puts them first.
 */
public class ScanDeviceItem implements MultiItemEntity {

    private final int mItemType;
    private BleDevice mBleDevice;

    public ScanDeviceItem(int itemType) {
        mItemType = itemType;
    }

    @Override
    public int getItemType() {
        return mItemType;
    }

    public BleDevice getBleDevice() {
        return mBleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        mBleDevice = bleDevice;
    }

    @Override
    public boolean equals(Object o) {
        // This check also rejects null.
        if (!(o instanceof ScanDeviceItem)) {
            return false;
        }
        ScanDeviceItem other = (ScanDeviceItem) o;
        // Header and "none found" rows carry no device, so all rows of one such type are equal to
        // each other.
        return mItemType == other.mItemType && Objects.equals(mac(), other.mac());
    }

    @Override
    public int hashCode() {
        // The hash uses the same type and MAC as equals. Changing the device of a row kept in a
        // hash set breaks lookups.
        return Objects.hash(mItemType, mac());
    }

    private String mac() {
        return mBleDevice == null ? null : mBleDevice.getMac();
    }
}
