package com.lorsalia.sdk.net.retrofit.util;

import com.lorsalia.sdk.net.retrofit.constant.Body;
import com.lorsalia.sdk.net.retrofit.constant.Code;

import io.reactivex.functions.Consumer;

/**
 * Splits a parsed reply by its code: Code.SUCCESS goes to onSuccess, any other code to onFailure
 * with the server's message. Transport errors do not come here; they go to the error Consumer
 * passed next to this one.
 */
public abstract class ConsumerWrapper<T extends Body> implements Consumer<T> {

    @Override
    public void accept(T body) throws Exception {
        if (body.getCode() == Code.SUCCESS) {
            onSuccess(body);
        } else {
            onFailure(body.getCode(), body.getMessage());
        }
    }

    public abstract void onSuccess(T response);

    public abstract void onFailure(int errCode, String errMessage);
}
