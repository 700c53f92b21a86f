package com.lanvalio.hongjie.mvp.ui.fragments;

import com.lanvalio.hongjie.base.BaseMainFragment;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoImpl;
import org.devio.takephoto.model.TResult;

/**
 * A screen that picks or takes photos: it holds the TakePhoto instance, whose results come back
 * to takeSuccess, takeFail and takeCancel.
 */
public abstract class MyTakePhotoFragment extends BaseMainFragment implements TakePhoto.TakeResultListener {

    private TakePhoto takePhoto;

    public TakePhoto getTakePhoto() {
        // Created on first use, then the same instance; this fragment is both its host and its
        // result listener.
        if (takePhoto == null) {
            takePhoto = new TakePhotoImpl(this, this);
        }
        return takePhoto;
    }

    /**
     * Empty defaults; subclasses override the outcomes they handle.
     */
    @Override
    public void takeSuccess(TResult result) {
    }

    @Override
    public void takeFail(TResult result, String msg) {
    }

    @Override
    public void takeCancel() {
    }
}
