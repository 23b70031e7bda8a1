/*
 * Stand-in for the WeChat open SDK's WXAPIFactory. The api it makes finds no WeChat on the
 * device: registering and sending fail.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean a() {
                return false;
            }

            @Override
            public boolean a(SendMessageToWX.Req req) {
                return false;
            }
        };
    }
}
