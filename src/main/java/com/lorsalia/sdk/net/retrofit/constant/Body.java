package com.lorsalia.sdk.net.retrofit.constant;

/**
 * The envelope of every seal server reply: {"code":0,"message":"...","result":{...}}. A code of
 * Code.SUCCESS means the call worked and result holds its data; any other code comes with a
 * message to show the user.
 */
public class Body<T> {

    private int code;
    private String message;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
