/*
 * Download tool that also holds a file id and an offline flag; a cancel request takes effect only
 * while offline is true, which it is by default.
 */
package com.renvanix.download;

import android.content.Context;

public class FileOfflineTools  extends DownloadFileTool {
    protected boolean offline = true;
    protected long fileId;

    public FileOfflineTools(Context context, String password, long fileid, OnDownloadUpdateListener listener) {
        super(context, password, listener);
        this.fileId = fileid;
    }

    @Override
    protected boolean isCancelled() {
        return offline && cancelled;
    }

}
