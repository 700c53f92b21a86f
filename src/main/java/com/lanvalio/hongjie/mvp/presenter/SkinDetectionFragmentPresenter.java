/*
 * Requests skin readings from the connected BLE device, decodes the reply packets and uploads each
 * reading. The fragment calls loadBleData to send the request and passes reply bytes to
 * resolveSkinData. A reading packet is shown on the fragment and sent to the server. On a
 * successful reply, the record the server returns is stored in the local GreenDao database and the
 * fragment is told to reload its saved data.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.clj.fastble.data.BleDevice;
import com.lanvalio.hongjie.bean.SkinDataBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.mvp.contract.SkinDetectionFragmentContract;
import com.lanvalio.hongjie.mvp.model.BaseModel;
import com.lanvalio.hongjie.mvp.model.SkinData;
import com.lanvalio.hongjie.mvp.ui.fragments.SkinDetectionFragment;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class SkinDetectionFragmentPresenter implements SkinDetectionFragmentContract.Presenter {

    private SkinDetectionFragment mSkinDetectionFragment;

    public SkinDetectionFragmentPresenter(SkinDetectionFragment skinDetectionFragment) {
        this.mSkinDetectionFragment = skinDetectionFragment;
    }

    /**
     * 加载检测皮肤相关蓝牙数据
     */
    public void loadBleData() {
        MassageCommand instance = MassageCommand.getInstance();
        // The shared MassageCommand instance is rebuilt and its buffer is written to the device
        // straight away.
        instance.buildCommandByType(101, (byte) 0x07);
        BleUtils.getInstance().writeDevice(instance.getData());
    }

    /**
     * 解析皮肤检测相关数据
     */
    public void resolveSkinData(byte[] data) {
        // The first byte picks the packet kind; kinds other than 0xCE and 0xCA are ignored.
        byte type = data[0];
        switch (type) {
            case (byte) 0xCE:
                // A 0xCE packet needs at least five bytes, with wetness at index 2 and oil at
                // index 4. The bytes are signed, so when widened to int for the upload, a byte
                // such as 0xC8 arrives as -56.
                byte wetData = data[2];
                byte oilData = data[4];
                mSkinDetectionFragment.setWetAndOilData(wetData, oilData);
                uploadSkinData(wetData, oilData);
                break;
            case (byte) 0xCA:
                mSkinDetectionFragment.showAlertDialog();
                break;
        }
    }

    /**
     * 上传皮肤数据到服务器,并保存在本地
     */
    public void uploadSkinData(int wet, int oil) {
        // Uses the device BleUtils currently holds; its MAC and factory identify the reading on
        // the server.
        BleDevice bleDevice = BleUtils.getInstance().getBleDevice();
        Map<String, String> params = new HashMap<>(16);
        params.put("username", GreenDaoManager.getInstance().loadUserName());
        params.put("water", String.valueOf(wet));
        params.put("oil", String.valueOf(oil));
        // Colons are stripped from the MAC, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF".
        params.put("mac", bleDevice.getMac().replace(":", ""));
        params.put("factory", Util.getDeviceFactory(bleDevice));
        MyHttp.getInstance().addWetAndOilData(params, new MyHttpCallback() {
            @Override
            public void onSuccess(String data) {
                BaseModel<SkinDataBean> baseModel = Util.fromJsonObject(data, SkinDataBean
                        .class);
                // Only code 200 saves anything; other codes and network errors leave the database
                // and fragment untouched. The local row takes its id and time from the server
                // reply.
                if (baseModel.getCode() == 200) {
                    SkinDataBean bean = baseModel.getData();
                    SkinData skinData = new SkinData();
                    skinData.setId(bean.getId());
                    skinData.setTime(bean.getTime());
                    skinData.setUsername(bean.getUsername());
                    skinData.setWet((int) bean.getWater());
                    skinData.setOil((int) bean.getOil());
                    //保存在本地数据
                    GreenDaoManager.getInstance().insertSkinData(skinData);
                    //延时加载保存的皮肤数据
                    mSkinDetectionFragment.initDelayData();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
