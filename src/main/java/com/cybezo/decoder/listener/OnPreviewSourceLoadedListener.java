package com.cybezo.decoder.listener;

/**
 * Gets only the flag, with no reason for a failure.
 */
public interface OnPreviewSourceLoadedListener {
    /**
     * success is false when the source could not be opened or the password was not given.
     */
    void onLoadFinished(boolean success);
}
