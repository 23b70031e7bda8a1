/*
 * Central place for the app's file-cache locations and lookups. Folder getters build paths under
 * CybezoConfiguration.CYBEZO_CACHE_ROOT or external storage and create missing folders as a side
 * effect, so a getter used just before a delete first recreates the folder. Cached representations
 * of a file version are named by buildFileName and looked for in two places, the image cache
 * folder and the cache root, each with a fixed order between underscore-prefixed and plain names.
 * The rest copies or decrypts files, classifies items as image or document, sizes and clears the
 * caches, and trimCache starts CleanCybezoCacheFolder when limits are hit.
 */
package com.cybezo.filecache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.cybezo.conceal.ConcealUtils;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.model.DataTypes;
import com.cybezo.model.doctype.DocumentType;
import com.cybezo.model.item.BaseItem;
import com.cybezo.model.item.FileItem;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CybezoFileCache {

    public static String getDataCacheDir() {
        return getOrCreateDir(CybezoConfiguration.DATA_CACHE_FOLDER);
    }

    /**
     * Only the data cache parent is created here; the previewcache subfolder itself may not exist.
     */
    public static String getPreviewCacheDir() {
        return getDataCacheDir() + "/previewcache";
    }

    public static String getImageCacheDir() {
        return getOrCreateDir(CybezoConfiguration.IMAGE_CACHE_FOLDER);
    }

    /**
     * Download, secondary and export folders always sit on external storage, whatever
     * CYBEZO_CACHE_ROOT holds.
     */
    public static String getDownloadDir() {
        return getExternalCacheDir(CybezoConfiguration.DOWNLOAD_FOLDER);
    }

    public static String getThumbnailDir() {
        return getOrCreateDir(CybezoConfiguration.THUMBNAIL_FOLDER);
    }

    public static String getTempCacheDir() {
        return getOrCreateDir(CybezoConfiguration.TEMP_CACHE_FOLDER);
    }

    public static String getSecondaryDir() {
        return getExternalCacheDir(CybezoConfiguration.SECONDARY_FOLDER);
    }

    public static String getExportDir() {
        return getExternalCacheDir(CybezoConfiguration.EXPORT_FOLDER);
    }

    /**
     * Folder under CYBEZO_CACHE_ROOT when it is set, otherwise under external storage; created when
     * missing, and a failed create is only logged.
     */
    public static String getOrCreateDir(String folderName) {
        String cachePath = null;
        if (CybezoConfiguration.CYBEZO_CACHE_ROOT != null) {
            cachePath = CybezoConfiguration.CYBEZO_CACHE_ROOT + File.separator + folderName;
            File folder = new File(cachePath);
            if (!folder.exists()) {
                try {
                    SystemHelper.createDirs(folder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            cachePath = getExternalCacheDir(folderName);
        }
        return cachePath;
    }

    /**
     * When storage is not mounted the name is kept unchanged and used as a relative path; the
     * folder is created in either case, and a failed create is only logged.
     */
    public static String getExternalCacheDir(String readableDir) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            readableDir = Environment.getExternalStorageDirectory().getPath()
                    + "/" + readableDir;
        }
        if (!SystemHelper.fileExists(readableDir)) {
            File cacheFolder = new File(readableDir);
            try {
                SystemHelper.createDirs(cacheFolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return readableDir;
    }

    public static void copyFile(Context context, String src, String destPath)
            throws IOException {
        SystemHelper.copyFile(src, destPath);
    }

    public static void decryptCopy(Context context, String src, String destPath,
                                   String fileVercode) throws IOException {
        // A null key means the source is stored plain and is copied as is.
        if (fileVercode == null) {
            SystemHelper.copyFile(src, destPath);
            return;
        }
        // The output file is created before the decrypt stream is opened, so a null stream leaves
        // an empty destination and the loop exits at once.
        FileOutputStream fous = new FileOutputStream(destPath);
        InputStream inputStream = ConcealUtils.getDecryptInputStream(context, src, fileVercode);
        // Copies in 1444-byte chunks, writing only the count returned by each read.
        byte[] data = new byte[1444];
        while (true) {
            if (inputStream == null)
                break;
            int read = inputStream.read(data);
            if (read == -1)
                break;
            fous.write(data, 0, read);
        }
        // With a null input stream the output is still closed first, and the failing close of the
        // null stream is caught and logged.
        try {
            fous.close();
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshing the time moves a file to the newest end of the order CleanCybezoCacheFolder
     * deletes by; a missing file gives false and is not created.
     */
    public static boolean touchFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.setLastModified(System.currentTimeMillis());
        }
        return false;
    }

    /**
     * Each getter recreates its folder just before it is deleted; the thumbnail folder is cleared
     * here although calcCacheSize does not count it.
     */
    public static void clearCache(boolean containsRoot) {
        SystemHelper.deletePath(getImageCacheDir());
        SystemHelper.deletePath(getPreviewCacheDir());
        SystemHelper.deletePath(getTempCacheDir());
        SystemHelper.deletePath(getThumbnailDir());
        if (containsRoot) {
            SystemHelper.deletePath(getCacheRoot());
        }
    }

    public static void clearThumbnailCache() {
        SystemHelper.deletePath(getThumbnailDir());
    }

    /**
     * Sums the image, temp and preview folders in that order; an exception keeps the partial sum,
     * so a failure on the temp folder returns the image folder's size alone.
     */
    public static long calcCacheSize(Context pContext) {
        long caRootSize = 0;
        try {
            caRootSize = SystemHelper.getFolderSize(pContext, getImageCacheDir());
            caRootSize += SystemHelper.getFolderSize(pContext, getTempCacheDir());
            caRootSize += SystemHelper.getFolderSize(pContext, getPreviewCacheDir());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return caRootSize;
    }

    public static boolean isImageType(String previewcate, String ecate) {
        // A non-null preview category decides alone: only "image", after trimming, is true.
        if (previewcate != null) {
            return "image".equals(previewcate.trim()) ? true : false;
        }

        // Without a preview category the extension category must name a DocumentType constant; an
        // unknown name throws inside valueOf, is logged and leaves other, so the result is false.
        // Both null also give false.
        DocumentType doctype = DocumentType.other;
        if (ecate != null) {
            try {
                doctype = DocumentType.valueOf(ecate);
            } catch (Exception ne) {
                ne.printStackTrace();
            }
            return (doctype == DocumentType.image) ? true : false;
        }
        return false;
    }

    public static boolean isDocumentType(String previewcate, String ecate) {
        // Unlike isImageType, the preview category is compared to "pdf" without trimming.
        if (previewcate != null) {
            return "pdf".equals(previewcate) ? true : false;
        }

        DocumentType doctype = DocumentType.other;
        if (ecate != null) {
            try {
                doctype = DocumentType.valueOf(ecate);
            } catch (Exception ne) {
                ne.printStackTrace();
            }
            // Only text, document, cad and markdown count; other, including the fallback for an
            // unknown name, falls through to false.
            switch (doctype) {
                case text:
                case document:
                case cad:
                case markdown:
                    return true;
            }
        }
        return false;
    }

    public static boolean isImageItem(BaseItem item) {
        if (item != null && item instanceof FileItem) {
            String ecate = ((FileItem) item).getExtension_category();
            String previewcate = ((FileItem) item).getPreview_category();
            return isImageType(previewcate, ecate);
        }
        return false;
    }

    public static boolean hasCachedPreview(BaseItem item) {
        if (item instanceof FileItem) {
            FileItem file = (FileItem) item;
            // isImageItem is passed as checkFile, so a non-image item answers false without
            // touching the disk.
            return hasImagePreview(file.getId(), file.getFile_version_key(), isImageItem(item));
        }
        return false;
    }

    public static String getCacheRoot() {
        return getOrCreateDir(CybezoConfiguration.CACHE_ROOT_FOLDER);
    }

    public static String getLogDir() {
        return getOrCreateDir(CybezoConfiguration.logPath);
    }

    public static String getCacheRootPath(Context pContext) {
        String caRootPath = "";
        /***Mobile internal storage***/
        String iPath = Environment.getDataDirectory().getPath();
        StatFs statFs = new StatFs(iPath);
        long blocSize = statFs.getBlockSize();
        /***internal storage when the block size exceeds 500MB, otherwise external storage***/
        if (blocSize > 500 * (1024 * 1024)) {
            caRootPath = pContext.getFilesDir().getPath();
        } else {
            // Prefers the app-specific external files folder when storage is mounted; a null
            // folder or any exception falls through to the external storage root below.
            try {
                /***sd storage Availability***/
                String state = Environment.getExternalStorageState();
                /***SD card is available***/
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    File sdCardDir = pContext.getExternalFilesDir(null);
                    if (sdCardDir != null) {
                        caRootPath = sdCardDir.getPath();
                        return caRootPath;

                    }
                }
            } catch (Exception e) {
            }
            caRootPath = Environment.getExternalStorageDirectory().getPath();
        }
        return caRootPath;
    }

    /**
     * encryp selects the underscore-prefixed name; this and hasLargeImage look only in the image
     * cache folder.
     */
    public static boolean hasThumbnail(long fileId, String versionKey, boolean encryp) {
        String pth = getImageCacheDir() + "/"
                + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, encryp);
        return SystemHelper.fileExists(pth);
    }

    public static boolean hasLargeImage(long fileId, String versionKey, boolean encryp) {
        String pth = getImageCacheDir() + "/"
                + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, encryp);
        return SystemHelper.fileExists(pth);
    }

    public static boolean hasPreviewCache(long fileId, String versionKey) {
        // Checks the cache root in the order plain image_1024, prefixed image_1024, prefixed
        // image_2048; a plain image_2048 there is not counted.
        String pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, false);
        boolean exist = SystemHelper.fileExists(pth);
        if (exist)
            return true;
        pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, true);
        exist = SystemHelper.fileExists(pth);
        if (exist)
            return true;
        pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, true);
        exist = SystemHelper.fileExists(pth);
        if (exist)
            return true;
        return false;
    }

    public static String getCachePath(long fileId, String versionKey, DataTypes.Representation_Kind pKind) {
        String pth = null;
        // image_2048 is always looked up under its prefixed name and pdf under its plain name.
        if (pKind == DataTypes.Representation_Kind.image_2048) {
            pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, pKind, true);
        } else if (pKind == DataTypes.Representation_Kind.pdf) {
            pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, pKind, false);
        } else if (pKind == DataTypes.Representation_Kind.image) {
            // For the generic image kind the prefix is used only if some prefixed image copy
            // exists in the image cache or cache root; image_2048 is then preferred over
            // image_1024.
            boolean large = hasImagePreview(fileId, versionKey, true);
            pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, large);
            boolean exist = SystemHelper.fileExists(pth);
            if (!exist) {
                pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, large);
            }
        } else {
            pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, pKind, false);
        }

        // Returns null rather than a path when the chosen file is absent, so callers can treat
        // null as not cached.
        boolean exist = SystemHelper.fileExists(pth);
        if (exist) {

            return pth;
        }
        return null;
    }

    public static String getLocalPath(long fileId, String versionKey, DataTypes.Representation_Kind pKind) {
        String pth = null;
        if (pKind == DataTypes.Representation_Kind.image_2048) {
            pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, pKind, true);
        } else if (pKind == DataTypes.Representation_Kind.pdf) {
            pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, pKind, false);
        } else if (pKind == DataTypes.Representation_Kind.image) {
            boolean large = hasImagePreview(fileId, versionKey, true);
            pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, large);
            boolean exist = SystemHelper.fileExists(pth);
            if (!exist) {
                pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, large);
            }
        } else {
            pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, pKind, false);
        }

        // Same choice of name as getCachePath but in the image cache folder; touchFile both checks
        // existence and updates the modified time, so a hit moves to the back of
        // CleanCybezoCacheFolder's deletion order.
        boolean exist = touchFile(pth);
        if (exist) {

            return pth;
        }
        return null;
    }

    public static String getCachedFileName(String name) {
        String result = null;
        if (name == null || name.equals("")) {
            return result;
        }

        // Returns the first download-folder entry whose name starts with the given name, in
        // whatever order File.list gives; e.g. "report" matches "report.pdf" and also
        // "report2.pdf".
        File downloadDir = new File(getDownloadDir());
        if (downloadDir.exists() && downloadDir.isDirectory()) {
            String[] children = downloadDir.list();
            for (String item : children) {
                if (item != null && !item.equals("")) {
                    if (item.startsWith(name)) {
                        return item;
                    }

                }
            }
        }
        return result;
    }

    public static String buildFileName(long fileId, String versionKey, DataTypes.Representation_Kind pKind, boolean vault) {
        String name = null;
        // pdf names ignore the vault flag. Example: fileId 42, image_1024 and version key "abc"
        // give "_42_image_1024_abc" with vault and "42_image_1024_abc" without; pdf gives
        // "42_abc".
        if (pKind == DataTypes.Representation_Kind.pdf) {
            name = fileId + "_" + versionKey;
        } else {
            name = (vault ? "_" : "") + fileId + "_" + pKind.name()
                    + "_" + versionKey;
        }
        return name;
    }

    public static String getCachedPreviewPath(long fileId, String versionKey, boolean image) {
        String pth = null;
        if (image) {
            // For images a path is chosen only when hasPreviewCache finds one of its three
            // cache-root names, tried below in the same order; non-images look for the pdf name.
            boolean hasCache = hasPreviewCache(fileId, versionKey);
            if (hasCache) {
                pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, false);
                boolean exist = SystemHelper.fileExists(pth);
                if (!exist) {
                    pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, true);
                    exist = SystemHelper.fileExists(pth);
                    if (!exist) {
                        pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, true);
                    }
                }
            }
        } else {
            pth = getCacheRoot() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.pdf, false);
        }
        boolean exist = SystemHelper.fileExists(pth);
        if (exist)
            return pth;
        return null;
    }

    public static boolean hasCachedFile(BaseItem item, boolean image) {
        if (item != null && item instanceof FileItem) {
            FileItem file = (FileItem) item;
            // The image flag is passed as the prefix flag, so it picks between the prefixed and
            // plain image_2048 name.
            return CybezoFileCache.hasLargeImage(file.getId(), file.getFile_version_key(), image);
        }
        return false;
    }

    /**
     * True when the file's preview is in the cache root, where offline files are kept.
     */
    public static boolean isCached(BaseItem item) {
        return getCachedItemPath(item) != null;
    }

    public static String getCachedItemPath(BaseItem item) {
        if (item != null && item instanceof FileItem) {
            FileItem file = (FileItem) item;
            // Looks in the cache root, unlike getPreviewItemPath, which looks in the image cache
            // folder.
            return CybezoFileCache.getCachedPreviewPath(file.getId(), file.getFile_version_key(), isImageItem(file));
        }
        return null;
    }

    public static String getPreviewItemPath(BaseItem item) {
        if (item != null && item instanceof FileItem) {
            FileItem file = (FileItem) item;
            return CybezoFileCache.getPreviewPath(file.getId(), file.getFile_version_key(), isImageItem(file));
        }
        return null;
    }

    public static boolean hasCachedImage(BaseItem item, boolean image) {
        if (item != null && item instanceof FileItem) {
            FileItem file = (FileItem) item;
            // As in hasCachedFile, the image flag picks the prefixed or plain image_1024 name.
            return CybezoFileCache.hasThumbnail(file.getId(), file.getFile_version_key(), image);
        }
        return false;
    }

    public static boolean isDocumentItem(BaseItem item) {
        if (item != null && item instanceof FileItem) {
            FileItem file = (FileItem) item;
            return CybezoFileCache.isDocumentType(file.getPreview_category(), file.getExtension_category());
        }
        return false;
    }

    public static String getPreviewPath(long fileId, String versionKey, boolean image) {
        String pth = null;
        if (image) {
            // 无前缀image_1024 优于有前缀 image_1024 优于 image_2048
            boolean hasCache = hasImagePreview(fileId, versionKey, true);
            if (hasCache) {
                pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, false);
                boolean exist = SystemHelper.fileExists(pth);
                if (!exist)
                    pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, true);
                if (!SystemHelper.fileExists(pth))
                    pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, true);
            } else {
                // With no prefixed copy anywhere, only the plain image_2048 name is tried.
                pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, false);
            }
        } else {
            pth = getImageCacheDir() + "/" + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.pdf, false);
        }

        boolean exist = SystemHelper.fileExists(pth);
        if (exist)
            return pth;
        return null;
    }

    /**
     * 判断图片是否已经下载：image_2048、image_1024 有前缀
     */
    public static boolean hasImagePreview(long fileId, String versionKey, boolean checkFile) {
        boolean hasFile = false;

        // checkFile false answers false without any lookup.
        if (!checkFile)
            return hasFile;

        // Order: prefixed image_1024 then image_2048 in the image cache, then the same two in the
        // cache root; plain names are never counted.
        boolean allExist = SystemHelper.fileExists(getImageCacheDir() + "/"
                + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, true));
        if (allExist) {
            return allExist;
        }
        allExist = SystemHelper.fileExists(getImageCacheDir() + "/"
                + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, true));
        if (allExist) {
            return allExist;
        }
        allExist = SystemHelper.fileExists(getCacheRoot() + "/"
                + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_1024, true));
        if (allExist) {
            return allExist;
        }
        allExist = SystemHelper.fileExists(getCacheRoot() + "/"
                + buildFileName(fileId, versionKey, DataTypes.Representation_Kind.image_2048, true));
        return allExist;
    }

    public static boolean isValidImage(String imgPath) {
        boolean result = false;
        if (SystemHelper.fileExists(imgPath)) {
            //Get image width and height
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Decoding bounds reads only the header, so no pixels are loaded; a file that cannot
            // be decoded gives no positive size and counts as invalid.
            opts.inJustDecodeBounds = true;
            // Image is empty, return
            BitmapFactory.decodeFile(imgPath, opts);
            if (opts.outHeight > 0 && opts.outWidth > 0) {
                result = true;
            }
        }
        return result;
    }

    public static String toOggName(String path) {
        path.substring(path.lastIndexOf("/") + 1, path.length());
        // Keeps the full path, so "/a/b.wav" becomes "/a/b.wav.ogg".
        return path + ".ogg";
    }

    /**
     * 检测cache 目录，如果超过设定值（100M），或内部存储剩余空间不足20M，就进行清理
     */
    public static void trimCache(Context context) {
        /***Mobile internal storage***/
        String iPath = context.getFilesDir().getPath();
        StatFs statFs = new StatFs(iPath);

        long calcCacheSize = CybezoFileCache.calcCacheSize(context);

        long availblocks = statFs.getAvailableBlocks();
        long blocSize = statFs.getBlockSize();
        // Free bytes are available blocks times block size; e.g. 5000 blocks of 4096 bytes give
        // 20480000, under the 20971520-byte limit.
        long avalibTotal = availblocks * blocSize;
        AppDebug.debug("CybezoFileCache", " ================================>>>>>>>>> calcCacheSize " + calcCacheSize + " avbalibTotal " + avalibTotal);
        AppDebug.debug("CybezoFileCache", " ================================>>>>>>>>> CybezoConfiguration.CYBEZO_CACHE_ROOT " + CybezoConfiguration.CYBEZO_CACHE_ROOT);
        // The limits are 104857600 bytes of cache and 20971520 free bytes; the free-space test
        // applies only when the cache root is the app's internal files folder, while the size test
        // always applies.
        if (calcCacheSize >= 100 * 1024 * 1024
                || (CybezoConfiguration.CYBEZO_CACHE_ROOT != null && CybezoConfiguration.CYBEZO_CACHE_ROOT.equals(iPath)
                && avalibTotal < 20 * 1024 * 1024)) {

            // Each qualifying call starts a new cleaning thread and returns without waiting for
            // it.
            new CleanCybezoCacheFolder().start();
        }
    }

}
