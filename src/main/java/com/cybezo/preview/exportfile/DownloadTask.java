package com.cybezo.preview.exportfile;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.taskpoll.BaseProcessable;
import com.renvanix.download.DownloadFileTool;

/**
 * One original-file download for FileDownloadManager: the key is the download URL (the tag its
 * call is cancelled by), saved as dir/fileName; events go back to the manager under the key.
 */
class DownloadTask extends BaseProcessable {
    final FileDownloadManager manager;
    final String key;
    private final Context context;
    private final String dir;
    private final String fileName;
    DownloadFileTool download;

    DownloadTask(FileDownloadManager manager, Context context, String key, String dir, String fileName) {
        this.manager = manager;
        this.context = context;
        this.key = key;
        this.dir = dir;
        this.fileName = fileName;
    }

    @Override
    protected Object process(Bundle bundle) {
        // A new tool is made for each run and kept in download while the transfer runs.
        download = new DownloadFileTool(context, new DownloadTaskListener(this, manager, key));
        // key is both the URL to fetch and the name events are reported under.
        download.download(key, dir, fileName);
        // Results reach the manager through the listener; the return value is always null.
        return null;
    }
}
