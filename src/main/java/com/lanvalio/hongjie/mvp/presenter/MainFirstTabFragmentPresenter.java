/*
 * Builds the first tab's device list of three fixed cards (H001, H003, H004), marks the connected
 * card with its battery level, and redraws that card when a BLE battery notification brings a new
 * value. It also runs a one-shot AMap location request whose result is uploaded and used to fetch
 * the weather, and it passes update checks through to the model. The model is built with this
 * presenter and calls back into setWeatherInfo and needUpdateApp. updateItem and the notify
 * callback map device names to adapter positions 0, 1 and 2, so loadRecyclerViewData must have
 * filled the adapter first. mCity keeps the city from the last successful fix for the weather
 * display.
 */
package com.lanvalio.hongjie.mvp.presenter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.SPUtils;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.callback.BleDisConnectCallback;
import com.lanvalio.hongjie.callback.BleNotifyCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.entity.MainFirstDeviceItem;
import com.lanvalio.hongjie.mvp.contract.MainFirstTabContract;
import com.lanvalio.hongjie.mvp.model.MainFirstTabFragmentModel;
import com.lanvalio.hongjie.mvp.ui.adapter.MainFirstDeviceAdapter;
import com.lanvalio.hongjie.utils.BleUtils;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MassageCommand;
import com.lanvalio.hongjie.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MainFirstTabFragmentPresenter implements MainFirstTabContract.Presenter  {

    private MainFirstTabContract.View mView;
    private MainFirstTabFragmentModel mModel;
    private String mCity;

    public MainFirstTabFragmentPresenter(MainFirstTabContract.View view){
        this.mView = view;
        mModel = new MainFirstTabFragmentModel(this);
    }

    /**
     * The order of adding fixes the adapter positions: H001 at 0, H003 at 1, H004 at 2. The
     * device-name-to-position mapping in updateItem and in the notify callback relies on this
     * order. Only the H001 card gets an explicit not-connected flag.
     */
    public void loadRecyclerViewData() {
        List<MainFirstDeviceItem> data = new ArrayList<>();
        MainFirstDeviceItem h001Item = new MainFirstDeviceItem(MainFirstDeviceItem.ITEM_1, MainFirstDeviceItem.SPAN_SIZE_20);
        h001Item.setDeviceVersion(Constant.BLE_NAME.H001);
        h001Item.setDeviceDesc(Util.getText(R.string.main_h001_info));
        h001Item.setConnect(false);
        MainFirstDeviceItem h003Item = new MainFirstDeviceItem(MainFirstDeviceItem.ITEM_LEFT, MainFirstDeviceItem.SPAN_SIZE_9);
        h003Item.setDeviceVersion(Constant.BLE_NAME.H003);
        h003Item.setDeviceDesc("智能养护内衣升级");
        MainFirstDeviceItem h004Item = new MainFirstDeviceItem(MainFirstDeviceItem.ITEM_RIGHT, MainFirstDeviceItem.SPAN_SIZE_11);
        h004Item.setDeviceVersion(Constant.BLE_NAME.H004);
        h004Item.setDeviceDesc(Util.getText(R.string.main_h004_info));
        data.add(h001Item);
        data.add(h003Item);
        data.add(h004Item);

        mView.setRecyclerViewData(data);
    }

    @Override
    public void loadUserDevice() {
        GreenDaoManager manager = GreenDaoManager.getInstance();
        // Every stored bound-device record is deleted before the model is asked to load the
        // devices of the stored username.
        manager.deleteAllBindDevice();
        String username = manager.loadUserName();
        mModel.loadUserDevice(username);

    }

    @Override
    public void openNotify() {
        // The disconnect callback registered next has empty bodies, so connection events change
        // nothing on this tab.
        BleUtils.getInstance().openNotify(mBleNotifyCallback);
        BleUtils.getInstance().setBleDisConnectCallback(mBleDisConnectCallback);
    }

    @Override
    public void updateItem() {
        // Reads the level the notify callback cached, defaulting to 0 when nothing has been cached
        // yet.
        byte battery = (byte) CacheUtils.getInstance().getSerializable(Constant.BATTERY, (byte)0);
        String key = SPUtils.getInstance().getString(Constant.CONNECT_DEVICENAME);
        MainFirstDeviceAdapter adapter = mView.getRecyclerAdapter();
        // Starts at 0, so a missing or unrecognised device name updates the H001 card. For
        // example, "H004" maps to 2.
        int position = 0;
        if (Constant.BLE_NAME.H001.equals(key)) {
            position = 0;
        }else if (Constant.BLE_NAME.H003.equals(key)) {
            position = 1;
        }else if (Constant.BLE_NAME.H004.equals(key)) {
            position = 2;
        }
        // Needs at least three items in the adapter, in the order set by loadRecyclerViewData.
        MainFirstDeviceItem item = adapter.getData().get(position);
        item.setConnect(true);
        item.setBattery(battery);
        adapter.notifyItemChanged(position);
    }

    private BleNotifyCallback mBleNotifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifyCallback(byte[] data) {
            // Handles only battery frames: the first byte is the battery header and the level is
            // at index 2, so a frame must hold at least three bytes.
            if (data[0] == MassageCommand.BATTERY_HEAD) {
                byte battery = data[2];
                byte b = (byte) CacheUtils.getInstance().getSerializable(Constant.BATTERY, (byte)0);
                // The card is redrawn only when the level changes from the cached one. If the
                // cache is empty (default 0) and data[2] is 80, both the cache and the card become
                // 80, and a second 80 is skipped. A first reading of 0 is never shown here.
                if (b != battery) {
                    CacheUtils.getInstance().put(Constant.BATTERY, battery);
                    String key = SPUtils.getInstance().getString(Constant.CONNECT_DEVICENAME);
                    MainFirstDeviceAdapter adapter = mView.getRecyclerAdapter();
                    int position = 0;
                    if (Constant.BLE_NAME.H001.equals(key)) {
                        position = 0;
                    }else if (Constant.BLE_NAME.H003.equals(key)) {
                        position = 1;
                    }else if (Constant.BLE_NAME.H004.equals(key)) {
                        position = 2;
                    }
                    MainFirstDeviceItem item = adapter.getData().get(position);
                    item.setConnect(true);
                    item.setBattery(battery);
                    adapter.notifyItemChanged(position);
                }
            }
        }
    };

    private BleDisConnectCallback mBleDisConnectCallback = new BleDisConnectCallback() {
        @Override
        public void onConnectFailure() {

        }

        @Override
        public void onConnectSuccess() {

        }

        @Override
        public void onDisConnected() {

        }
    };

    @Override
    public void closeNotify() {
    }

    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Acts only on a non-null location whose error code is 0. In that case it uploads province and
     * city, then asks for weather by area code. A failed fix does nothing.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0){
                    String province = amapLocation.getProvince();
                    mCity = amapLocation.getCity();
                    String adCode = amapLocation.getAdCode();
                    mModel.uploadLocationInfo(province, mCity);
                    mModel.getWeatherInfo(adCode);
                }
            }
        }
    };

    @Override
    public void getLocationData() {
        // Each call makes a new client. onDestroy releases only the one stored here.
        mLocationClient = new AMapLocationClient(Util.getContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationOption = new AMapLocationClientOption();
        //设置定位场景为签到
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否单次定位
        mLocationOption.setOnceLocation(true);
        //设置是否返回最近3s内精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);

        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置请求超时时间
        mLocationOption.setHttpTimeOut(20000);
        // Disables the SDK's location cache, so the single fix is taken fresh rather than from a
        // cached result.
        mLocationOption.setLocationCacheEnable(false);
        if (mLocationClient != null) {
            //给定位客户端对象设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // Stopping first makes a request that is already running restart with the options just
            // set.
            mLocationClient.stopLocation();
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onDestroy() {
        // The client is null if getLocationData never ran.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    @Override
    public void setWeatherInfo(String weather, String temperature) {
        // mCity is set in the location listener before the weather request goes out, so the city
        // matches the weather's area code.
        mView.setWeatherInfo(mCity, weather, temperature);
    }

    @Override
    public void checkForUpdates() {
        mModel.checkForUpdates();
    }

    @Override
    public void needUpdateApp(int versionCode, String versionName, String desc) {
        mView.showAppUpdateDialog(versionCode, versionName, desc);
    }
}
