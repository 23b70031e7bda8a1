/*
 * Stand-in for the Tencent stat SDK's DeviceInfo.
 */
package com.tencent.stat;

import android.os.Build;

public class DeviceInfo {
    private final String id;
    private final int userType;

    DeviceInfo(String id, int userType) {
        this.id = id;
        this.userType = userType;
    }

    /**
     * Device id ("ui"), kept on the device.
     */
    public String e() {
        return id;
    }

    /**
     * Device model ("mc").
     */
    public String f() {
        return Build.MODEL;
    }

    /**
     * User type ("ut"): 0 on the first run on this device, 1 later.
     */
    public int g() {
        return userType;
    }
}
