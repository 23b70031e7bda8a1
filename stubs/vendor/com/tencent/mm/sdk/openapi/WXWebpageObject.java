/*
 * Stand-in for the WeChat open SDK's web page message object.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    /**
     * The page URL.
     */
    public String a;
}
