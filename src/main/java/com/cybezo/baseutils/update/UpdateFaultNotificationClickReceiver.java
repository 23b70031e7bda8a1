package com.cybezo.baseutils.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.model.UpdateResponse;

/**
 * A tap on the "download failed" notification starts the download again.
 */
public class UpdateFaultNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        UpdateManager.startUpdateService(context, (UpdateResponse) intent.getSerializableExtra("updateResponse"));
    }
}
