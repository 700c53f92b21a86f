// Stand-in for OkGo (com.lzy.okgo): a GET request run by OkHttp; the callback gets the converted body, or an
// error for a failed call, a non-2xx status or a body that does not convert; on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class GetRequest<T> {
    private final Request.Builder mBuilder;

    public GetRequest(String url) {
        mBuilder = new Request.Builder().url(url).get();
    }

    public GetRequest<T> tag(Object tag) {
        mBuilder.tag(tag);
        return this;
    }

    /**
     * Only onSuccess or onError is called; OkGo's callbacks also get onStart before the request
     * and onFinish after the result, which this stub never calls.
     */
    public void execute(final Callback<T> callback) {
        OkGo.getInstance().getOkHttpClient().newCall(mBuilder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<T>(null, -1, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + call.request().url());
                    }
                    result = new Response<>(callback.convertResponse(response), response.code(), null);
                } catch (Throwable t) {
                    result = new Response<>(null, response.code(), t);
                } finally {
                    response.close();
                }
                deliver(callback, result);
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccessful()) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
