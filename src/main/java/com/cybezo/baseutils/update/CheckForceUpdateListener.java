package com.cybezo.baseutils.update;

/**
 * Told when UpdateManager.checkForceUpdate has registered the device without the server asking
 * for two-step verification.
 */
public interface CheckForceUpdateListener {
    void onCheckPassed();
}
