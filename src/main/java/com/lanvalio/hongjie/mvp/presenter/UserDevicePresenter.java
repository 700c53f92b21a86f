/*
 * Lists the user's bound devices from the local GreenDao store and unbinds the selected ones on
 * the server. loadDeviceData wraps each stored DeviceData in an item for the view, or asks for the
 * empty view when none are stored. deleteDevices sends the MACs and factories of all selected
 * devices in one request, then reports success or failure to the view.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.DeviceData;
import com.lanvalio.hongjie.entity.UserDeviceItemData;
import com.lanvalio.hongjie.mvp.contract.UserDeviceContract;
import com.lanvalio.hongjie.mvp.model.BaseModel;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserDevicePresenter implements UserDeviceContract.Presenter {

    private UserDeviceContract.View mView;

    public UserDevicePresenter(UserDeviceContract.View view) {
        this.mView = view;
    }

    @Override
    public void loadDeviceData() {
        List<UserDeviceItemData> dataList = new ArrayList<>();
        List<DeviceData> list = GreenDaoManager.getInstance().loadBindDevice();
        // A null list is treated the same as an empty one.
        if (list != null && list.size() > 0) {
            for (DeviceData deviceData : list) {
                UserDeviceItemData data = new UserDeviceItemData();
                data.setDeviceData(deviceData);
                dataList.add(data);
            }
            mView.loadDeviceSucc(dataList);
        } else {
            mView.loadEmptyData();
        }
    }

    @Override
    public void deleteDevices(final List<UserDeviceItemData> selDataList) {
        StringBuilder macStr = new StringBuilder();
        StringBuilder factoryStr = new StringBuilder();
        // Only selected items are sent. MAC and factory are appended in the same order, so the nth
        // entry of each comma list belongs to the same device.
        for (UserDeviceItemData itemData : selDataList) {
            if (itemData.isSelect()) {
                DeviceData data = itemData.getDeviceData();
                String deviceMac = data.getDeviceMAC();
                String factory = data.getFactory();
                macStr.append(deviceMac);
                macStr.append(",");
                factoryStr.append(factory);
                factoryStr.append(",");
            }
        }
        // Drops the trailing comma, so MACs "A1" and "B2" become "A1,B2". At least one item must
        // be selected, because an empty builder makes substring(0, -1) throw.
        String mac = macStr.toString().substring(0, macStr.length() - 1);
        String factory = factoryStr.toString().substring(0, factoryStr.length() - 1);
        Map<String, String> params = new HashMap<>(16);
        params.put("mac", mac);
        params.put("factory", factory);
        MyHttp.getInstance().unBindDevice(params, new MyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    BaseModel baseModel = Util.fromJsonArray(data, Object.class);
                    if (baseModel.getCode() == 200) {
                        // The view receives the whole list that was passed in, including
                        // unselected items.
                        mView.deleteSucc(selDataList);
                    } else {
                        onError("删除失败");
                    }
                } catch (Exception e) {
                    // Parse errors count as failures, and both failure paths only call
                    // deleteFailed; the error text is not shown.
                    onError("删除失败");
                }
            }

            @Override
            public void onError(String error) {
                mView.deleteFailed();
            }
        });
    }
}
