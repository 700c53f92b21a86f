/*
 * Lists bound devices, with a head row (type 1) that binds nothing and device rows (type 2). Each
 * device row shows its layout position and a display name. It also registers its delete icon so
 * taps reach the adapter's child-click listener.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.entity.UserBindDeviceItem;
import com.lanvalio.hongjie.mvp.model.BindDeviceData;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

/**
 * 用户所拥有的设备列表适配器
 */

public class UserDeviceRecyclerAdapter extends BaseMultiItemQuickAdapter<UserBindDeviceItem, BaseViewHolder> {


    public UserDeviceRecyclerAdapter(List<UserBindDeviceItem> data) {
        super(data);
        addItemType(1, R.layout.item_bind_device_head);
        addItemType(2, R.layout.item_bind_device_other);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserBindDeviceItem item) {
        switch (helper.getItemViewType()) {
            case 1:
                break;
            case 2:
                // The raw layout position is shown, so the number counts any head rows above it.
                helper.setText(R.id.id_tv_position, String.valueOf(helper.getLayoutPosition()));
                BindDeviceData deviceData = item.getBindDeviceData();
                String name = deviceData.getNickName();
                String deviceMAC = deviceData.getDeviceMAC();
                // A nickname equal to the MAC is swapped for a built name: a MOLI factory gives
                // "H001MF-" + getId(mac, true), and any other factory gives factory + "-" +
                // getId(mac, false).
                if (name.equals(deviceMAC)) {
                    String factory = deviceData.getFactory();
                    if (Constant.BLE_NAME.MOLI.equals(factory)) {
                        name = "H001MF-" + Util.getId(deviceMAC, true);
                    } else {
                        name = factory + "-" + Util.getId(deviceMAC, false);
                    }
                }
                helper.setText(R.id.id_tv_device_name,name);
                // Routes taps on the delete icon to the adapter's item-child click listener rather
                // than to the row click.
                helper.addOnClickListener(R.id.id_iv_delete);
                break;
        }
    }

}
