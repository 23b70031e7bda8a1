/*
 * Carries download state changes across the app as broadcast intents and fans them out to
 * registered listeners. broadcast() packs a LocalItem into an intent whose extras depend on the
 * action. onReceive() reads the same extras back and calls the matching
 * OnDownloadStateChangedListener method on every listener in a static list shared by all receiver
 * instances. The receiver must be registered for these actions for onReceive to run, but listeners
 * are added and removed through the static methods, independent of any receiver registration.
 */
package com.renvanix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.item.LocalItem;

import java.util.ArrayList;

public class DownloadProgressListener extends BroadcastReceiver {

    /**
     * All action names share the configured prefix and differ only in the suffix.
     */
    public static final String startAction = CybezoConfiguration.actionPrefix + ".download.start";
    public static final String generatedAction = CybezoConfiguration.actionPrefix + ".download.generated";
    public static final String generatedFaultAction = CybezoConfiguration.actionPrefix + ".download.generatedfault";
    public static final String updateAction = CybezoConfiguration.actionPrefix + ".download.update";
    public static final String successAction = CybezoConfiguration.actionPrefix + ".download.success";
    public static final String cancelAction = CybezoConfiguration.actionPrefix + ".download.cancel";
    public static final String faultAction = CybezoConfiguration.actionPrefix + ".download.fault";
    public static final String updateSuccessAction = CybezoConfiguration.actionPrefix + ".update.success";
    public static final String updateFaultAction = CybezoConfiguration.actionPrefix + ".update.fault";

    /**
     * Static, so every receiver instance dispatches to the same listeners; the list holds strong
     * references until removeListener is called.
     */
    private static ArrayList<OnDownloadStateChangedListener> listeners = new ArrayList<>();

    /**
     * Does nothing for a null context or for an action not matched below. localItem must be
     * non-null for every matched action.
     */
    public static void broadcast(Context context, String action, LocalItem localItem) {
        if (context != null) {
            // These five actions carry only the item's index and file id.
            if (startAction.equals(action) || faultAction.equals(action) || cancelAction.equals(action) || successAction.equals(action) || generatedAction.equals(action)) {
                Intent intent = new Intent(action);
                intent.putExtra("index", localItem.getIndex());
                intent.putExtra("id", localItem.getFile_id());
                context.sendBroadcast(intent);
            } else if (updateAction.equals(action)) {
                Intent intent = new Intent(action);
                intent.putExtra("index", localItem.getIndex());
                intent.putExtra("id", localItem.getFile_id());
                // The progress extras are the item's total and currentCount fields, read back as
                // totalSize and downloaded.
                intent.putExtra("totalSize", localItem.total);
                intent.putExtra("downloaded", localItem.currentCount);
                context.sendBroadcast(intent);
            } else if (updateSuccessAction.equals(action) || updateFaultAction.equals(action)) {
                Intent intent = new Intent(action);
                // The whole item is attached here and read back with getSerializableExtra in
                // onReceive.
                intent.putExtra("LocalContent", localItem);
                context.sendBroadcast(intent);
            }
        }
    }

    public static void addListener(OnDownloadStateChangedListener listener) {
        // Duplicates are ignored, so each listener is called at most once per intent.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(OnDownloadStateChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent data) {
        try {
            String action = data.getAction();
            if (startAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onStart(index, fileId);
                }
            } else if (generatedAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onGenerated(index, fileId);
                }
            } else if (generatedFaultAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    // The intent carries no representation, so listeners get null for rep.
                    listener.onGenerateFault(null, index, fileId);
                }
            } else if (updateAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onUpdate(index, fileId, data.getLongExtra("totalSize", 1), data.getLongExtra("downloaded", 0));
                }
            } else if (DownloadProgressListener.successAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onSuccess(index, fileId);
                }
            } else if (cancelAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onCancel(index, fileId);
                }
            } else if (faultAction.equals(action)) {
                long fileId = data.getLongExtra("id", 0);
                long index = data.getLongExtra("index", -1);
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onFault(index, fileId);
                }
            } else if (updateFaultAction.equals(action)) {
                // A missing extra yields a null item, which is passed on to listeners as is.
                LocalItem localItem = (LocalItem) data.getSerializableExtra("LocalContent");
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onUpdateFault(localItem);
                }
            } else if (updateSuccessAction.equals(action)) {
                LocalItem localItem = (LocalItem) data.getSerializableExtra("LocalContent");
                for (OnDownloadStateChangedListener listener : listeners) {
                    listener.onUpdateSuccess(localItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
