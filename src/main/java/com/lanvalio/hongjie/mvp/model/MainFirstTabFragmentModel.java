/*
 * Data calls behind the first main tab. loadUserDevice mirrors the user's device list from the
 * server into the local GreenDao table, and getWeatherInfo passes the first live weather entry to
 * the presenter. uploadLocationInfo posts the province and city without waiting for a reply.
 * checkForUpdates compares the server's version number with the installed versionCode and asks the
 * presenter to prompt when the server's number is higher. Error callbacks are empty and parse
 * exceptions are only printed, so these failures reach neither the presenter nor the user.
 */
package com.lanvalio.hongjie.mvp.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanvalio.hongjie.bean.DeviceListBean;
import com.lanvalio.hongjie.bean.VersionBean;
import com.lanvalio.hongjie.bean.WeatherInfoBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.DeviceData;
import com.lanvalio.hongjie.mvp.contract.MainFirstTabContract;
import com.lanvalio.hongjie.utils.Constant;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.util.List;

/**
 * @Description 主页1 model
 */
public class MainFirstTabFragmentModel implements MainFirstTabContract.Model {

    private MainFirstTabContract.Presenter mPresenter;

    public MainFirstTabFragmentModel(MainFirstTabContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void loadUserDevice(String username) {
        MyHttp.getInstance().getDeviceList(username, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                // fromJsonArray is used because data here is a list of device records rather than
                // a single object.
                BaseModel model = Util.fromJsonArray(response, DeviceListBean.class);
                int code = model.getCode();
                if (code == 200) {
                    List<DeviceListBean> data = (List<DeviceListBean>) model.getData();
                    if (data != null) {
                        // Each returned device is inserted with its server id as the key. An empty
                        // list writes nothing, and this loop only inserts, so local rows missing
                        // from the reply are left as they are.
                        for (DeviceListBean bean : data) {
                            DeviceData bind = new DeviceData();
                            bind.setId((long) bean.getId());
                            String factory = bean.getFactory();
                            // A null or empty factory becomes the default nickname constant, the
                            // same rule used when binding.
                            if (TextUtils.isEmpty(factory)) {
                                factory = Constant.DisplayName.DEFAULT_NICKNAME;
                            }
                            bind.setFactory(factory);
                            bind.setDeviceMAC(bean.getMac());
                            bind.setNickName(bean.getNickname());
                            bind.setStatus(bean.getStatus());
                            GreenDaoManager.getInstance().insertBindDevice(bind);
                        }
                    }
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void getWeatherInfo(String location) {
        MyHttp.getInstance().getWeatherInfo(location, new MyHttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Gson gson = new Gson();
                    WeatherInfoBean bean = gson.fromJson(response, WeatherInfoBean.class);
                    // Status 1 is the success value checked here; any other status, or an empty
                    // lives list, leaves the presenter untouched.
                    if (bean.getStatus() == 1) {
                        List<WeatherInfoBean.LivesBean> lives = bean.getLives();
                        if (lives.size() > 0) {
                            // Only the first live entry is used, and its weather text and
                            // temperature are passed through as strings.
                            WeatherInfoBean.LivesBean livesBean = lives.get(0);
                            if (livesBean != null) {
                                String temperature = livesBean.getTemperature();
                                String weather = livesBean.getWeather();
                                mPresenter.setWeatherInfo(weather, temperature);
                            }
                        }
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void uploadLocationInfo(String province, String city) {
        String username = GreenDaoManager.getInstance().loadUserName();
        // No callback is given, so this model never learns whether the upload succeeded.
        MyHttp.getInstance().uploadLocation(username,province,city);
    }

    @Override
    public void checkForUpdates() {
        MyHttp.getInstance().getVersion(mCheckUpdateCallback);
    }

    /**
     * This one callback instance is shared by every checkForUpdates call and reports to
     * mPresenter.
     */
    private MyHttpCallback mCheckUpdateCallback = new MyHttpCallback() {
        @Override
        public void onSuccess(String response) {
            try {
                BaseModel model = Util.fromJsonObject(response, VersionBean.class);
                int code = model.getCode();
                if (code == 200) {
                    VersionBean data = (VersionBean) model.getData();
                    String version_notice = data.getVersion_notice();
                    // version_notice carries the numeric version that is compared against the
                    // installed versionCode. A non-numeric value throws here, and the catch below
                    // ends the check with only a printed stack trace.
                    int versionNum = Integer.parseInt(version_notice);
                    int versionCode = Util.getPackageInfo().versionCode;
                    // Only a strictly higher server number prompts: with versionCode 14 and
                    // versionNum 15 the presenter is asked to update, but with 15 and 15 it is
                    // not.
                    if (versionCode < versionNum) {
                        String version_code = data.getVersion_code();
                        // The display version keeps only the text before the first plus sign, so
                        // 1.2.0+15 becomes 1.2.0; without a plus, the whole string is kept.
                        String[] split = version_code.split("\\+");
                        String updatedetails = data.getUpdatedetails();
                        mPresenter.needUpdateApp(versionNum, split[0], updatedetails);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {

        }
    };
}
