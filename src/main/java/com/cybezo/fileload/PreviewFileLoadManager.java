/*
 * Loads preview files for items on demand. A cached local copy is reported at once; otherwise a
 * background task is queued that asks the server for a representation, polls every two seconds
 * until it is generated, and then downloads it. Each task sits in the tasks map under a name built
 * from its type and the item id, so a repeat request for that name hands its listener to the
 * existing task instead of starting another. Subclasses change how the representation is fetched,
 * where the file lands and the download URL. Tasks leave the map on cancel or in deliverResult.
 */
package com.cybezo.fileload;

import android.content.Context;
import android.os.Bundle;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.task.BaseFileLoadTask;
import com.cybezo.model.DataTypes;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.FileItem;
import com.cybezo.network.ExceptionHandleCallBack;
import com.cybezo.network.NetworkException;
import com.cybezo.network.NetworkException.NetExcep;
import com.cybezo.network.NetworkManager;
import com.cybezo.taskpoll.TaskBuilder;
import com.cybezo.taskpoll.TaskExecuter;
import com.cybezo.utils.SystemHelper;
import com.serverconfig.ServiceConfig;

import java.io.File;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PreviewFileLoadManager {

    private static PreviewFileLoadManager instance;

    Context context;

    /**
     * The first call keeps the application context rather than the caller's, so the singleton
     * holds no short-lived context, and it creates the task executor with a size of 5. Later calls
     * ignore their argument and return the same instance.
     */
    public static PreviewFileLoadManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreviewFileLoadManager();
            instance.context = context.getApplicationContext();
            instance.taskExecuter = TaskBuilder.createTaskExecuter(5);
        }
        return instance;
    }

    /**
     * Keys follow four patterns: preview_item_<id>, preview_item_review_<id>,
     * preview_fileversion_<id> and thumb_preview_item_<index>_<id>. The casts on lookup depend on
     * each pattern belonging to one task class. Tasks remove their own entries in cancel and
     * deliverResult while callers add and look up entries.
     */
    public ConcurrentHashMap<String, BaseFileLoadTask> tasks = new ConcurrentHashMap<String, BaseFileLoadTask>();
    private TaskExecuter taskExecuter;

    /**
     * Iterates the live key set while each cancel removes its own entry, which the
     * ConcurrentHashMap iterator tolerates without a ConcurrentModificationException. Only keys
     * with the thumbnail prefix are touched, so full previews, reviews and file versions keep
     * running.
     */
    public void cancelThumbTasks() {
        Set<String> keys = tasks.keySet();
        for (String key : keys) {
            if (key.startsWith("thumb_preview_item_")) {
                ThumbFilePreviewLoadTask task = (ThumbFilePreviewLoadTask) tasks.get(key);
                task.cancel();
            }
        }
    }
    /**
     * The cache check uses the preview cache directory and a file name built with the 2048 flag
     * false, which is exactly where ThumbFilePreviewLoadTask saves its download, so a finished
     * thumbnail is reported synchronously next time. The kind is passed through unchanged, unlike
     * the other load methods, which map image to image_1024.
     */
    public void loadThumb(int index, final FileItem item, Representation_Kind kind, OnPreviewDownloadUpdateListener listener) {
        String localPath = CybezoFileCache.getPreviewCacheDir() + File.separator + CybezoFileCache.buildFileName(item.getId(), item.getFile_version_key(), kind, false);

        if (SystemHelper.fileExists(localPath))
            listener.onSuccess(item.getId(), localPath, false);
        else {
            // The index is part of the name, so the same item shown at two positions gets two
            // tasks. For example, index 3 and item 42 give thumb_preview_item_3_42, which
            // cancelThumb must rebuild with the same index.
            String taskName = "thumb_preview_item_" + index + "_" + item.getId();
            // A task already queued or running under this name just receives the new listener,
            // rather than a second task being submitted.
            if (tasks.containsKey(taskName)) {
                ThumbFilePreviewLoadTask existing = (ThumbFilePreviewLoadTask) tasks.get(taskName);
                existing.setListener(listener);
            } else {

                ThumbFilePreviewLoadTask task = new ThumbFilePreviewLoadTask(index, item, kind.name(), listener);
                tasks.put(task.getTaskName(), task);
                taskExecuter.submit(task);
            }
        }
    }

    public void loadFileVersion(DataTypes.FileVersion version, Representation_Kind kind, OnPreviewDownloadUpdateListener listener) {
        // The version is turned into a FileItem so the cache lookup and task name use its item id
        // and file version key. A hit is reported to the listener before touchFile runs on it.
        FileItem item = version.convertItem();
        String localPath = CybezoFileCache.getLocalPath(item.getId(), item.getFile_version_key(), kind);


        if (localPath != null) {
            listener.onSuccess(item.getId(), localPath, false);
            CybezoFileCache.touchFile(localPath);
        } else {
            String taskName = "preview_fileversion_" + item.getId();
            if (tasks.containsKey(taskName)) {
                OriginFilePreviewLoadTask existing = (OriginFilePreviewLoadTask) tasks.get(taskName);
                existing.setListener(listener);
            } else {
                // A plain image request is upgraded to the image_1024 representation, and every
                // other kind is sent to the server by its own name.
                String kindName = kind.equals(Representation_Kind.image) ? Representation_Kind.image_1024.name() : kind.name();
                OriginFilePreviewLoadTask task = new OriginFilePreviewLoadTask(item, version, kindName, listener);
                tasks.put(task.getTaskName(), task);
                taskExecuter.submit(task);
            }
        }

    }

    public void cancelPreview(FileItem item) {
        // Only the plain preview task is found here. Review tasks use another name and are
        // cancelled by cancelReview; file-version tasks have no cancel method in this class.
        String taskName = "preview_item_" + item.getId();
        if (tasks.containsKey(taskName)) {
            FilePreviewLoadTask task = (FilePreviewLoadTask) tasks.get(taskName);
            task.cancel();
        }
    }

    public void cancelThumb(FileItem item, int index) {
        String taskName = "thumb_preview_item_" + index + "_" + item.getId();
        if (tasks.containsKey(taskName)) {
            ThumbFilePreviewLoadTask task = (ThumbFilePreviewLoadTask) tasks.get(taskName);
            task.cancel();
        }
    }

    public void loadReview(FileItem item, long reviewId, Representation_Kind kind, OnPreviewDownloadUpdateListener listener) {
        // Unlike the other loaders, there is no cache check before queueing.
        // ReviewFilePreviewLoadTask.downloadFile looks for an existing file once the
        // representation is generated.
        String taskName = "preview_item_review_" + item.getId();
        if (tasks.containsKey(taskName)) {
            ReviewFilePreviewLoadTask existing = (ReviewFilePreviewLoadTask) tasks.get(taskName);
            existing.setListener(listener);
        } else {
            String kindName = kind.equals(Representation_Kind.image) ? Representation_Kind.image_1024.name() : kind.name();
            ReviewFilePreviewLoadTask task = new ReviewFilePreviewLoadTask(item, reviewId, kindName, listener);
            tasks.put(task.getTaskName(), task);
            taskExecuter.submit(task);
        }
    }


    public void loadPreview(FileItem item, Representation_Kind kind, final OnPreviewDownloadUpdateListener listener) {
        // Three sources are tried in order: a local file, reported as is; a cache file, copied
        // into the image cache directory with the copy reported; and finally the server, through a
        // queued task.
        String cachePath = CybezoFileCache.getCachePath(item.getId(), item.getFile_version_key(), kind);
        String localPath = CybezoFileCache.getLocalPath(item.getId(), item.getFile_version_key(), kind);
        CybezoFileCache.hasCachedPreview(item);
        if (localPath != null) {
            listener.onSuccess(item.getId(), localPath, false);
            CybezoFileCache.touchFile(localPath);
        } else if (cachePath != null) {
            // The copy keeps the cache file's name, so a cachePath ending in foo.pdf becomes
            // <image cache dir>/foo.pdf. A failed copy goes to onError instead of falling back to
            // the network.
            String targetPath = CybezoFileCache.getImageCacheDir() + File.separator + SystemHelper.getFileName(cachePath);
            try {
                SystemHelper.copyFile(cachePath, targetPath);
                listener.onSuccess(item.getId(), targetPath, false);
            } catch (Exception e) {
                listener.onError(item.getId(), e);
            }
        } else {
            // Without a network connection, the caller gets onError straight away with an
            // exception_know_host NetworkException, and no task is queued or reused.
            if (SystemHelper.isNetworkAvailable(context) == false) {
                listener.onError(item.getId(), new NetworkException(NetExcep.exception_know_host));
                return;
            }
            String taskName = "preview_item_" + item.getId();
            if (tasks.containsKey(taskName)) {
                FilePreviewLoadTask existing = (FilePreviewLoadTask) tasks.get(taskName);
                existing.setListener(listener);
            } else {
                String kindName = kind.equals(Representation_Kind.image) ? Representation_Kind.image_1024.name() : kind.name();
                FilePreviewLoadTask task = new FilePreviewLoadTask(item, kindName, listener);
                tasks.put(task.getTaskName(), task);
                taskExecuter.submit(task);
            }
        }
    }

    public void cancelReview(FileItem item) {
        // The cast to FilePreviewLoadTask works because ReviewFilePreviewLoadTask extends it, and
        // its cancel removes the entry through the overridden getTaskName.
        String taskName = "preview_item_review_" + item.getId();
        if (tasks.containsKey(taskName)) {
            FilePreviewLoadTask task = (FilePreviewLoadTask) tasks.get(taskName);
            task.cancel();
        }
    }

    /**
     * Base task: process either uses a local copy or polls the server for the representation named
     * by kind, then downloads it through CybezoItemDownloadTools. finished and failed end the
     * polling loop, and failed is also set from the network error callback. representation holds
     * the last server reply.
     */
    private class FilePreviewLoadTask extends BaseFileLoadTask {
        protected FileItem item;
        protected String kind;
        protected DataTypes.Representation representation;
        protected boolean finished = false;
        protected boolean failed = false;

        public FilePreviewLoadTask(FileItem item, String kind, OnPreviewDownloadUpdateListener listener) {
            super(listener);
            this.item = item;
            this.kind = kind;
        }

        /**
         * A network error is reported to the listener and sets failed inside the callback, whose
         * true return marks it handled. process checks failed before it reads the returned
         * representation.
         */
        protected DataTypes.Representation fetchRepresentation(final long itemId, String fileVersionKey, String kind) {
            DataTypes.Representation representation = null;
            representation = NetworkManager.initInstance(context).getFileRepresentationDefault(itemId, fileVersionKey, kind, new ExceptionHandleCallBack() {

                @Override
                public boolean handleException(NetworkException e) {
                    listener.onError(item.getId(), e);
                    failed = true;
                    return true;
                }
            });

            return representation;
        }

        @Override
        protected Object process(Bundle data) {
            int count = 0;
            // A null kind becomes image_1024 for image items and pdf for the rest. The name must
            // match a Representation_Kind constant, because valueOf below throws
            // IllegalArgumentException otherwise.
            if (kind == null)
                kind = resolveKind();
            // When a usable local copy exists, polling is skipped and handleGenerated runs with
            // representation still null, so getTargetPath falls back to hasCachedPreview for the
            // 2048 flag.
            if (ensureLocalCopy(Representation_Kind.valueOf(kind))) {
                handleGenerated();
            } else {
                // Poll the server until the representation is generated, failed, or the wait limit is exceeded
                while (!finished && !failed && !isRunning()) {
                    // cancel sets the running flag to true, which stops this loop between polls; a
                    // sleep already in progress still completes first.
                    representation = fetchRepresentation(item.getId(), item.getFile_version_key(), kind);
                    if (!failed) {
                        // Both not-in-final-storage and generating_failed end polling with onReady
                        // and no download. generated triggers the download, and any other status
                        // counts as still in progress.
                        if (DataTypes.Repertation_Status.file_not_in_final_storage.name().equals(representation.status) || DataTypes.Repertation_Status.generating_failed.name().equals(representation.status)) {
                            handleNotInStorage();
                            finished = true;
                        } else if (DataTypes.Repertation_Status.generated.name().equals(representation.status)) {
                            handleGenerated();
                            finished = true;
                        } else {
                            // count starts at 0 and rises after each onWait, so waits 0 to 30 are
                            // reported. After 31 sleeps of 2000 ms, about 62 seconds, the next
                            // unfinished status ends the task with repretation_need_long_times.
                            if (count > 30) {
                                listener.onError(item.getId(), new NetworkException(NetworkException.NetExcep.repretation_need_long_times));
                                failed = true;
                            } else {
                                listener.onWait(item.getId(), count++);
                                try {
                                    Thread.sleep(1000 * 2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }

            // deliverResult below does not use this value; it only removes the task from the map.
            return true;
        }


        protected String resolveKind() {
            return CybezoFileCache.isImageItem(item) ? Representation_Kind.image_1024.name() : "pdf";
        }

        /**
         * Each call makes a new CybezoItemDownloadTools, stored in downloadTools so that cancel
         * can stop it, and gives it the listener current at this moment. For item 42, kind
         * image_1024 and key k, the URL is the service URL followed by
         * /file/representation_download/42?kind=image_1024&file_version_key=k.
         */
        protected String downloadFile(String path, String dest) {
            downloadTools = new CybezoItemDownloadTools(context, item.getId(), item.getFile_version_key(), listener);
            String url = ServiceConfig.getServiceUrl() + "/file/representation_download/" + item.getId() + "?kind=" + kind + "&file_version_key=" + item.getFile_version_key();
            downloadTools.download(url, path, dest);
            // Returns the expected path of the file. The download itself is handled by
            // CybezoItemDownloadTools, and completion comes through onSuccess.
            return String.format("%s/%s", path, dest);
        }

        /**
         * Reached for both not-in-storage and failed generation: the listener gets the
         * representation through onReady, and nothing is downloaded.
         */
        protected void handleNotInStorage() {
            listener.onReady(item.getId(), representation);

        }

        @Override
        protected void deliverResult(Object data) {
            // Removing the entry lets a later load request for the same name queue a fresh task
            // instead of reusing this one.
            tasks.remove(getTaskName());
        }

        /**
         * Returns whether a local copy is available. For image_2048, this is hasCachedFile with
         * the flag true. Otherwise an existing cached item counts; failing that, the preview item
         * file is copied into the cache root, giving true on a successful copy and false when
         * there is no preview file or the copy throws.
         */
        protected boolean ensureLocalCopy(Representation_Kind kind) {
            boolean result = true;
            if (kind.equals(Representation_Kind.image_2048))
                result = CybezoFileCache.hasCachedFile(item, true);
            else {
                String cachedItemPath = CybezoFileCache.getCachedItemPath(item);
                if (cachedItemPath == null) {
                    String localFilePath = CybezoFileCache.getPreviewItemPath(item);

                    if (localFilePath != null) {
                        String targetPath = CybezoFileCache.getCacheRoot() + "/" + SystemHelper.getFileName(localFilePath);
                        result = true;
                        try {
                            SystemHelper.copyFile(localFilePath, targetPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                }
            }
            return result;
        }

        /**
         * getCacheDir and getTargetPath are overridden by the thumbnail task, so the same flow
         * saves thumbnails to another directory under another name. The path returned by
         * downloadFile is not used here.
         */
        protected void handleGenerated() {
            listener.onGenerated(item.getId(), representation);
            downloadFile(getCacheDir(), getTargetPath());
        }

        protected String getCacheDir() {
            return CybezoFileCache.getImageCacheDir();
        }

        protected String getTargetPath() {
            // With a server reply, the 2048 flag comes from has_2048. Without one, as in the
            // local-copy branch of process, it comes from hasCachedPreview.
            String targetPath = "";
            if (representation != null)
                targetPath = CybezoFileCache.buildFileName(item.getId(), item.getFile_version_key(), Representation_Kind.valueOf(this.kind),
                        representation.has_2048);
            else {
                targetPath = CybezoFileCache.buildFileName(item.getId(), item.getFile_version_key(), Representation_Kind.valueOf(this.kind),
                        CybezoFileCache.hasCachedPreview(item));
            }
            return targetPath;
        }


        /**
         * Stops polling, stops any download in progress and deletes the item's preview file if one
         * exists. It then removes the entry under getTaskName, so each subclass removes its own
         * key. Setting running to true is what ends the polling loop in process.
         */
        public void cancel() {
            setRunning(true);
            finished = true;
            if (downloadTools != null)
                downloadTools.cancel();
            String filePath = CybezoFileCache.getPreviewItemPath(item);
            if (filePath != null)
                SystemHelper.deletePath(filePath);
            tasks.remove(getTaskName());
        }

        @Override
        protected String getTaskName() {
            return "preview_item_" + item.getId();
        }
    }

    /**
     * Same flow as the base task, but the file goes to the preview cache directory under a name
     * built with the 2048 flag false, the same path loadThumb checks first. index only changes the
     * task name.
     */
    private class ThumbFilePreviewLoadTask extends FilePreviewLoadTask {

        private int index;

        public ThumbFilePreviewLoadTask(int index, FileItem item, String kind, OnPreviewDownloadUpdateListener listener) {
            super(item, kind, listener);
            this.index = index;
        }

        @Override
        protected String getCacheDir() {
            return CybezoFileCache.getPreviewCacheDir();
        }


        @Override
        protected String getTargetPath() {
            return CybezoFileCache.buildFileName(item.getId(), item.getFile_version_key(), Representation_Kind.valueOf(this.kind), false);
        }


        @Override
        protected String getTaskName() {
            return "thumb_preview_item_" + index + "_" + item.getId();
        }

    }

    /**
     * Fetches the representation through the review endpoint using reviewId, keys itself as
     * preview_item_review_<id>, and skips the download when the target file is already present.
     */
    private class ReviewFilePreviewLoadTask extends FilePreviewLoadTask {

        public ReviewFilePreviewLoadTask(FileItem item, long reviewId, String kind, OnPreviewDownloadUpdateListener listener) {
            super(item, kind, listener);
            this.reviewId = reviewId;
        }

        private long reviewId;

        @Override
        protected DataTypes.Representation fetchRepresentation(final long itemId, String fileVersionKey, String kind) {
            DataTypes.Representation representation = null;
            representation = NetworkManager.initInstance(context).getReviewRepresentation(item.getId(), reviewId, item.getFile_version_key(), kind, new ExceptionHandleCallBack() {

                @Override
                public boolean handleException(NetworkException e) {
                    listener.onError(itemId, e);
                    failed = true;
                    return true;
                }
            });

            return representation;
        }

        @Override
        protected String getTaskName() {
            return "preview_item_review_" + item.getId();
        }

        @Override
        protected String downloadFile(String path, String dest) {

            String localPath = String.format("%s/%s", path, dest);
            // An existing file is reported as a success with needToast false and no download. The
            // same path is returned either way.
            if (SystemHelper.fileExists(localPath))
                listener.onSuccess(item.getId(), localPath, false);
            else {
                downloadTools = new CybezoItemDownloadTools(context, item.getId(), item.getFile_version_key(), listener);
                // The URL matches the base task's URL with from_review_id appended.
                String url = ServiceConfig.getServiceUrl() + "/file/representation_download/" + item.getId() + "?kind=" + kind + "&file_version_key=" + item.getFile_version_key() + "&from_review_id=" + reviewId;
                downloadTools.download(url, path, dest);
            }
            return localPath;
        }
    }

    /**
     * Works from a DataTypes.FileVersion: the representation is fetched by version id and file id,
     * and the download URL carries both as query parameters.
     */
    private class OriginFilePreviewLoadTask extends FilePreviewLoadTask {

        public OriginFilePreviewLoadTask(FileItem item, DataTypes.FileVersion fileVersion, String kind, OnPreviewDownloadUpdateListener listener) {
            super(item, kind, listener);
            this.fileVersion = fileVersion;
        }

        protected DataTypes.FileVersion fileVersion;

        @Override
        protected DataTypes.Representation fetchRepresentation(final long itemId, String fileVersionKey, String kind) {
            DataTypes.Representation representation = null;
            representation = NetworkManager.initInstance(context).getFileVersionRepresentation(fileVersion.id, fileVersion.file_id, kind, new ExceptionHandleCallBack() {
                @Override
                public boolean handleException(NetworkException e) {
                    listener.onError(itemId, e);
                    failed = true;
                    return true;
                }
            });

            return representation;
        }

        @Override
        protected String downloadFile(String path, String dest) {
            downloadTools = new CybezoItemDownloadTools(context, item.getId(), item.getFile_version_key(), listener);
            String url = ServiceConfig.getServiceUrl() + "/file/representation_download?file_id=" + fileVersion.file_id + "&file_version_id=" + fileVersion.id + "&file_version_key=" + fileVersion.file_version_key + "&kind=" + kind;
            // The path argument is ignored. The file always goes to the image cache directory, and
            // the returned path reflects that.
            String file_path = CybezoFileCache.getImageCacheDir();
            downloadTools.download(url, file_path, dest);
            return String.format("%s/%s", file_path, dest);
        }

        @Override
        protected String getTaskName() {
            return "preview_fileversion_" + item.getId();
        }
    }
}
