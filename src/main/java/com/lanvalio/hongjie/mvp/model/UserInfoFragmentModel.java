/*
 * Updates the user's profile on the server and mirrors the result into the local GreenDao user
 * record. On code 200, changeUserInfo copies the returned LoginBean into the stored UserData
 * through saveSql before telling the presenter. uploadUserPhoto stores the returned avatar URL,
 * and updateBitmap then downloads that image, rounds it and caches it under "bitmap". It then
 * posts ChangeUserPhotoEvent. Both requests stop early without a network connection, and failures
 * go to mPresenter.updateFailed.
 */
package com.lanvalio.hongjie.mvp.model;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lanvalio.hongjie.R;
import com.lanvalio.hongjie.bean.LoginBean;
import com.lanvalio.hongjie.callback.MyHttpCallback;
import com.lanvalio.hongjie.conf.GreenDaoManager;
import com.lanvalio.hongjie.db.UserData;
import com.lanvalio.hongjie.event.ChangeUserPhotoEvent;
import com.lanvalio.hongjie.mvp.contract.UserInfoFragmentContract;
import com.lanvalio.hongjie.mvp.presenter.UserInfoFragmentPresenter;
import com.lanvalio.hongjie.utils.MyHttp;
import com.lanvalio.hongjie.utils.Util;

import java.io.File;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInfoFragmentModel implements UserInfoFragmentContract.Model {

    private UserInfoFragmentContract.Presenter mPresenter;

    /**
     * Takes the concrete presenter but stores it as the contract type, which is all the callbacks
     * use.
     */
    public UserInfoFragmentModel(UserInfoFragmentPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void changeUserInfo(Map<String, String> params) {

        // Checking connectivity first fails fast with the check_network text instead of the
        // server_failed text a transport error would give.
        if (!NetworkUtils.isConnected()) {
            mPresenter.updateFailed(Util.getText(R.string.check_network));
            return;
        }

        // params is passed through as given; this class adds no keys to it.
        MyHttp.getInstance().updateUserInfo(params, new MyHttpCallback() {

            @Override
            public void onSuccess(String resultJson) {
                try {
                    BaseModel baseModel = Util.fromJsonObject(resultJson, LoginBean.class);
                    if (baseModel.getCode() == 200) {
                        LoginBean loginBean = (LoginBean) baseModel.getData();
                        // The database is updated before updateSuccess, so anything reading the
                        // local user record on success sees the new values.
                        saveSql(loginBean);
                        mPresenter.updateSuccess();
                    } else {
                        String message = baseModel.getMessage();
                        mPresenter.updateFailed(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mPresenter.updateFailed(Util.getText(R.string.data_analysis_failed));
                }

            }

            @Override
            public void onError(String error) {
                mPresenter.updateFailed(Util.getText(R.string.server_failed));
            }
        });
    }

    private void saveSql(LoginBean loginBean) {
        // Overwrites only the six profile fields of the stored user record; every other column
        // keeps its value. The record is written back with updateUserData, not inserted.
        UserData userData = GreenDaoManager.getInstance().loadUserData();
        userData.setBirth(loginBean.getBirth());
        userData.setEmotion(loginBean.getEmotion());
        userData.setNickName(loginBean.getNickname());
        userData.setHeight(loginBean.getHeight());
        userData.setWeight(loginBean.getWeight());
        userData.setAvatar(loginBean.getAvatar());
        GreenDaoManager.getInstance().updateUserData(userData);
    }

    @Override
    public void uploadUserPhoto(File file) {

        if (!NetworkUtils.isConnected()) {
            mPresenter.updateFailed(Util.getText(R.string.check_network));
            return;
        }

        // The current top activity is handed to MyHttp together with the file.
        MyHttp.getInstance().uploadUserPhoto(ActivityUtils.getTopActivity(),
                file, new MyHttpCallback() {
                    @Override
                    public void onSuccess(String resultJson) {
                        // Parsing is not guarded; a non-200 code reports the server's message.
                        BaseModel baseModel = Util.fromJsonObject(resultJson, String.class);
                        if (baseModel.getCode() == 200) {
                            /* 上传成功 */
                            String url = (String) baseModel.getData();
                            // The URL is saved before the image is fetched, so the stored avatar
                            // changes even if the download in updateBitmap never succeeds.
                            UserData userData = GreenDaoManager.getInstance().loadUserData();
                            userData.setAvatar(url);
                            GreenDaoManager.getInstance().updateUserData(userData);
                            // This success path makes no presenter call; the new photo is
                            // announced only through the ChangeUserPhotoEvent posted after the
                            // download.
                            updateBitmap(url);
                        } else {
                            mPresenter.updateFailed(baseModel.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        mPresenter.updateFailed(Util.getText(R.string.server_failed));
                    }
                });
    }

    private void updateBitmap(String url) {
        // Tagged with this model instance so the request can be cancelled through OkGo by tag.
        GetRequest request = OkGo.<Bitmap>get(url).tag(this);
        request.execute(
                new BitmapCallback() {
                    @Override
                    public void onSuccess(Response<Bitmap> response) {
                        // Only a successful download reaches this point, so on a failed fetch the
                        // cache and event are left untouched.
                        Bitmap bitmap = ImageUtils.toRound(response.body(), 10, -1);
                        // Each upload overwrites the previous entry under the shared cache key
                        // "bitmap".
                        CacheUtils.getInstance().put("bitmap", bitmap);
                        EventBus.getDefault().post(new ChangeUserPhotoEvent());
                    }
                }
        );
    }

}
