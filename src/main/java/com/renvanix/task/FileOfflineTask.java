/*
 * Downloads a file's server-generated representation into the local cache so it is kept offline,
 * and reports each state change through DownloadQueueManager. process finishes at once when the
 * file is already on disk. It waits when a download of the same file id is already running.
 * Otherwise it falls through to the inherited polling, which calls onRepresentationReady. That
 * method builds a FileOfflineTools with a listener and then calls startDownload, which either
 * copies an existing cached preview or starts a network download. The copy path and the listener's
 * onFinished end in finishDownload, which records the item in LibraryService and the transmission
 * list.
 */
package com.renvanix.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.CybezoOkHttpClient;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.serverconfig.ServiceConfig;
import com.renvanix.download.DownloadQueueManager;
import com.renvanix.download.FileOfflineTools;
import com.renvanix.download.OnDownloadUpdateListener;

import java.io.FileNotFoundException;

public class FileOfflineTask extends FileRepertationTask {

    public LocalItem getItem() {
        return item;
    }

    public FileOfflineTask(Context context, LocalItem item) {
        super(context, item);
    }

    @Override
    protected Object process(Bundle bundle) {
        // Path set, file present and no other download of this file id running: the item is
        // already complete, so it is recorded without any network call.
        if (item.getPath() != null
                && SystemHelper.fileExists(item.getPath())
                && !DownloadQueueManager.isInProgress(item.getFile_id())) {
            finishDownload();
            return "result_ok";
        } else {
            // No download of this id in progress: mark the item generating and let the inherited
            // polling request the representation, which leads to onRepresentationReady and the
            // download.
            if (!DownloadQueueManager.isInProgress(item.getFile_id())) {
                item.setState(DataTypes.Transport_State.generating.name());
                DownloadQueueManager.update(context, item);
                return super.process(bundle);
            } else {
                // Another download of the same file id is running: check once a second until it
                // ends or the running flag is set by cancel, then judge the outcome by the cached
                // preview.
                while (DownloadQueueManager.isInProgress(item.getFile_id())
                        && !isRunning()) {
                    if (item == null) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt marks the item faulted but does not leave the loop, so
                        // waiting continues while the other download runs.
                        e.printStackTrace();
                        item.setState(DataTypes.Transport_State.download_fault
                                .name());
                        DownloadQueueManager.update(context, item);
                    }
                }
                // The other download's result is looked up as a cached preview for this id and
                // version key. Its presence decides success or fault, and finishDownload is not
                // called on this path.
                String path2048 = CybezoFileCache.getCachedPreviewPath(
                        item.getFile_id(), item.getFile_version_key(),
                        CybezoFileCache.isDocumentType(
                                item.getPreview_category(),
                                item.getExtension_category()));
                if (SystemHelper.fileExists(path2048)) {
                    item.setState(DataTypes.Transport_State.download_success
                            .name());
                    item.setPath(path2048);
                    DownloadQueueManager.update(context, item);
                } else {
                    item.setState(DataTypes.Transport_State.download_fault
                            .name());
                    DownloadQueueManager.update(context, item);
                }
                return "result_ok";
            }
        }
    }

    /**
     * Reads representation.has_2048 in the network branch, so it must run after the inherited
     * process has set representation.
     */
    @Override
    protected void startDownload() {
        try {
            // The kind query parameter is the value resolveKind produced and process stored with
            // item.setKind.
            String url = ServiceConfig.getServiceUrl()
                    + "/file/representation_download/"
                    + item.getFile_id() + "?kind=" + item.getKind()
                    + "&file_version_key=" + item.getFile_version_key();
            String path2048 = CybezoFileCache.getCachedPreviewPath(
                    item.getFile_id(), item.getFile_version_key(),
                    CybezoFileCache.isDocumentType(item.getPreview_category(),
                            item.getExtension_category()));
            // A cached preview is reused by copying it into the cache root, unless OkHttp reports
            // a call to this exact URL as already executed. The item path then names the copy
            // before finishDownload records it.
            if (path2048 != null && !CybezoOkHttpClient.isCallExecuted(url)) {
                String path = CybezoFileCache.getCacheRoot() + "/"
                        + SystemHelper.getFileName(path2048);
                item.setPath(path);
                SystemHelper.copyFile(path2048, path);
                finishDownload();
            } else {
                // The item path is set to the expected destination before the download starts,
                // because onFinished checks that path rather than the one it receives.
                String fileName = CybezoFileCache
                        .buildFileName(item.getFile_id(),
                                item.getFile_version_key(), DataTypes.Representation_Kind.valueOf(item.getKind()), representation.has_2048);
                String destFullPath = String.format("%s/%s",
                        CybezoFileCache.getCacheRoot(), fileName);
                item.setPath(destFullPath);
                AppDebug.debug("FileOfflineTask", " =======================>>>>>>>> mDownloadTools download "+item);
                // downloadTool must already exist; onRepresentationReady creates it just before
                // calling this method.
                downloadTool.download(url, CybezoFileCache.getCacheRoot(),
                        fileName);
            }
        } catch (Exception e) {
            // Any failure, including an unknown kind rejected by Representation_Kind.valueOf,
            // marks a fault, publishes it and logs the exception.
            item.setState(DataTypes.Transport_State.download_fault.name());
            DownloadQueueManager.update(context, item);
            DownloadQueueManager.logError(context, item, e);
        }
    }

    /**
     * No result is delivered; progress and outcome go through DownloadQueueManager instead.
     */
    @Override
    protected void deliverResult(Object result) {
    }

    @Override
    protected void onRepresentationReady(
            DataTypes.Representation representation) {
        // The generated state is published before the download tool is built and the download
        // begins.
        item.setState(DataTypes.Transport_State.generated.name());
        DownloadQueueManager.update(context, item);
        downloadTool = new FileOfflineTools(context,
                item.getFile_version_key(), item.getFile_id(), new OnDownloadUpdateListener() {
            @Override
            public void onCanceled() {
                // A cancelled download deletes the offline record and cached preview, then drops
                // the item from the queue.
                cleanup();
                DownloadQueueManager.removeItem(item);
            }

            @Override
            public void onProgress(long total, long currentCount) {
                // Every progress callback publishes the byte counts, with no throttling.
                item.setState(DataTypes.Transport_State.downloading.name());
                item.total = total;
                item.currentCount = currentCount;
                DownloadQueueManager.update(context, item);
            }

            @Override
            public void onFailed(Exception e) {
                // Cleanup runs first, then the fault is reported along with whether LibraryService
                // lists the file as offline at that moment.
                cleanup();
                item.setState(DataTypes.Transport_State.download_fault.name());
                DownloadQueueManager.notifyStateChanged(context, item,
                        LibraryService.getInstance(context).isOffline(item.getFile_id()));
            }

            @Override
            public void onFinished(String path, boolean cached) {
                // Finishes when the file at the path set in startDownload exists, otherwise fails;
                // the path passed to this callback is not used.
                if (SystemHelper.fileExists(item.getPath())) {
                    finishDownload();
                } else {
                    onFailed(new FileNotFoundException(item.getPath()));
                }
            }

        });
        startDownload();
    }

    @Override
    protected void onError(Exception e) {
        // The inherited polling calls this on errors and timeouts; it publishes the fault but,
        // unlike the listener's onFailed, does no cleanup.
        item.setState(DataTypes.Transport_State.download_fault.name());
        DownloadQueueManager.notifyStateChanged(context, item,
                LibraryService.getInstance(context).isOffline(item.getFile_id()));
    }

    /**
     * Synchronized so concurrent calls on the same task run one at a time. An item the library
     * already holds offline is saved in place, while a new one is added, and that choice is also
     * passed to notifyStateChanged.
     */
    protected synchronized void finishDownload() {
        item.setState(DataTypes.Transport_State.download_success.name());
        boolean isOldItem = LibraryService.getInstance(context).isOffline(
                item.getFile_id());
        if (isOldItem) {
            LibraryService.getInstance(context).saveOfflineItem(item);
        } else {
            LibraryService.getInstance(context).addOfflineItem(item);
        }
        // The timestamp is set after the library save and before the item joins the transmission
        // list.
        item.setModified_at(LocalItem.getCurrentTimeSap());

        LibraryService.getInstance(context).addToTransmissionList(item);
        DownloadQueueManager.notifyStateChanged(context, item, isOldItem);
    }

    @Override
    public void run() {
        // Lowers the worker thread to background priority before the inherited run executes the
        // task.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }

}
