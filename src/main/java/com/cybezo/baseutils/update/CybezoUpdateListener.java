package com.cybezo.baseutils.update;

import com.cybezo.model.UpdateResponse;

/**
 * Hears the result of a version check; statusCode 0 means a newer version exists, 1 none or a
 * failed check.
 */
public interface CybezoUpdateListener {
    void onUpdateResult(int statusCode, UpdateResponse response);
}
