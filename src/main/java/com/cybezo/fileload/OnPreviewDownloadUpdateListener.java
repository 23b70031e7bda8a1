/*
 * Callbacks through which preview loading reports on one item, always keyed by its item id: start,
 * server readiness, generation, polling waits, byte progress, failure and the final local path.
 */
package com.cybezo.fileload;

import com.cybezo.model.DataTypes.Representation;

public interface OnPreviewDownloadUpdateListener {
    public void onStart(long itemId);

    public void onReady(long itemId, Representation representation);

    public void onProgress(long itemId, long progress, long total);

    public void onError(long itemId, Exception exception);

    public void onSuccess(long itemId, String path, boolean needToast);

    public void onGenerated(long itemId, Representation representation);

    public void onWait(long itemId, int times);
}
