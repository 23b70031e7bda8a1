/*
 * Carries upload events through Android broadcasts between the code that drives uploads and the
 * observers that show them. sendUploadBroadcast packs an item's fields into an intent, and the
 * extras depend on the action. onReceive, running in whichever registered instance gets the
 * intent, unpacks those extras and calls each listener in a static list. Because the list is
 * static, listeners added through addListener are shared by all receiver instances and stay until
 * removed. Action names are built from one configured prefix so sender and receiver agree.
 */
package com.renvanix.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;

public class UploadProgressListener extends BroadcastReceiver {

    public static final String actionStart = CybezoConfiguration.actionPrefix + ".upload.start";
    public static final String actionUpdate = CybezoConfiguration.actionPrefix + ".upload.update";
    public static final String actionSuccess = CybezoConfiguration.actionPrefix + ".upload.success";
    public static final String actionCancel = CybezoConfiguration.actionPrefix + ".upload.cancel";
    public static final String actionFault = CybezoConfiguration.actionPrefix + ".upload.fault";
    /**
     * Shared by every receiver instance; addListener skips a listener that is already present.
     */
    private static ArrayList<OnUploadStateChangedListener> listeners = new ArrayList<OnUploadStateChangedListener>();

    public static void sendUploadBroadcast(Context context, String action, LocalItem item) {
        if (context == null)
            return;

        // Start, cancel and fault carry only the index and path; item must be non-null for any
        // recognized action, and an unrecognized action sends nothing.
        if (actionStart.equals(action) || actionCancel.equals(action) || actionFault.equals(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("idnex", item.getIndex());
            intent.putExtra("path", item.getPath());
            context.sendBroadcast(intent);
        } else if (actionUpdate.equals(action)) {
            Intent intent = new Intent(action);
            intent.putExtra("path", item.getPath());
            intent.putExtra("idnex", item.getIndex());
            // Progress goes out as raw byte counts from the item's total and currentCount fields,
            // not as a percentage.
            intent.putExtra("totalSize", item.total);
            intent.putExtra("uploaded", item.currentCount);
            context.sendBroadcast(intent);
        } else if (actionSuccess.equals(action)) {
            Intent intent = new Intent(action);
            // Success sends the whole item, which onReceive reads back with getSerializableExtra.
            intent.putExtra("LocalContentItem", item);
            context.sendBroadcast(intent);
        }
    }

    public static void addListener(OnUploadStateChangedListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public static void removeListener(OnUploadStateChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Missing extras default to index 1, total 1 and uploaded 0. An exception thrown by any
        // listener ends the loop for this intent, so later listeners miss that event.
        try {
            String action = intent.getAction();
            // An action that matches no branch is ignored.
            if (actionStart.equals(action))
                for (OnUploadStateChangedListener listener : listeners)
                    listener.onStart(intent.getLongExtra("idnex", 1), intent.getStringExtra("path"));
            else if (actionUpdate.equals(action))
                for (OnUploadStateChangedListener listener : listeners)
                    listener.onUpdate(intent.getLongExtra("idnex", 1), intent.getLongExtra("totalSize", 1), intent.getLongExtra("uploaded", 0));
            else if (actionSuccess.equals(action))
                for (OnUploadStateChangedListener listener : listeners)
                    listener.onSuccess((LocalItem) intent.getSerializableExtra("LocalContentItem"));
            else if (actionCancel.equals(action))
                for (OnUploadStateChangedListener listener : listeners)
                    listener.onCancel(intent.getLongExtra("idnex", 1), intent.getStringExtra("path"));
            else if (UploadProgressListener.actionFault.equals(action))
                for (OnUploadStateChangedListener listener : listeners)
                    listener.onFault(intent.getLongExtra("idnex", 1), intent.getStringExtra("path"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
