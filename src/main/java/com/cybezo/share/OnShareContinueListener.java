package com.cybezo.share;

/**
 * Called when a share permission check passes, or its prompt is dismissed, so the save can go on.
 */
public interface OnShareContinueListener {
    /**
     * Takes no arguments; the check's outcome is not passed on.
     */
    void onContinue();
}
