// Stand-in for OkGo (com.lzy.okgo): the result of a request, its converted body or the failure.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T mBody;
    private final int mCode;
    private final Throwable mException;

    public Response(T body, int code, Throwable exception) {
        mBody = body;
        mCode = code;
        mException = exception;
    }

    public T body() {
        return mBody;
    }

    /** The HTTP status, or -1 when no response came. */
    public int code() {
        return mCode;
    }

    public Throwable getException() {
        return mException;
    }

    public boolean isSuccessful() {
        return mException == null;
    }
}
