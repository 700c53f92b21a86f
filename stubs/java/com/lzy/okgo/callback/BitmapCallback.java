// Stand-in for OkGo (com.lzy.okgo): decodes the response body into a Bitmap; an undecodable body is an error.
package com.lzy.okgo.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lzy.okgo.model.Response;

public abstract class BitmapCallback implements Callback<Bitmap> {

    @Override
    public Bitmap convertResponse(okhttp3.Response response) throws Throwable {
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IllegalStateException("response is not an image: " + response.request().url());
        }
        return bitmap;
    }

    @Override
    public void onError(Response<Bitmap> response) {
    }
}
