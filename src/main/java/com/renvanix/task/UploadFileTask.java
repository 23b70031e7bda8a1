/*
 * Uploads a local file into its parent folder and records the server's reply in the library,
 * reporting states through UploadQueueManager. process builds an UploadFileTools with a throttled
 * progress listener. It then asks NetworkManager for a pre-upload URL, uploads the file and parses
 * the JSON reply into a JSONItem, returning only after uploadFileWithName returns. cancel sets the
 * running flag that process checks after a null upload result. The error and success handlers
 * update the item under a lock on the item.
 */
package com.renvanix.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.JSONItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.AppDebug;
import com.renvanix.upload.UploadFileTools;
import com.renvanix.upload.UploadQueueManager;

public class UploadFileTask extends BaseTransportTask {

    protected LocalItem item;
    protected UploadFileTools uploadTool;

    public UploadFileTask(Context context, LocalItem item) {
        super(context);
        this.item = item;
    }

    @Override
    protected Object process(Bundle bundle) {
        // upload_ready is published before any network call, so the queue shows the item even if
        // the pre-upload request fails.
        item.setState(DataTypes.Transport_State.upload_ready.name());
        UploadQueueManager.updateItemState(context, item);
        uploadTool = new UploadFileTools(new UploadFileTools.OnUploadUpdateListener() {
            @Override
            public void onUploadCanceled() {
                // Cancellation removes the item from the queue without setting a fault.
                UploadQueueManager.removeItem(item);
            }

            @Override
            public void onUploadUpdate(long total, long currentCount) {
                // Publishes only on every sixth callback: callbacks 1 to 5 are only counted, and
                // the 6th writes the state and resets the counter to 0.
                progressCounter++;
                if (progressCounter >= 6) {
                    item.setState(DataTypes.Transport_State.uploading.name());
                    item.total = total;
                    // currentCount only grows, so a smaller value reported later never moves
                    // progress backwards.
                    if (currentCount > item.currentCount) {
                        item.currentCount = currentCount;
                    }
                    UploadQueueManager.updateItemState(context, item);
                    progressCounter = 0;
                }
            }

            @Override
            public void onUploadFailed(Exception exception) {
                onUploadError(exception);
            }
        });
        try {
            DataTypes.PreUploadResponse preupload = NetworkManager.initInstance(context).getPreUploadInfo(item.getParent_folder_id(), -1,
                    new ExceptionHandleCallBack() {
                        @Override
                        public boolean handleException(NetworkException e) {
                            // A network error marks the item faulted with no exception detail, and
                            // false is returned to NetworkManager.
                            onUploadError(null);
                            return false;
                        }
                    });
            // A missing response or an empty upload_url is a failure; the target folder is
            // appended as the folder_id query parameter.
            if (preupload != null && !TextUtils.isEmpty(preupload.upload_url)) {
                String url = preupload.upload_url +
                        "?folder_id=" + item.getParent_folder_id();
                String result = uploadTool.uploadFileWithName(url,
                        item.getName(), item.getPath(), "file");
                if (result != null) {
                    JSONItem jsonItem = JSON.parseObject(result, JSONItem.class);
                    AppDebug.debug("UploadFileTask", "===================>>>>>>>>>>>>>>> UPLOAD TASK JSON " + result);
                    // The reply's parent folder is overwritten with the local one before saving,
                    // and the item is linked to the converted file before it is marked uploaded.
                    jsonItem.parent_folder_id = item.getParent_folder_id();
                    LibraryService.getInstance(context).saveJsonItem(jsonItem);
                    item.setFileItem(jsonItem.convertToFile());
                    markUploaded();
                    return "result_ok";
                } else if (!isRunning()) {
                    onUploadError(null);
                }

            } else
                onUploadError(null);

        } catch (Exception e) {
            onUploadError(e);
        }
        // Every path except a parsed upload result ends here, including cancellation.
        return "result_exception";
    }

    /**
     * Counts progress callbacks since the last published update; it is reset to 0 at 6.
     */
    protected int progressCounter = 0;

    public void cancel() {
        setRunning(true);
        // uploadTool exists only once process has created it.
        UploadFileTools tool = uploadTool;
        if (tool != null)
            tool.cancelUpload();
    }

    /**
     * Synchronized on the task and on the item, so error handling does not interleave with
     * markUploaded. A null exception only marks the fault, while a non-null one is also passed to
     * handleUploadException.
     */
    protected synchronized void onUploadError(Exception exception) {
        AppDebug.error(UploadFileTask.class.getSimpleName(), "==============================>>>>>>>>"
                + " update item onUploadFault index " + item.getIndex(), null);
        synchronized (item) {
            item.setState(DataTypes.Transport_State.upload_fault.name());
            UploadQueueManager.updateItemState(context, item);
            if (exception != null)
                UploadQueueManager.handleUploadException(context, item, exception);
        }
    }

    @Override
    protected void deliverResult(Object result) {

    }

    protected void markUploaded() {
        // Marks success, adds the item to the transmission list and publishes it, all under the
        // item lock.
        synchronized (item) {
            item.setState(DataTypes.Transport_State.upload_success.name());
            LibraryService.getInstance(context).addToTransmissionList(item);
            UploadQueueManager.updateItemState(context, item);
        }
    }

    public LocalItem getItem() {
        return item;
    }

    @Override
    public void run() {
        // Lowers the worker thread to background priority before the inherited run executes the
        // task.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        super.run();
    }
}
