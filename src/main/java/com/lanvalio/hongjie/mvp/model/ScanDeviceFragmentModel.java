/*
 * Checks whether a scanned BLE device is bound and unbinds it, reporting results to the presenter.
 * Both methods turn the device MAC into a colon-free key, e.g. AA:BB:CC:DD:EE:FF becomes
 * AABBCCDDEEFF, and send it with the factory value from Util.getDeviceFactory. checkDeviceIsBind
 * first consults the local GreenDao store and only asks the server when that lookup returns false.
 * unBindDevice always goes to the server.
 */
package com.lanvalio.hongjie.mvp.model;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.ScanDeviceFragmentContract;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class ScanDeviceFragmentModel implements ScanDeviceFragmentContract.Model {

    private ScanDeviceFragmentContract.Presenter mPresenter;

    public ScanDeviceFragmentModel(ScanDeviceFragmentContract.Presenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    /**
     * 检测设备是否绑定
     */
    @Override
    public void checkDeviceIsBind(final BleDevice device) {
        String userName = GreenDaoManager.getInstance().loadUserName();
        String mac = device.getMac().replace(":", "");
        /* 本地已有这条数据时不再请求 */
        if (GreenDaoManager.getInstance().checkDeviceIsBind(mac)) {
            /* 未绑定 */
            mPresenter.bindingState(false, device);
        } else {
            // The remote check sends username, the stripped MAC and the factory value.
            String factory = Util.getDeviceFactory(device);
            Map<String, String> params = new HashMap<>(16);
            params.put("username", userName);
            params.put("mac", mac);
            params.put("factory", factory);
            MyHttp.getInstance().deviceIsBind(params, new MyHttpCallback() {
                @Override
                public void onSuccess(String resultJson) {
                    // Parsing is not wrapped in try. A non-200 code or a transport error makes no
                    // presenter call, so no bindingState arrives for that device.
                    BaseModel baseModel = Util.fromJsonObject(resultJson, Integer.class);
                    if (baseModel.getCode() == 200) {
                        int result = (int) baseModel.getData();
                        // A data value of 2 reports the device as bound; every other value, such
                        // as 0 or 1, reports it unbound.
                        if (result == 2) {
                            /* 已绑定 */
                            mPresenter.bindingState(true, device);
                        } else {
                            /* 未绑定 */
                            mPresenter.bindingState(false, device);
                        }
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * 取消绑定
     */
    public void unBindDevice(final BleDevice device) {
        GreenDaoManager.getInstance().loadUserName();
        String mac = device.getMac().replace(":", "");
        String factory = Util.getDeviceFactory(device);

        // Unlike the bind check, the unbind request carries only mac and factory, with no
        // username.
        Map<String, String> params = new HashMap<>(16);
        params.put("mac", mac);
        params.put("factory", factory);
        MyHttp.getInstance().unBindDevice(params, new MyHttpCallback() {
                    @Override
                    public void onSuccess(String resultJson) {
                        try {
                            // Parsed as an array because only the code is checked afterwards. A
                            // non-200 code and a parse exception are both routed to onError with
                            // the same fixed message.
                            BaseModel baseModel = Util.fromJsonArray(resultJson, Object.class);
                            if (baseModel.getCode() == 200) {
                                // Hands back the same device object that was passed to
                                // unBindDevice.
                                mPresenter.unbindSuccess(device);
                            } else {
                                onError("删除失败");
                            }
                        } catch (Exception e) {
                            onError("删除失败");
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                }
        );
    }
}
