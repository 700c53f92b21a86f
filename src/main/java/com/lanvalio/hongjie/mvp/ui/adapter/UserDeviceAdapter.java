/*
 * Shows the user's devices as cards in a single layout. Each card is numbered from 1 by adapter
 * position, then styled and named according to which model code its factory string contains. A
 * selection icon's visibility and image follow the item's show and select flags. Each of the three
 * private helpers sets the card colour and side image, and returns the name that convert writes
 * into the name view.
 */
package com.lanvalio.hongjie.mvp.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.db.DeviceData;
import com.lanvalio.hongjie.entity.UserDeviceItemData;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

/**
 * 用户所拥有的设备列表显示
 */

public class UserDeviceAdapter extends BaseQuickAdapter<UserDeviceItemData, BaseViewHolder> {

    public UserDeviceAdapter(@Nullable List<UserDeviceItemData> data) {
        super(R.layout.user_device_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, UserDeviceItemData item) {
        // 设备排序
        helper.setText(R.id.id_device_position,"设备" + (helper.getAdapterPosition() + 1));
        // The factory string drives both styling and naming, and getFactory must not be null for
        // the contains checks.
        DeviceData deviceData = item.getDeviceData();
        String factoryName = deviceData.getFactory();
        String name = "";
        // The checks run in order, so a factory containing both H001 and H004 takes the H001
        // styling.
        if (factoryName.contains(Constant.BLE_NAME.H001)) {
            name =setH001Device(helper, deviceData);
        } else if(factoryName.contains(Constant.BLE_NAME.H003)){
            name =setH003Device(helper, deviceData);
        } else if (factoryName.contains(Constant.BLE_NAME.H004)) {
            name = setH004Device(helper, deviceData);
        } else {
            // Unmatched factories fall back to the H001 colour, image and naming.
            name =setH001Device(helper, deviceData);
        }
        helper.setText(R.id.id_device_name, name);
        // 选择状态
        ImageView imageView = helper.getView(R.id.id_selected);
        // Visibility and image are both set on every bind so recycled cards don't keep an earlier
        // selection state.
        imageView.setVisibility(item.isShow() ? View.VISIBLE : View.GONE);
        if (item.isSelect()) {
            imageView.setImageResource(R.drawable.item_user_device_selected);
        } else {
            imageView.setImageResource(R.drawable.item_user_device_normal);
        }
    }

    /**
     * Shared with the fallback case; only here does a MOLI factory name the device "H001MF-" plus
     * getId(mac, true), and other factories give factory + "-" + getId(mac, false).
     */
    private String setH001Device(BaseViewHolder helper, DeviceData deviceData) {
        CardView mCardView = helper.getView(R.id.cardview);
        mCardView.setCardBackgroundColor(Util.getColor(R.color.main_item_1));
        helper.setImageDrawable(R.id.id_right_img, ContextCompat.getDrawable(mContext, R.drawable.new_corset));
        String factory = deviceData.getFactory();
        String deviceMAC = deviceData.getDeviceMAC();
        return Constant.BLE_NAME.MOLI.equals(factory) ?
                "H001MF-" + Util.getId(deviceMAC, true) :
                factory + "-" + Util.getId(deviceMAC, false);
    }
    /**
     * Names the device like the non-MOLI H001 case, but uses the second item colour.
     */
    private String setH003Device(BaseViewHolder helper, DeviceData deviceData) {
        CardView mCardView = helper.getView(R.id.cardview);
        mCardView.setCardBackgroundColor(Util.getColor(R.color.main_item_2));
        helper.setImageDrawable(R.id.id_right_img, ContextCompat.getDrawable(mContext, R.drawable.new_corset));
        String factory = deviceData.getFactory();
        String deviceMAC = deviceData.getDeviceMAC();
        return  factory + "-" + Util.getId(deviceMAC, false);
    }
    /**
     * Same naming as H003, with the third item colour and the H004-specific side image.
     */
    private String setH004Device(BaseViewHolder helper, DeviceData deviceData) {
        CardView mCardView = helper.getView(R.id.cardview);
        mCardView.setCardBackgroundColor(Util.getColor(R.color.main_item_3));
        helper.setImageDrawable(R.id.id_right_img, ContextCompat.getDrawable(mContext, R.drawable.main_h004_item_img));
        String factory = deviceData.getFactory();
        String deviceMAC = deviceData.getDeviceMAC();
        return factory + "-" + Util.getId(deviceMAC, false);
    }
}
