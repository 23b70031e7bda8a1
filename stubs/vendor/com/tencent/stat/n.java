/*
 * Stand-in for the Tencent stat SDK's device store (com.tencent.stat.n): the device id is made
 * once and kept in preferences.
 */
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class n {
    private static n instance;
    private DeviceInfo deviceInfo;

    public static synchronized n a(Context context) {
        if (instance == null) {
            instance = new n();
        }
        return instance;
    }

    public synchronized DeviceInfo b(Context context) {
        if (deviceInfo == null) {
            SharedPreferences prefs = context.getSharedPreferences("tencent_stat", Context.MODE_PRIVATE);
            String id = prefs.getString("device_id", null);
            int userType = 1;
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
                userType = 0;
            }
            deviceInfo = new DeviceInfo(id, userType);
        }
        return deviceInfo;
    }
}
