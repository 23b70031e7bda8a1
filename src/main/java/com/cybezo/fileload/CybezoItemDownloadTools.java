/*
 * Wraps a DownloadFileTool for one item and relays its events to an
 * OnPreviewDownloadUpdateListener with the item id attached. The constructor builds the tool from
 * the file version key and a bridging callback. download starts a transfer, cancel stops it, and
 * setListener redirects any events that arrive afterwards.
 */
package com.cybezo.fileload;

import android.content.Context;

import com.renvanix.download.DownloadFileTool;
import com.renvanix.download.OnDownloadUpdateListener;

public class CybezoItemDownloadTools {
    public CybezoItemDownloadTools(Context context, long itemId, String fileVersionKey, OnPreviewDownloadUpdateListener listener) {
        this.itemId = itemId;
        // Forwards download events to the current listener field, which may be replaced via setListener
        OnDownloadUpdateListener t = new OnDownloadUpdateListener() {

            @Override
            public void onCanceled() {
                CybezoItemDownloadTools.this.listener.onStart(itemId);
            }

            @Override
            public void onProgress(long current, long total) {
                CybezoItemDownloadTools.this.listener.onProgress(itemId, current, total);
            }

            @Override
            public void onFinished(String path, boolean e) {
                // The finish flag from DownloadFileTool is passed on as the needToast argument of
                // onSuccess.
                CybezoItemDownloadTools.this.listener.onSuccess(itemId, path, e);
            }

            @Override
            public void onFailed(Exception e) {
                CybezoItemDownloadTools.this.listener.onError(itemId, e);
            }

        };
        downloadTool = new DownloadFileTool(context, fileVersionKey, t);
        // The field is set after the tool is built, and the callback reads it only when an event
        // fires, so the listener in place at that moment receives the event.
        this.listener = listener;
    }


    protected DownloadFileTool downloadTool = null;
    protected OnPreviewDownloadUpdateListener listener;
    protected long itemId;

    public void cancel() {
        if (downloadTool != null)
            downloadTool.cancel();
    }

    public void setListener(OnPreviewDownloadUpdateListener listener) {
        this.listener = listener;
    }

    public void download(String url, String localPath, String fileName) {
        downloadTool.download(url, localPath, fileName);
    }
}
