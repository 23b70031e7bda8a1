/*
 * Turns a failed call into onFailure, passing the NetworkException as both the throwable and the
 * failure type.
 */
package com.cybezo.network;

/**
 * A result callback; a network failure reaches onFailure.
 */
public abstract class AjaxCallBack<T> implements ExceptionHandleCallBack {

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable t, INetworkException networkException);

    @Override
    public boolean handleException(NetworkException exception) {
        onFailure(exception, exception);
        // False tells the caller the failure was not handled here.
        return false;
    }
}
