/*
 * Registers the device on its own thread. When a listener was given and the registration did not
 * interrupt the thread, it reports the check as passed. The two-argument constructor only
 * registers when a push client id exists, and it reports nothing.
 */
package com.cybezo.baseutils.update;

import android.text.TextUtils;

import com.cybezo.CybezoApplication;
import com.cybezo.framework.BaseActivity;
import com.cybezo.network.NetworkManager;

/**
 * Registers the push client id as the device token. The server answers a user who must open
 * two-step verification with an error, which RegistClientIdExceptionHandler turns into the prompt.
 */
class RegistClientID extends Thread {
    final UpdateManager manager;
    final BaseActivity activity;
    // true: register even without a push client id, to learn whether two-step is required
    private final boolean checkTwoStep;
    private final CheckForceUpdateListener listener;

    RegistClientID(UpdateManager manager, BaseActivity activity) {
        // Plain registration: no two-step check and no listener.
        this(manager, activity, false, null);
    }

    RegistClientID(UpdateManager manager, BaseActivity activity, boolean checkTwoStep, CheckForceUpdateListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.checkTwoStep = checkTwoStep;
        this.listener = listener;
    }

    @Override
    public void run() {
        String clientId = CybezoApplication.getPushClientId();
        // Without the two-step check, an empty client id means nothing is sent and the listener is
        // not called.
        if (!checkTwoStep && TextUtils.isEmpty(clientId)) {
            return;
        }
        // With checkTwoStep, the id is sent even when it is empty, so the server can answer
        // whether two-step is required.
        NetworkManager.initInstance(activity).registerDevice(activity, clientId, new RegistClientIdExceptionHandler(this));
        // The exception handler interrupts this thread when the server asks for two-step.
        if (listener != null && !isInterrupted()) {
            listener.onCheckPassed();
        }
    }
}
