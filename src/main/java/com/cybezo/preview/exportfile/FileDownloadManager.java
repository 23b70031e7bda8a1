/*
 * Keeps one shared registry of downloads, each identified by a caller-chosen key that indexes both
 * a DownloadTask and the caller's DownloadListener. download creates or reuses the task and hands
 * it to a task executor, and the task's listener reports back through the notify methods. Failure,
 * success and cancel notifications each call remove, so a key counts as downloading only until its
 * first such event.
 */
package com.cybezo.preview.exportfile;

import android.content.Context;

import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskExecuter;

import java.util.HashMap;

public class FileDownloadManager {
    private static FileDownloadManager instance = new FileDownloadManager();

    private HashMap<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
    private HashMap<String, DownloadListener> downloadListeners = new HashMap<String, DownloadListener>();

    public interface DownloadListener {
        void onProgress(long total, long current);

        void onFailed(Exception e);

        void onCompleted(String path);

        void onCanceled();
    }

    public static FileDownloadManager getInstance() {
        return instance;
    }

    private TaskExecuter taskExecuter = TaskBuilder.createTaskExecuter(5);

    final void notifyProgress(String key, long readed, long total) {
        DownloadListener downloadListener = downloadListeners.get(key);
        if (downloadListener != null) {
            downloadListener.onProgress(readed, total);
        }
    }

    void notifyFailure(String key, Exception e) {
        DownloadListener downloadListener = downloadListeners.get(key);
        if (downloadListener != null) {
            downloadListener.onFailed(e);
        }
        // Removing only after the callback lets the listener still be found here, and it frees the
        // key so a later download call builds a fresh task.
        remove(key);
    }

    void notifySuccess(String key, String filePath) {
        DownloadListener downloadListener = downloadListeners.get(key);
        if (downloadListener != null) {
            downloadListener.onCompleted(filePath);
        }
        remove(key);

    }

    final void notifyComplete(String key) {
        DownloadListener downloadListener = downloadListeners.get(key);
        if (downloadListener != null) {
            downloadListener.onCanceled();
        }
        remove(key);

    }

    public synchronized void download(Context mContext, String key, String fileUrl, String filePo, DownloadListener downloadListener) {
        DownloadTask downloadTask = downloadTasks.get(key);
        // A second call with the same key while the task is registered reuses that task but
        // replaces its listener, so only the newest caller gets events; the task is submitted
        // again on every call.
        if (downloadTask == null) {
            downloadTask = new DownloadTask(this, mContext, key, fileUrl, filePo);
            downloadTasks.put(key, downloadTask);
        }

        downloadListeners.put(key, downloadListener);

        taskExecuter.submit(downloadTask);
    }

    public boolean isDownloading(String key) {
        return downloadTasks.containsKey(key);
    }

    public synchronized void cancel(String key) {
        DownloadTask downloadTask = downloadTasks.get(key);
        // A task whose download field is still null is skipped, but the HTTP call with this key is
        // cancelled either way; the map entries stay until a notify method removes them.
        if (downloadTask != null && downloadTask.download != null) {
            downloadTask.download.cancel();
        }
        CybezoOkHttpClient.cancelCall(key);
    }

    public synchronized void remove(String key) {
        if (downloadTasks.containsKey(key)) {
            downloadTasks.remove(key);
        }
        if (downloadListeners.containsKey(key)) {
            downloadListeners.remove(key);
        }
        CybezoOkHttpClient.cancelCall(key);
    }

}
