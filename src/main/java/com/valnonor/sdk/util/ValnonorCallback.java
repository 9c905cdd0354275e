package com.valnonor.sdk.util;

/**
 * Answer of an asynchronous platform call, delivered on the main thread.
 */
public interface ValnonorCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}
