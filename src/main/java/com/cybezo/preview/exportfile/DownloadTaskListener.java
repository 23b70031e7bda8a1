/*
 * Bridges callbacks from the download library to FileDownloadManager. Each progress, failure,
 * finish or cancel event of one task becomes the matching notify call for that task's key. That
 * call then reaches the caller's DownloadListener and, for final events, drops the task's entries.
 */
package com.cybezo.preview.exportfile;

import com.cybezo.utils.SystemHelper;
import com.renvanix.download.OnDownloadUpdateListener;

import java.io.FileNotFoundException;

class DownloadTaskListener implements OnDownloadUpdateListener {

    final DownloadTask task;
    final FileDownloadManager manager;
    final String key;

    DownloadTaskListener(DownloadTask task, FileDownloadManager manager, String key) {
        this.task = task;
        this.manager = manager;
        this.key = key;
    }

    @Override
    public void onCanceled() {
        task.manager.notifyComplete(task.key);
    }

    @Override
    public void onProgress(long readed, long total) {
        task.manager.notifyProgress(task.key, readed, total);
    }

    @Override
    public void onFailed(Exception e) {
        task.manager.notifyFailure(task.key, e);
    }


    @Override
    public void onFinished(String filePath, boolean isTemp) {
        // A success whose file is missing is reported as a failure, so the listener and the task
        // entry are released.
        if (SystemHelper.fileExists(filePath)) {
            task.manager.notifySuccess(key, filePath);
        } else {
            task.manager.notifyFailure(key, new FileNotFoundException(filePath));
        }
    }
}
