/*
 * Stand-in for the Getui push SDK's PushManager. The push service is not here, so starting it
 * does nothing and no client id ever arrives.
 */
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }
}
