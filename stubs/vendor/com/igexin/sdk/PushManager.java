/*
 * Stand-in for the Getui push SDK's PushManager. The push service is not here: initialising it
 * hands the app its client id, made from the device, as the SDK's broadcast (action 10002) to the
 * receiver the manifest registers for "com.igexin.sdk.action." + the PUSH_APPID meta-data. It is
 * delivered before initialize returns; no push message ever arrives.
 */
package com.igexin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String appId = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("PUSH_APPID");
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "/" + Build.FINGERPRINT
                    + "/" + context.getPackageName();
            byte[] digest = MessageDigest.getInstance("MD5").digest(device.getBytes(StandardCharsets.UTF_8));
            Intent intent = new Intent("com.igexin.sdk.action." + appId).setPackage(context.getPackageName())
                    .putExtra("action", 10002).putExtra("clientid", String.format("%032x", new BigInteger(1, digest)));
            // Receivers are built and called directly on the caller's thread, not sent a broadcast
            // as the Getui SDK does.
            for (ResolveInfo receiver : pm.queryBroadcastReceivers(intent, 0)) {
                ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, intent);
            }
        } catch (Exception e) {
            Log.w("PushManager", "no client id handed on", e);
        }
    }
}
