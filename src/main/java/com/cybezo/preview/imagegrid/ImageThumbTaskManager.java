/*
 * Shows thumbnails in grid cells through one shared manager. It first checks an in-memory map of
 * soft-referenced bitmaps keyed by the thumbnail's cache path. On a miss it clears the cell, shows
 * the progress ring and asks PreviewFileLoadManager to fetch the file, passing a listener whose
 * callbacks only act when the holder still shows the same file id, so a recycled cell ignores
 * updates meant for its old item. All view changes are posted to the image view. On success the
 * file is decrypted, checked to be an image, decoded, cached and displayed.
 */
package com.cybezo.preview.imagegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.cybezo.baseutils.ImageUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.cybezo.conceal.ConcealUtils;
import com.cybezo.decoder.utils.FileTypeCheck;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.fileload.OnPreviewDownloadUpdateListener;
import com.cybezo.fileload.PreviewFileLoadManager;
import com.cybezo.model.DataTypes.Representation;
import com.cybezo.model.DataTypes.Representation_Kind;
import com.cybezo.model.item.FileItem;
import com.cybezo.zsyp.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 管理缩略图的下载
 */
public class ImageThumbTaskManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    protected static ImageThumbTaskManager instance;
    /**
     * 缓存bitmap
     */
    protected HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();

    /**
     * Replaced on every getInstance call, so decryption and load-manager lookups use the most
     * recent caller's context.
     */
    protected Context context;

    public static ImageThumbTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageThumbTaskManager();
        }
        instance.context = context;

        return instance;
    }


    /**
     * Posted so that showError runs on the image view's thread even when the download callback
     * arrives elsewhere.
     */
    private void onLoadFailed(final ProgressBarPreviewItemViewHolder holder) {
        holder.imageView.post(new Runnable() {
            @Override
            public void run() {
                if (holder != null) {
                    holder.showError();
                }
            }
        });
    }

    /**
     * Adds 20 to the value it is given. For example, onWait with queue position 3 passes 12, so
     * the ring is set to 32, and onGenerated passes 20, which shows 40.
     */
    private void updateProgress(final ProgressBarPreviewItemViewHolder holder, final int progress) {
        holder.imageView.post(new Runnable() {
            @Override
            public void run() {
                if (holder != null) {
                    holder.imageView.setImageResource(R.color.transparent);

                    holder.progressBar.setProgress(progress + 20);
                }
            }
        });
    }

    /**
     * Decryption and decoding happen inside the posted runnable, so they run on the image view's
     * thread. The file is decrypted with the item's version key and its type is detected from the
     * content bytes, not from the path.
     */
    final void decodeAndShow(final ProgressBarPreviewItemViewHolder holder, ImageSize theImageSize, final Representation_Kind kind, final String path) {
        holder.imageView.post(new Runnable() {
            @Override
            public void run() {
                if (holder != null) {
                    byte[] buffer = ConcealUtils.readDecryptedFile(context, path, holder.fileItem.getFile_version_key());
                    // A null result or fewer than four bytes counts as a failure before any type
                    // check is tried.
                    if (buffer == null || buffer.length < 4) {
                        holder.showError();
                        return;
                    }
                    String fileType = FileTypeCheck.getFileType(buffer);
                    if (FileTypeCheck.isImage(fileType)) {
                        try {
                            Bitmap bitmap = ImageUtil.decodeBitmap(buffer);
                            // Stored under the same key that getCachedBitmap builds, so the next
                            // bind of this item and kind is served from memory.
                            bitmapCache.put(getCachePath(holder.fileItem, kind), new SoftReference<Bitmap>(bitmap));
                            holder.imageView.setImageBitmap(bitmap);
                            holder.showThumbnail();
                        } catch (Exception e) {
                            holder.showError();
                        }
                    } else {
                        holder.showError();
                    }
                }
            }
        });
    }

    /**
     * Returns null when nothing was stored or when the garbage collector has cleared the soft
     * reference.
     */
    private Bitmap getCachedBitmap(FileItem item, Representation_Kind kind) {
        SoftReference<Bitmap> bitmapReference = bitmapCache.get(getCachePath(item, kind));
        return bitmapReference != null ? bitmapReference.get() : null;
    }

    /**
     * Builds the cache key from the preview cache directory plus a name made from id, version key
     * and kind. A new version of the same file therefore gets a different key and is fetched
     * again.
     */
    public String getCachePath(FileItem item, Representation_Kind kind) {
        return CybezoFileCache.getPreviewCacheDir()
                + File.separator
                + CybezoFileCache
                .buildFileName(item.getId(),
                        item.getFile_version_key(),
                        kind,
                        false);
    }

    /**
     * 取消所有重请求
     */
    public void cancelAll() {
        PreviewFileLoadManager.getInstance(context).cancelThumbTasks();
    }

    /**
     * Passes -1 as the request key, which makes loadThumbWithKey always start a download on a
     * cache miss.
     */
    public void loadThumb(ProgressBarPreviewItemViewHolder holder, ImageSize theImageSize, FileItem item, Representation_Kind kind, int position, GetLargerImageTaskListener listener) {
        loadThumbWithKey(holder, theImageSize, item, kind, -1, position, listener);
    }

    /**
     * 从图片缓存中获取缩略图，如果够不到则将请求发送到下载中心
     */
    public void loadThumbWithKey(final ProgressBarPreviewItemViewHolder holder, final ImageSize theImageSize, final FileItem item, final Representation_Kind kind, final long requestKey, int position, final GetLargerImageTaskListener listener) {
        Bitmap bitmap = getCachedBitmap(item, kind);
        // A recycled bitmap is treated like a miss and downloaded again.
        if (bitmap != null && !bitmap.isRecycled()) {
            holder.imageView.setImageBitmap(bitmap);
            // The listener is called only on this cache-hit path. On a miss, decodeAndShow updates
            // the cell itself.
            listener.onImageLoaded(item.getId());
            holder.progressBar.setVisibility(View.GONE);
        } else {
            // Clears whatever image a recycled cell was showing before the new download reports
            // progress.
            holder.imageView.setImageResource(R.color.transparent);
            holder.progressBar.setVisibility(View.VISIBLE);
            OnPreviewDownloadUpdateListener previewDownloadUpdateListener = new OnPreviewDownloadUpdateListener() {

                @Override
                public void onStart(long fileId) {
                }

                @Override
                public void onWait(long fileId, int position) {
                    // Compares the holder's current file id with the callback's, because the cell
                    // may have been rebound to another item meanwhile.
                    if (holder != null && holder.fileItem != null && holder.fileItem.getId().equals(fileId)) {
                        updateProgress(holder, position * 4);
                    }
                }

                @Override
                public void onProgress(long fileId, long total, long numBytes) {
                    if (holder != null && holder.fileItem != null && holder.fileItem.getId().equals(fileId)) {
                        // Maps bytes to 20–100 before updateProgress adds its own 20. For example,
                        // 50 of 100 bytes gives 40 + 20 = 60, which is shown as 80.
                        updateProgress(holder, (int) (numBytes * 80 / total) + 20);
                    }
                }

                @Override
                public void onReady(long fileId, Representation rep) {
                }

                @Override
                public void onError(long fileId, Exception error) {
                    if (holder != null && holder.fileItem != null && holder.fileItem.getId().equals(fileId)) {
                        onLoadFailed(holder);
                    }
                }

                @Override
                public void onSuccess(long fileId, String path, boolean fromCache) {
                    if (holder != null && holder.fileItem != null && holder.fileItem.getId().equals(fileId)) {
                        decodeAndShow(holder, theImageSize, kind, path);
                    }
                }

                @Override
                public void onGenerated(long fileId, Representation rep) {
                    if (holder != null && holder.fileItem != null && holder.fileItem.getId().equals(fileId)) {
                        updateProgress(holder, 20);
                    }
                }

            };


            // With a non-negative key no download is started here, so only a cached bitmap can
            // appear.
            if (requestKey < 0) {
                PreviewFileLoadManager.getInstance(context).loadThumb(position, item, kind, previewDownloadUpdateListener);
            }

        }
    }

    /**
     * Cancellation is keyed by both the item and its position, matching the position passed when
     * the thumbnail was requested.
     */
    public boolean cancelThumb(FileItem item, int position) {
        // Always returns true.
        PreviewFileLoadManager.getInstance(context).cancelThumb(item, position);
        return true;
    }
}
