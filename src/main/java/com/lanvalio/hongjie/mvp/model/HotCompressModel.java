/*
 * Server calls for the hot-compress screen. bindDevice follows the same flow as on the H001
 * screen: it sends the username, the colon-free MAC and the factory, then on a 200 reply stores
 * the returned device locally, defaulting an empty factory. Network errors show a toast.
 * uploadHotCompressTime posts one session with its settings, and both of its callbacks are empty,
 * so neither the presenter nor the user hears about the result.
 */
package com.lanvalio.hongjie.mvp.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.DeviceListBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.DeviceData;
import com.lanvalio.hongjie.mvp.contract.HotCompressContract;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class HotCompressModel implements HotCompressContract.Model {

    private HotCompressContract.Presenter mPresenter;

    public HotCompressModel(HotCompressContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void bindDevice(BleDevice device) {
        String deviceFactory = Util.getDeviceFactory(device);
        Map<String, String> map = new HashMap<>(16);
        map.put("username", GreenDaoManager.getInstance().loadUserName());
        map.put("mac", device.getMac().replace(":", ""));
        map.put("factory", deviceFactory);
        MyHttp.getInstance().bindDevice(map, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                BaseModel model = Util.fromJsonObject(response, DeviceListBean.class);
                int code = model.getCode();
                if (code == 200) {
                    DeviceListBean data = (DeviceListBean) model.getData();
                    DeviceData bind = new DeviceData();
                    // The local key is the server-assigned bind id.
                    bind.setId((long) data.getId());
                    String factory = data.getFactory();
                    // A null or empty factory falls back to the default nickname constant before
                    // the row is inserted.
                    if (TextUtils.isEmpty(factory)) {
                        factory = Constant.DisplayName.DEFAULT_NICKNAME;
                    }
                    bind.setFactory(factory);
                    bind.setDeviceMAC(data.getMac());
                    bind.setNickName(data.getNickname());
                    bind.setStatus(data.getStatus());
                    GreenDaoManager.getInstance().insertBindDevice(bind);
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort(R.string.server_failed);
            }
        });
    }

    @Override
    public void uploadHotCompressTime(BleDevice device, long startTime,
                                      long endTime, long heatingTime, long heatingTemp, long gear) {
        String deviceFactory = Util.getDeviceFactory(device);
        Map<String, String> map = new HashMap<>(16);
        map.put("username", GreenDaoManager.getInstance().loadUserName());
        map.put("mac", device.getMac().replace(":", ""));
        map.put("factory", deviceFactory);
        // Start and end are sent in seconds (integer division, so 12345 becomes 12). Heating time,
        // temperature and gear are sent unscaled, in whatever units the caller passed.
        map.put("start_time", String.valueOf(startTime / 1000));
        map.put("end_time", String.valueOf(endTime / 1000));
        map.put("heating_time", String.valueOf(heatingTime));
        map.put("heating_temp", String.valueOf(heatingTemp));
        map.put("gear", String.valueOf(gear));
        // Fire-and-forget: the reply and any error are ignored.
        MyHttp.getInstance().uploadHotCompressData(map, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(String error) {

            }
        });
    }
}
