package com.cybezo.folderlist.filemenuibar.listener;

/**
 * Asks to cancel a transfer, retry a failed upload or resume a failed download of an item.
 */
public interface OnTransferEventChangeListener<T> {
    void onCancelRequested(T t);

    void onRetryRequested(T t);

    void onResumeRequested(T t);
}
