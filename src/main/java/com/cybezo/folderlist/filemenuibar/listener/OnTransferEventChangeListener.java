package com.cybezo.folderlist.filemenuibar.listener;

/**
 * Reports the start, completion and failure of a transfer for an item.
 */
public interface OnTransferEventChangeListener<T> {
    void onTransferStarted(T t);

    void onTransferCompleted(T t);

    void onTransferFailed(T t);
}
