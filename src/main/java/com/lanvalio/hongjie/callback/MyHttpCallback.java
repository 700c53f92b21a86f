/*
 * Returns a request's outcome to the caller as a result string or an error string.
 */
package com.lanvalio.hongjie.callback;

public interface MyHttpCallback {
    void onSuccess(String result);
    void onError(String error);
}
