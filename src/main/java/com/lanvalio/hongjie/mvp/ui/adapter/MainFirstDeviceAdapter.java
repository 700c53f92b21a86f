package com.lanvalio.hongjie.mvp.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.entity.MainFirstDeviceItem;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

/**
 * The product cards of the first main tab: H001 across the top (ITEM_1), H003 on the left
 * (ITEM_LEFT) and H004 on the right (ITEM_RIGHT). A connected card shows its battery level.
 */
public class MainFirstDeviceAdapter extends BaseMultiItemQuickAdapter<MainFirstDeviceItem, BaseViewHolder> {

    public MainFirstDeviceAdapter(@Nullable List<MainFirstDeviceItem> data) {
        super(data);
        // Each item's type must be one of these three, or it has no layout to bind.
        addItemType(MainFirstDeviceItem.ITEM_1, R.layout.main_first_item_top);
        addItemType(MainFirstDeviceItem.ITEM_LEFT, R.layout.main_first_item_left);
        addItemType(MainFirstDeviceItem.ITEM_RIGHT, R.layout.main_first_item_right);
    }

    @Override
    protected void convert(BaseViewHolder helper, MainFirstDeviceItem item) {
        // The battery text is filled on every card but shown only when connected; a level of 80
        // reads as the battery label followed by "80%".
        helper.setText(R.id.id_device_version, item.getDeviceVersion())
                .setText(R.id.id_device_desc, item.getDeviceDesc())
                .setText(R.id.id_device_state, Util.getText(item.isConnect()
                        ? R.string.main_device_connected : R.string.main_device_unconnected))
                .setText(R.id.id_device_battery, Util.getText(R.string.main_device_battery) + item.getBattery() + "%")
                .setVisible(R.id.id_device_battery, item.isConnect());
    }
}
