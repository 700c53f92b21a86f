package com.lanvalio.hongjie.mvp.model;

/**
 * The server's response envelope {"code": .., "message": .., "data": ..}; code 200 is success.
 */
public class BaseModel<T> {

    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Read data only after getCode() returns 200.
     */
    public T getData() {
        return data;
    }
}
