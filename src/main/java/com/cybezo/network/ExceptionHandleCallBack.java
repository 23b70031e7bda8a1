package com.cybezo.network;

/**
 * Receives the NetworkException of a failed NetworkManager call; true means it was handled.
 */
public interface ExceptionHandleCallBack {
    /**
     * Return false to leave the failure to other handling.
     */
    boolean handleException(NetworkException exception);
}
