/*
 * Stand-in for the QQ open SDK's Util: the log tag its report thread (Util$1) uses.
 */
package com.tencent.open.utils;

public class Util {
    public static final String a_3 = "openSDK_Util";
}
