/*
 * Stand-in for the WeChat open SDK's SendMessageToWX.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req {
        /**
         * Transaction id.
         */
        public String a;
        public WXMediaMessage b;
        /**
         * Scene: 0 is a chat.
         */
        public int c;
    }
}
