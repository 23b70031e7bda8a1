package com.cybezo.baseutils.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cybezo.CybezoRedirector;
import com.cybezo.model.UpdateResponse;

/**
 * Shows the new version dialog on the main thread: messages 0 and 1 offer the update, message 2
 * (the version is too low) forces it.
 */
class UpdateManagerHandler extends Handler {
    final UpdateManager manager;

    UpdateManagerHandler(UpdateManager manager) {
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        UpdateResponse response = (UpdateResponse) msg.obj;
        if (msg.what == 2) {
            CybezoRedirector.showNewVersionDialogCancelable(manager.context, response, false);
        } else {
            CybezoRedirector.showNewVersionDialog(manager.context, response);
        }
    }
}
