/*
 * Displays BLE scan results as a multi-type list: type 1 is a head row, type 2 is a device row and
 * type 3 is an empty placeholder that binds nothing. Each device row builds a display name from
 * the advertised name and the MAC, and it shows a bind label when the local store reports that
 * colon-stripped MAC as bound. Bound rows are also collected into bindDevice, and binding the head
 * row clears that list. stopScan later sorts the collected rows by signal strength and moves them
 * to just after index 0 of the list it is given. So the list holds only rows that were bound to
 * views before stopScan runs.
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

/**
 * 扫描蓝牙设备的列表适配器
 */

public class PreciseSearchDeviceRecyclerAdapter extends
        BaseMultiItemQuickAdapter<ScanDeviceItem, BaseViewHolder> {
    private static final String SYMBOL = "-";
    /**
     * Filled by defaultDisplay and emptied when the type-1 row binds; contains and the later
     * removeAll rely on ScanDeviceItem equality.
     */
    List<ScanDeviceItem> bindDevice = new ArrayList<>();

    /**
     * The type ids 1, 2 and 3 must match the item type each ScanDeviceItem reports, or its row
     * gets no layout.
     */
    public PreciseSearchDeviceRecyclerAdapter(@Nullable List<ScanDeviceItem> data) {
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
                // The head row is normally at position 0, so re-binding it restarts collection,
                // and bound rows below re-add themselves as they bind.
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
        // An exact MOLI name is tested first and is the only branch that passes true to
        // Util.getId.
        if (Constant.BLE_NAME.MOLI.equals(name)) {
            deviceName = Constant.DisplayName.DEFAULT_NICKNAME + SYMBOL + Util.getId(device.getAddress(), true);
        } else if (name.contains(Constant.BLE_NAME.H001)) {
            if (name.contains(Constant.BLE_NAME.H001ML)) {
                deviceName = Constant.DisplayName.DEFAULT_NICKNAME + SYMBOL + Util.getId(device.getAddress(), false);
            } else {
                // This branch, the H003 branch and the fallback all build the name the same way:
                // "ABC-01" splits to "ABC", then "-" and the id from the address are appended.
                deviceName = name.split(SYMBOL)[0]  + SYMBOL + Util.getId(device.getAddress(), false);
            }
        } else if (name.contains(Constant.BLE_NAME.H003)) {
            deviceName = name.split(SYMBOL)[0] + SYMBOL + Util.getId(device.getAddress(), false);
        } else {
            deviceName = name.split(SYMBOL)[0] + SYMBOL + Util.getId(device.getAddress(), false);
        }
        // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", the form that checkDeviceIsBind is queried
        // with.
        String mac = device.getAddress().replace(":", "");
        boolean isBindDevice = GreenDaoManager.getInstance().checkDeviceIsBind(mac);
        // A row bound again (scrolled back into view) is collected once.
        if (isBindDevice && !bindDevice.contains(item)) {
            bindDevice.add(item);
        }
        // Set on both outcomes so a recycled holder never keeps a stale bind label.
        holder.setVisible(R.id.tv_is_bind, isBindDevice);
        tvDeviceName.setText(deviceName);
        ImageView ivHeader = holder.getView(R.id.id_breast);
        // Only names containing H004 get their own image, and every other device gets the default
        // one.
        if (name.contains(Constant.BLE_NAME.H004)) {
            ivHeader.setImageResource(R.drawable.main_second_h004);
        } else {
            ivHeader.setImageResource(R.drawable.scan_device_breast);
        }
    }

    public void stopScan(List<ScanDeviceItem> data) {
        // Only the collected rows are sorted, not the whole list.
        Collections.sort(bindDevice, new Comparator<ScanDeviceItem>() {
            @Override
            public int compare(ScanDeviceItem deviceItem1, ScanDeviceItem deviceItem2) {
                BleDevice lastDevice = deviceItem1.getBleDevice();
                BleDevice curDevice = deviceItem2.getBleDevice();
                // Sorts by descending RSSI: with item1 at -80 and item2 at -60, this returns -60 -
                // (-80) = 20, so the stronger -60 row comes first.
                return curDevice.getRssi() - lastDevice.getRssi();
            }
        });
        // Removing before inserting keeps each bound row from appearing twice.
        data.removeAll(bindDevice);
        // Inserting at index 1 keeps index 0, the head row, on top, and it needs data to hold at
        // least one element.
        data.addAll(1,bindDevice);
        // Hands the reordered list to the adapter, which replaces its data and redraws.
        setNewData(data);
    }

}
