/*
 * Stand-in for the WeChat open SDK's IWXAPI. WeChat is not installed here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    /**
     * Whether WeChat is installed.
     */
    boolean a();

    /**
     * Sends the request to WeChat; false when it could not be sent.
     */
    boolean a(SendMessageToWX.Req req);
}
