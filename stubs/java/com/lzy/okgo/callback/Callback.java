// Stand-in for OkGo (com.lzy.okgo): turns the HTTP response into T and receives the result on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public interface Callback<T> {
    /** Runs on the network thread. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
