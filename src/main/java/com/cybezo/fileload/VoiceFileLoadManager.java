/*
 * Downloads the ogg voice clips of reviews and review comments into the temp cache dir, running at
 * most one background thread per review id and kind. Each load method first checks the shared
 * loadTasks map. If no task is registered and the file is on disk, the listener is told at once;
 * if a task is running, it just gets the new listener; otherwise a new thread is registered under
 * its key and started. Each thread removes its key when its downloader calls finished, so the next
 * request is served from the cached file.
 */
package com.cybezo.fileload;

import android.content.Context;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.Review;
import com.cybezo.utils.SystemHelper;
import com.serverconfig.ServiceConfig;
import com.renvanix.download.DownloadFileTool;
import com.renvanix.download.OnDownloadUpdateListener;

import java.util.HashMap;

public class VoiceFileLoadManager {

    private static VoiceFileLoadManager instance;

    /**
     * The context passed on the first call is stored as the application context, and contexts
     * passed on later calls are ignored.
     */
    public static VoiceFileLoadManager getInstance(Context context) {
        if (instance == null) {
            instance = new VoiceFileLoadManager();
            instance.appContext = context.getApplicationContext();
        }
        return instance;
    }

    private Context appContext;

    // Running downloads, keyed by task key
    public HashMap<String, Thread> loadTasks = new HashMap<>();

    /**
     * Its key must match the one built in loadReviewCommentVoice, so that finished removes the
     * right entry.
     */
    class ReviewCommentVoiceLoadTask extends Thread {
        private OnDownloadUpdateListener listener;
        private Context context;
        private DownloadFileTool downloader;
        private Review review;

        public ReviewCommentVoiceLoadTask(Context context, Review review, OnDownloadUpdateListener listener) {
            this.listener = listener;
            this.context = context;
            this.review = review;
        }

        protected String getTaskKey() {
            return "review_comment_voice_" + review.id;
        }

        /**
         * If this is called before run builds the downloader, only the field changes, and run then
         * passes this newest listener to the downloader.
         */
        public void setListener(OnDownloadUpdateListener listener) {
            this.listener = listener;
            if (downloader != null) {
                downloader.setListener(listener);
            }
        }

        @Override
        public void run() {
            String folder = CybezoFileCache.getTempCacheDir();
            String fileName = CybezoFileCache.toOggName(review.voice_storage_path_ogg);
            // For review id 42 this builds the server URL plus
            // /review_comment/voice_download/42?voice_format=ogg.
            String url = ServiceConfig.getServerUrl() + "/review_comment/voice_download/" + review.id + "?voice_format=ogg";
            downloader = new DownloadFileTool(context, listener) {
                @Override
                public void finished() {
                    // Removing the key ends the reattach path, so later calls look for the file on
                    // disk instead.
                    loadTasks.remove(getTaskKey());
                }
            };
            downloader.download(url, folder, fileName);
        }
    }

    /**
     * Follows the same flow as ReviewCommentVoiceLoadTask but uses the comment route and the
     * review_voice key. Both kinds save to the same file name, derived from
     * voice_storage_path_ogg.
     */
    class ReviewVoiceLoadTask extends Thread {
        private OnDownloadUpdateListener listener;
        private Context context;
        private DownloadFileTool downloader;
        private Review review;

        public ReviewVoiceLoadTask(Context context, Review review, OnDownloadUpdateListener listener) {
            this.listener = listener;
            this.context = context;
            this.review = review;
        }

        protected String getTaskKey() {
            return "review_voice_" + review.id;
        }

        public void setListener(OnDownloadUpdateListener listener) {
            this.listener = listener;
            if (downloader != null) {
                downloader.setListener(listener);
            }
        }

        @Override
        public void run() {
            String folder = CybezoFileCache.getTempCacheDir();
            String fileName = CybezoFileCache.toOggName(review.voice_storage_path_ogg);
            String url = ServiceConfig.getServerUrl() + "/comment/voice_download/" + review.id + "?voice_format=ogg";
            downloader = new DownloadFileTool(context, listener) {
                @Override
                public void finished() {
                    loadTasks.remove(getTaskKey());
                }
            };
            downloader.download(url, folder, fileName);
        }
    }

    /**
     * For review id 42 the key is review_voice_42, and the path is the temp cache dir joined with
     * the ogg name.
     */
    public void loadReviewVoice(Review review, OnDownloadUpdateListener onDownloadUpdateListener) {
        String filePath = String.format("%s/%s", CybezoFileCache.getTempCacheDir(), CybezoFileCache.toOggName(review.voice_storage_path_ogg));
        String taskKey = "review_voice_" + review.id;
        // Already cached, and not still being downloaded: report it at once
        if (!loadTasks.containsKey(taskKey) && SystemHelper.fileExists(filePath)) {
            onDownloadUpdateListener.onFinished(filePath, false);
            CybezoFileCache.touchFile(filePath);
        } else {
            // A running download only gets the new listener
            if (loadTasks.containsKey(taskKey)) {
                // The cast holds because only this method stores entries under the review_voice_
                // prefix.
                ReviewVoiceLoadTask fileLoadTask = (ReviewVoiceLoadTask) loadTasks.get(taskKey);
                fileLoadTask.setListener(onDownloadUpdateListener);
            } else {
                ReviewVoiceLoadTask fileLoadTask = new ReviewVoiceLoadTask(appContext, review, onDownloadUpdateListener);
                loadTasks.put(taskKey, fileLoadTask);
                fileLoadTask.start();
            }
        }
    }

    /**
     * Checks the same file path as loadReviewVoice but keys tasks as review_comment_voice_<id>, so
     * both downloads of one review can run side by side.
     */
    public void loadReviewCommentVoice(Review review, OnDownloadUpdateListener onDownloadUpdateListener) {
        String filePath = String.format("%s/%s", CybezoFileCache.getTempCacheDir(), CybezoFileCache.toOggName(review.voice_storage_path_ogg));
        String taskKey = "review_comment_voice_" + review.id;
        // Already cached, and not still being downloaded: report it at once
        if (!loadTasks.containsKey(taskKey) && SystemHelper.fileExists(filePath)) {
            onDownloadUpdateListener.onFinished(filePath, false);
            CybezoFileCache.touchFile(filePath);
        } else {
            // A running download only gets the new listener
            if (loadTasks.containsKey(taskKey)) {
                ReviewCommentVoiceLoadTask fileLoadTask = (ReviewCommentVoiceLoadTask) loadTasks.get(taskKey);
                fileLoadTask.setListener(onDownloadUpdateListener);
            } else {
                ReviewCommentVoiceLoadTask fileLoadTask = new ReviewCommentVoiceLoadTask(appContext, review, onDownloadUpdateListener);
                loadTasks.put(taskKey, fileLoadTask);
                fileLoadTask.start();
            }
        }
    }


}
