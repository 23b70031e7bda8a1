/*
 * Saves a file's image into device storage and notifies the media scanner, reporting the outcome
 * to an optional OnSaveToPictureListener. If a preview is already on disk, process copies it
 * straight to a save path, decrypting it when a version key is present. Otherwise it runs the
 * inherited representation polling. onRepresentationReady then creates a DownloadFileTool, and
 * startDownload fetches the representation into the secondary directory, with onFinished scanning
 * the downloaded file.
 */
package com.renvanix.task;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes;
import com.cybezo.model.item.FileItem;
import com.cybezo.model.item.LocalItem;
import com.cybezo.utils.SystemHelper;
import com.serverconfig.ServiceConfig;
import com.renvanix.download.DownloadFileTool;
import com.renvanix.download.OnDownloadUpdateListener;

import java.io.File;

public class FileSavetoPhoto extends FileRepertationTask {
    /**
     * Optional; every callback checks it for null, so without a listener the outcome is only kept
     * in the item state.
     */
    OnSaveToPictureListener listener;

    public interface OnSaveToPictureListener {
        void onSaved(LocalItem item);

        void onSaveFailed(LocalItem item, Exception e);
    }

    public LocalItem getItem() {
        return item;
    }

    public FileSavetoPhoto(Context context, FileItem item) {
        // The FileItem is wrapped in a new LocalItem, which the base constructor marks
        // download_ready.
        super(context, new LocalItem(item));
    }

    @Override
    protected Object process(Bundle bundle) {
        // true is passed where isCached passes the image-type flag, so the image form of the
        // preview is looked up for any file.
        String path = CybezoFileCache.getPreviewPath(item.getFile_id(), item.getFile_version_key(), true);
        // Both checks lead to the same local save, and either one finding the file avoids any
        // network request.
        if (path != null && new File(path).exists()) {
            saveToAlbum(path, item.getFile_version_key());
            return "result_ok";
        } else if (path != null && SystemHelper.fileExists(path)) {
            saveToAlbum(path, item.getFile_version_key());
            return "result_ok";
        }
        return super.process(bundle);
    }

    @Override
    protected void startDownload() {
        try {
            // The save path is built from the item's name and extension with 0 as the last
            // argument; its file name is reused as the download target.
            String file = SystemHelper.createSavePath(SystemHelper.getBaseName(item.getName()),
                    SystemHelper.getExtension(item.getName()), 0);
            item.setPath(file);
            String url = ServiceConfig.getServiceUrl()
                    + "/file/representation_download/"
                    + item.getFile_id() + "?kind=" + item.getKind() + "&file_version_key=" + item.getFile_version_key();
            // The download goes to the secondary cache directory under that file name, while
            // item.path holds the full save path.
            downloadTool.download(url, CybezoFileCache.getSecondaryDir(),
                    SystemHelper.getFileName(file));
            // download_success is set as soon as download returns without throwing. The listener
            // callbacks then report the real outcome to the listener.
            item.setState(DataTypes.Transport_State.download_success.name());
        } catch (Exception e) {
            item.setState(DataTypes.Transport_State.download_fault.name());
            if (listener != null) {
                listener.onSaveFailed(getItem(), e);
            }
        }
    }

    @Override
    protected void onRepresentationReady(DataTypes.Representation representation) {
        // downloadTool is assigned before startDownload, which uses it.
        downloadTool = new DownloadFileTool(context, new OnDownloadUpdateListener() {
            @Override
            public void onCanceled() {
                // A cancelled download is cleaned up and marked as a fault here; success is
                // reported only through onFinished.
                cleanup();
                item.setState(DataTypes.Transport_State.download_fault.name());
            }

            @Override
            public void onProgress(long total, long currentCount) {
                // Only the state changes here; the byte counts are not stored.
                item.setState(DataTypes.Transport_State.downloading.name());
            }

            @Override
            public void onFailed(Exception e) {
                // Cleanup runs first, then onError marks the fault and tells the listener.
                cleanup();
                onError(e);
            }

            @Override
            public void onFinished(String path, boolean cached) {
                try {
                    // Scans the path the tool reports. A scan failure is reported as a failed save
                    // and onSaved is skipped.
                    SystemHelper.notifyMediaScan(context, path);
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onSaveFailed(getItem(), e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onSaved(getItem());
                }
            }
        });
        startDownload();
    }

    public void setListener(OnSaveToPictureListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onError(Exception exception) {
        item.setState(DataTypes.Transport_State.download_fault.name());
        if (listener != null) {
            listener.onSaveFailed(getItem(), exception);
        }
    }

    @Override
    protected void deliverResult(Object result) {

    }

    /**
     * Writes to a new save path: with a version key the cached file is decrypted as it is copied,
     * and without one it is copied as is. The media scan makes the new file visible, and any
     * exception in copying or scanning becomes onSaveFailed.
     */
    public void saveToAlbum(String path, String version_key) {
        try {
            String file = SystemHelper.createSavePath(SystemHelper.getBaseName(item.getName()),
                    SystemHelper.getExtension(item.getName()), 0);
            if (version_key != null) {
                CybezoFileCache.decryptCopy(context, path, file, version_key);
            } else {
                CybezoFileCache.copyFile(context, path, file);
            }
            SystemHelper.notifyMediaScan(context, file);
            if (listener != null) {
                listener.onSaved(getItem());
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onSaveFailed(getItem(), e);
            }
        }
    }
}
