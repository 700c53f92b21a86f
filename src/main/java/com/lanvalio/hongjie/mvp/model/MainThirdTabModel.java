/*
 * Downloads the user's avatar for the third main tab, rounds it, and caches it under the key
 * "bitmap" before telling the presenter it can load the avatar.
 */
package com.lanvalio.hongjie.mvp.model;

import android.graphics.Bitmap;

import com.blankj.utilcode.util.CacheUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.BitmapCallback;
import com.lzy.okgo.model.Response;
import com.lanvalio.hongjie.mvp.contract.MainThirdTabContract;

/**
 * @Description 主页3 model
 */
public class MainThirdTabModel implements MainThirdTabContract.Model {

    private MainThirdTabContract.Presenter mPresenter;

    public MainThirdTabModel(MainThirdTabContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void getAvatar(String url) {
        // The request is tagged with this model instance, so OkGo can cancel it by that tag.
        OkGo.<Bitmap>get(url).tag(this).execute(new BitmapCallback() {
            @Override
            public void onSuccess(Response<Bitmap> response) {
                Bitmap bitmap = response.body();
                // The image is rounded with a border of width 5 and colour 0xff888888, and the
                // rounded copy is what goes into the cache.
                Bitmap bitmapTemp = ImageUtils.toRound(bitmap, 5, 0xff888888);
                CacheUtils.getInstance().put("bitmap", bitmapTemp);
                mPresenter.loadAvatarSucc();
            }

            @Override
            public void onError(Response<Bitmap> response) {
                super.onError(response);
                // Failure calls the same loadAvatarSucc, so the presenter carries on even though
                // this call wrote nothing to the cache.
                mPresenter.loadAvatarSucc();
            }
        });
    }
}
