package com.cybezo.network;

/**
 * The failure type AjaxCallBack hands on.
 */
public interface INetworkException {
}
