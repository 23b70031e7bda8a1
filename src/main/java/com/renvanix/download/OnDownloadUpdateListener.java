package com.renvanix.download;

/**
 * Outcome of one DownloadFileTool download: progress as (total, current) bytes, then exactly one of
 * finished (downloaded is false when the file was already there), failed or canceled.
 */
public interface OnDownloadUpdateListener {
    /**
     * Called before the one final callback; current counts the bytes received so far.
     */
    void onProgress(long total, long current);

    void onFinished(String path, boolean downloaded);

    void onFailed(Exception e);

    void onCanceled();
}
