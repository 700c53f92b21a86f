/*
 * Shows BLE scan results in a list with a head row (type 1), device rows (type 2) and an empty
 * placeholder (type 3) that binds nothing. A device row's name comes from the advertised name plus
 * an id derived from its address. Its bind label and image depend on whether the local store
 * reports the colon-stripped MAC as bound and on whether the name contains H004. Rows found bound
 * are gathered in bindDevice while binding, and the list is reset whenever the head row binds.
 * stopScan reorders a non-empty list so that those rows, strongest signal first, follow index 0.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.entity.ScanDeviceItem;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScanDeviceRecyclerAdapter extends BaseMultiItemQuickAdapter<ScanDeviceItem, BaseViewHolder> {
    private static final String SYMBOL = "-";
    /**
     * Collected during defaultDisplay, cleared in convert for the type-1 row, and read by
     * stopScan; duplicate checks use ScanDeviceItem equality.
     */
    List<ScanDeviceItem> bindDevice = new ArrayList<>();

    /**
     * Each ScanDeviceItem's item type must be 1, 2 or 3 to find one of these layouts.
     */
    public ScanDeviceRecyclerAdapter(@Nullable List<ScanDeviceItem> data) {
        super(data);
        addItemType(1, R.layout.scan_device_head);
        addItemType(2, R.layout.new_scan_device_item);
        addItemType(3, R.layout.scan_device_empty);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScanDeviceItem item) {
        int type = helper.getItemViewType();
        switch (type) {
            case 1:
                // Re-binding the head row restarts collection, and the device rows re-add
                // themselves as they bind again.
                bindDevice.clear();
                break;
            case 2:
                defaultDisplay(helper, item);
                break;
            case 3:
                emptyDisplay(helper);
                break;
            default:
                break;
        }
    }

    private void emptyDisplay(BaseViewHolder holder) {

    }

    private void defaultDisplay(BaseViewHolder holder, ScanDeviceItem item) {
        BleDevice bleDevice = item.getBleDevice();
        TextView tvDeviceName = holder.getView(R.id.tv_device_name);          //设备名称
        String name = bleDevice.getName();                                   //蓝牙名称
        BluetoothDevice device = bleDevice.getDevice();                      //蓝牙设备
        String deviceName;
        // The exact MOLI name takes the default nickname and the only getId call with true.
        if (Constant.BLE_NAME.MOLI.equals(name)) {
            deviceName = Constant.DisplayName.DEFAULT_NICKNAME + SYMBOL + Util.getId(device.getAddress(), true);
        } else if (name.contains(Constant.BLE_NAME.H001)) {
            if (name.contains(Constant.BLE_NAME.H001ML)) {
                deviceName = Constant.DisplayName.DEFAULT_NICKNAME + SYMBOL + Util.getId(device.getAddress(), false);
            } else {
                // Same result as the H003 branch and the fallback: "ABC-01" keeps "ABC", then "-"
                // and the address id follow.
                deviceName = name.split(SYMBOL)[0] + SYMBOL + Util.getId(device.getAddress(), false);
            }
        } else if (name.contains(Constant.BLE_NAME.H003)) {
            deviceName = name.split(SYMBOL)[0] + SYMBOL + Util.getId(device.getAddress(), false);
        } else {
            deviceName = name.split(SYMBOL)[0] + SYMBOL + Util.getId(device.getAddress(), false);
        }
        // "AA:BB:CC:DD:EE:FF" turns into "AABBCCDDEEFF" before the bind lookup.
        String mac = device.getAddress().replace(":", "");
        boolean isBindDevice = GreenDaoManager.getInstance().checkDeviceIsBind(mac);
        // A row bound again (scrolled back into view) is collected once.
        if (isBindDevice && !bindDevice.contains(item)) {
            bindDevice.add(item);
        }
        // Both states are written so reused holders drop an old label.
        holder.setVisible(R.id.tv_is_bind, isBindDevice);
        tvDeviceName.setText(deviceName);
        ImageView ivHeader = holder.getView(R.id.id_breast);
        // An H004 name selects its own picture, and every other name shows the default.
        if (name.contains(Constant.BLE_NAME.H004)) {
            ivHeader.setImageResource(R.drawable.main_second_h004);
        } else {
            ivHeader.setImageResource(R.drawable.scan_device_breast);
        }
    }

    public void stopScan(List<ScanDeviceItem> data) {
        // An empty list is left untouched, which also keeps addAll(1, ...) from running on an
        // index the list does not have.
        if (data.size() > 0) {
            Collections.sort(bindDevice, new Comparator<ScanDeviceItem>() {
                @Override
                public int compare(ScanDeviceItem deviceItem1, ScanDeviceItem deviceItem2) {
                    BleDevice lastDevice = deviceItem1.getBleDevice();
                    BleDevice curDevice = deviceItem2.getBleDevice();
                    // Higher RSSI sorts first: for -80 versus -60 this gives -60 - (-80) = 20,
                    // placing the -60 row ahead.
                    return curDevice.getRssi() - lastDevice.getRssi();
                }
            });
            // Removed first so the reinsert does not duplicate bound rows.
            data.removeAll(bindDevice);
            // Index 1 leaves the row at index 0, the head, in place.
            data.addAll(1, bindDevice);
            setNewData(data);
        }
    }

}
