/*
 * Shared flow for tasks that fetch a server-generated representation of a file and then download
 * it. process picks a kind, then either builds a success representation from the local preview
 * cache or polls the server once a second until the representation is generated, fails or times
 * out. On success it calls onRepresentationReady, which in FileOfflineTask and FileSavetoPhoto
 * creates downloadTool and calls startDownload. On failure it calls onError. cancel sets the
 * finished and running flags that the polling loop checks, so either one stops it.
 */
package com.renvanix.task;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.LocalItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkManager;
import com.cybezo.orm.LibraryService;
import com.cybezo.utils.SystemHelper;
import com.renvanix.download.DownloadFileTool;
import com.renvanix.download.DownloadQueueManager;

public abstract class FileRepertationTask extends BaseTransportTask {
    /**
     * Upper bound on poll rounds; with one-second sleeps, 360 rounds is about six minutes.
     */
    protected static int maxPolls = 6 * 60;//total 6 min
    protected LocalItem item;
    /**
     * Latest server answer, overwritten by requestRepresentation each round. It stays null until
     * the first answer or a cache hit.
     */
    protected DataTypes.Representation representation = null;
    /**
     * Set when polling should stop: by a final status, a network error, the timeout or cancel.
     */
    protected boolean finished;
    /**
     * Created by the subclass in onRepresentationReady and null before that, which cancel checks.
     */
    protected DownloadFileTool downloadTool;
    protected int pollCount = 0;


    public FileRepertationTask(Context context, LocalItem item) {
        super(context);
        this.item = item;
        // Every new task starts in download_ready, overwriting whatever state the item had.
        this.item.setState(DataTypes.Transport_State.download_ready.name());
    }


    @Override
    protected Object process(Bundle bundle) {
        String kind = resolveKind();
        item.setKind(kind);
        // A cache hit skips polling entirely; the success representation records whether an image
        // preview exists.
        if (isCached()) {
            representation = DataTypes.Representation.newSuccessRepresentation(kind, CybezoFileCache.hasImagePreview(item.getFile_id(), item
                    .getExtension_category(), CybezoFileCache.isImageType(item.getPreview_category(), item.getExtension_category())));
        } else {
            // The loop also ends when the running flag is set, which cancel does.
            while (!finished && !isRunning()) {
                // The check runs before the increment, so pollCount values 0 to 360 pass and the
                // round where it is 361 sets finished. That round still makes one more request,
                // 362 in all, and its status still decides the outcome.
                if (pollCount > maxPolls) {
                    finished = true;
                    pollCount = 0;
                }
                pollCount++;
                item.setState(DataTypes.Repertation_Status.generating.name());
                DownloadQueueManager.update(context, item);
                requestRepresentation(kind);
                // A null answer ends the task at once with a generating_failed placeholder; this
                // branch itself makes no onError call.
                if (representation == null) {
                    representation = new DataTypes.Representation();
                    representation.status = DataTypes.Repertation_Status.generating_failed.name();
                    finished = true;
                    return "result_exception";
                } else if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status) ||
                        DataTypes.Repertation_Status.generating_failed.name().equals(representation.status)) {
                    finished = true;
                } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                    finished = true;
                }
                // The sleep runs even after a final status, so every round, including the last,
                // waits one second. An interrupt reports an error but does not stop the loop by
                // itself.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    onError(e);
                }
            }

            // A local copy is tested and passed on, because requestRepresentation and the network
            // callback write the field.
            DataTypes.Representation tmpRepmn = representation;
            // Only a generated status counts as success. Any other status, including a timeout
            // that is still generating, goes to onError.
            if (finished && tmpRepmn != null && DataTypes.Repertation_Status.generated.name().equals(tmpRepmn.status)) {
                onRepresentationReady(tmpRepmn);
                return "result_ok";
            } else {
                onError(new Exception("know"));
                return "result_exception";
            }
        }
        onRepresentationReady(representation);
        return "result_ok";
    }

    protected abstract void startDownload();

    protected abstract void onRepresentationReady(DataTypes.Representation representation);

    protected abstract void onError(Exception exception);

    /**
     * On a network exception the callback calls onError and sets finished, so the loop exits after
     * this round.
     */
    protected void requestRepresentation(String kind) {
        representation = NetworkManager.initInstance(context).getFileRepresentationDefault(item.getFile_id(), item.getFile_version_key(),
                kind, new ExceptionHandleCallBack() {
                    @Override
                    public boolean handleException(NetworkException e) {
                        onError(e);
                        finished = true;
                        return true;
                    }
                });
    }

    /**
     * Sets the running flag and finished so the polling loops exit, and cancels downloadTool if
     * one has been created.
     */
    public void cancel() {
        setRunning(true);
        finished = true;
        if (downloadTool != null) {
            downloadTool.cancel();
        }
    }

    /**
     * True when a cached preview exists, or when the uncached preview can be copied into the cache
     * root. A failed copy returns false, so the caller polls the server.
     */
    protected boolean isCached() {
        boolean isImageType = CybezoFileCache.isImageType(item.getPreview_category(), item.getExtension_category());
        if (CybezoFileCache.getCachedPreviewPath(item.getFile_id(), item.getFile_version_key(), isImageType) != null) {
            return true;
        }
        String srcPath = CybezoFileCache.getPreviewPath(item.getFile_id(), item.getFile_version_key(), isImageType);
        if (srcPath != null) {
            String destPath = CybezoFileCache.getCacheRoot() + "/" + SystemHelper.getFileName(srcPath);
            try {
                SystemHelper.copyFile(srcPath, destPath);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Image types get the image_1024 representation; anything else is requested as pdf.
     */
    protected String resolveKind() {
        return CybezoFileCache.isImageType(item.getPreview_category(), item.getExtension_category())
                ? "image_1024" : "pdf";
    }

    /**
     * Undoes an offline download: cancels the task, removes the library record by item index and
     * deletes the cached preview. The item must have an index, since longValue is called on it.
     */
    protected void cleanup() {
        cancel();
        LibraryService.getInstance(context).removeOfflineFile(item.getIndex().longValue());
        SystemHelper.deletePath(CybezoFileCache.getCachedPreviewPath(item.getFile_id(), item
                .getFile_version_key(), CybezoFileCache.isImageType(item.getPreview_category(), item.getExtension_category())));
    }
}
