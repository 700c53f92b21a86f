/*
 * Server-side bookkeeping for the H001 control screen. bindDevice registers a BLE device under the
 * current user and, on a 200 reply, mirrors the returned record into the local GreenDao table.
 * uploadMassageTime reports a finished session for whichever device BleUtils currently holds and
 * stores the server's history entry locally. Network errors show a toast instead of reaching the
 * presenter, and non-200 replies are dropped without any message.
 */
package com.lanvalio.hongjie.mvp.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.DeviceListBean;
import com.lanvalio.hongjie.bean.MassageTimeBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.DeviceData;
import com.lanvalio.hongjie.db.MessageTime;
import com.lanvalio.hongjie.mvp.contract.H001ControlContract;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class H001ControlModel implements H001ControlContract.Model {

    private H001ControlContract.Presenter mPresenter;

    public H001ControlModel(H001ControlContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void bindDevice(BleDevice device) {
        String deviceFactory = Util.getDeviceFactory(device);
        Map<String, String> map = new HashMap<>(16);
        map.put("username", GreenDaoManager.getInstance().loadUserName());
        // Colons are stripped before sending, so AA:BB:CC:DD:EE:FF goes up as AABBCCDDEEFF.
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
                    // The local row takes the server-assigned bind id as its key rather than
                    // generating one.
                    bind.setId((long) data.getId());
                    String factory = data.getFactory();
                    // A null or empty factory from the server is replaced by the default nickname
                    // constant, so the stored row never has an empty factory.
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
    public void uploadMassageTime(long startTime, long endTime) {
        BleDevice bleDevice = BleUtils.getInstance().getBleDevice();
        // Without a device held by BleUtils there is no MAC to report, so the upload is skipped
        // without any message.
        if (bleDevice == null) {
            return;
        }
        Map<String, String> map = new HashMap<>(16);
        String username = GreenDaoManager.getInstance().loadUserName();
        map.put("username", username);
        // Times are divided by 1000 with integer truncation, turning milliseconds into whole
        // seconds; for example, 12345 becomes 12.
        map.put("startTime", String.valueOf(startTime / 1000));
        map.put("endTime", String.valueOf(endTime / 1000));
        map.put("mac", bleDevice.getMac().replace(":", ""));
        map.put("factory", Util.getDeviceFactory(bleDevice));
        MyHttp.getInstance().addHistory(map, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                BaseModel model = Util.fromJsonObject(response, MassageTimeBean.class);
                int code = model.getCode();
                if (code == 200) {
                    MassageTimeBean data = (MassageTimeBean) model.getData();
                    MessageTime messageTime = new MessageTime();
                    // The stored history uses the server's id and the times it echoes back, not
                    // the local start and end arguments.
                    messageTime.setId((long) data.getId());
                    messageTime.setCreateTime(data.getCreateTime());
                    messageTime.setStartTime(data.getStartTime());
                    messageTime.setEndTime(data.getEndTime());
                    GreenDaoManager.getInstance().insertMessageTime(messageTime);
                }
            }

            @Override
            public void onError(String error) {
                ToastUtils.showShort("按摩时间上传失败");
            }
        });
    }
}
