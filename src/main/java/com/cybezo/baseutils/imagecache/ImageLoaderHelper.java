/*
 * Puts file-type icons, user avatars, file previews and local image files into ImageViews, using
 * asset decoding and the global Universal Image Loader. One lazily created instance holds the
 * latest Context, an AssetManager and a bitmap map that is reached through a weak reference. Icon
 * names come from a static switch over FileTypes and are decoded from assets. Remote methods build
 * a server URL from a version key and an id, and initialize the global loader first if needed,
 * with its disk cache in the preview directory. They then load at the view's measured size and set
 * the bitmap only if the view still shows the same request.
 */
package com.cybezo.baseutils.imagecache;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cybezo.baseutils.AssetUtils;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.cybezo.config.ScreenParams;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.DataTypes.FileTypes;
import com.cybezo.utils.AppDebug;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;
import com.serverconfig.ServiceConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ImageLoaderHelper {

    /**
     * Created by the first getInstance call and kept until resetInstance sets it back to null.
     */
    private static ImageLoaderHelper instance;
    /**
     * Computed once when the class loads; for example, a 1080 px screen gives 270.
     * displayLocalFile can assign it again. initImageLoader reads it for the size limits of the
     * memory and disk caches.
     */
    public static int defaultImageSize = ScreenParams.screenWidth / 4;

    /**
     * The constant's name() is sent unchanged as the kind query parameter of representation URLs,
     * for example kind=image_64.
     */
    public enum IMAGE_KIND {
        image_64, image_128, image_256
    }

    /**
     * The weak reference below wraps this same map, and this field keeps it strongly reachable
     * while the helper lives.
     */
    HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * getFileIcon reads the map through this reference and treats a cleared reference the same as
     * a cache miss.
     */
    private WeakReference<HashMap<String, Bitmap>> weakBitmapCache = null;
    private Context context;

    /**
     * Shared by displayRepresentation; the other display methods build options with the same
     * settings on each call.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    private AssetManager assets;

    /**
     * Reached only through getInstance. The AssetManager is taken from the first context passed in
     * and is not replaced when getInstance later swaps the context.
     */
    private ImageLoaderHelper(Context context) {
        this.context = context;
        weakBitmapCache = new WeakReference<HashMap<String, Bitmap>>(bitmapCache);
        assets = this.context.getAssets();
    }


    /**
     * Resolves "filetype/" plus the icon name through AssetUtils, then decodes it as RGB_565 with
     * dithering. Returns null if the asset cannot be opened, and also returns null if decoding
     * yields nothing.
     */
    private Bitmap loadAssetBitmap(String path, int width, int height) {
        Bitmap bitmap = null;
        InputStream is;
        try {
            is = assets.open(AssetUtils.getAssetPath(context, "filetype/" + path));
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = false;
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.outWidth = width;
            opt.outHeight = height;
            opt.inDither = true;
            bitmap = BitmapFactory.decodeStream(is, null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Each call stores the caller's context on the shared instance, so a later lazy
     * initImageLoader uses whichever context was passed most recently.
     */
    public static ImageLoaderHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderHelper(context);
        }
        instance.context = context;
        return instance;
    }


    /**
     * Returns an asset file name for the type, and any type without a case keeps
     * "file_unknow.png". For example, docx and odt give "icon_word.png", while folder and
     * shared_folder share "file_director.png". Switching on a null type throws
     * NullPointerException.
     */
    public static String getFileIconName(FileTypes type) {
        String tmpFileName = "file_unknow.png";
        switch (type) {
            case folder:
                tmpFileName = "file_director.png";
                break;
            case collab_folder:
                tmpFileName = "folder_collab.png";
                break;
            case external_collab_folder:
                tmpFileName = "folder_external.png";
                break;
            case shared_folder:
                tmpFileName = "file_director.png";
                break;
            case department_folder:
                tmpFileName = "icon_folder_department.png";
                break;
            case cad:
            case dwg:
            case dwf:
            case dxf:
                tmpFileName = "icon_cad.png";
                break;
            case jpeg:
            case jpg:
            case gif:
            case png:
            case bmp:
            case aix:
            case ico:
            case JPG:
            case PNG:
            case tiff:
            case svg:
            case eps:
            case ps:
            case ai:
            case tif:
                tmpFileName = "icon_pic.png";
                break;
            case psd:
                tmpFileName = "icon_psd.png";
                break;
            case ppt:
            case pptx:
            case odp:
                tmpFileName = "icon_ppt.png";
                break;
            case doc:
            case docx:
            case rtf:
            case odt:
                tmpFileName = "icon_word.png";
                break;
            case xls:
            case xlsx:
            case ods:
                tmpFileName = "icon_excel.png";
                break;
            case csv:
            case tsv:
                tmpFileName = "icon_csv.png";
                break;
            case pdf:
            case mdf:
                tmpFileName = "icon_pdf.png";
                break;

            case html:
            case htm:
            case xhtml:
            case jsp:
            case asp:
                tmpFileName = "icon_html.png";
                break;

            case avi:
            case mp4:
            case rm:
            case rmvb:
            case mov:
            case m4v:
            case m2ts:
            case m2v:
            case qtx:
            case wmv:
            case mkv:
            case vob:
            case f4v:
            case video:
            case flv:
            case ogg:
            case swf:
            case mpg:
            case qt:
            case mpeg:
            case mts:
            case dat:
                tmpFileName = "icon_video.png";
                break;
            case acc:
            case wav:
            case wma:
            case mp3:
            case ape:
            case m4a:
            case amr:
            case aif:
            case aifc:
            case maiff:
            case au:
            case flac:
            case ra:
            case ram:
                tmpFileName = "icon_audio.png";
                break;


            case rar:
            case zip:
            case gz:
            case uue:
            case tar:
            case jar:
                tmpFileName = "icon_rar.png";
                break;
            case txt:
            case xml:
            case plist:
            case properties:
            case scala:
            case sass:
            case sql:
            case as:
            case as3:
            case asm:
            case bat:
            case c:
            case cc:
            case cmake:
            case cpp:
            case cs:
            case csh:
            case css:
            case cxx:
            case diff:
            case groovy:
            case h:
            case haml:
            case hh:
            case java:
            case js:
            case less:
            case m:
            case make:
            case md:
            case mdown:
            case markdown:
            case ml:
            case mm:
            case pl:
            case sml:
            case vi:
            case vim:
            case xsl:
            case xslt:
            case xsd:
            case sh:
            case rb:
            case py:
            case erb:
            case scm:
            case php:
            case yaml:
            case script:
                tmpFileName = "icon_text.png";
                break;
            case ydoc:
                tmpFileName = "icon_ydoc.png";
                break;
            case yxls:
                tmpFileName = "icon_yxls.png";
                break;
            case vsd:
            case vsdx:
            case vdw:
            case vsdm:
                tmpFileName = "icon_visio.png";
                break;
            case mpp:
                tmpFileName = "icon_project.png";
                break;
            case rvt:
            case rfa:
                tmpFileName = "icon_revit.png";
                break;
        }
        return tmpFileName;
    }

    /**
     * Returns null unless userId is present and the key is non-empty; callers treat null or empty
     * as nothing to show. For example, userId 42 with key "k1" gives the server base plus
     * "/user/pic_download/42?profile_pic_key=k1".
     */
    private String buildAvatarUrl(String fileVersionKey, final Long userId) {
        String url = null;
        if (userId != null && !TextUtils.isEmpty(fileVersionKey)) {
            url = ServiceConfig.getServerUrl() + "/user/pic_download/" + userId
                    + "?profile_pic_key=" + fileVersionKey;
        }
        return url;
    }

    /**
     * Also requires a positive reviewId, so a reviewId of 0 yields null and
     * displayReviewRepresentation stops without touching the view.
     */
    private String buildReviewRepresentationUrl(String fileVersionKey, final Long fileId, long reviewId, String kind) {
        String url = null;
        if (!TextUtils.isEmpty(fileVersionKey) && fileId != null && reviewId > 0) {
            url = ServiceConfig.getServerUrl() + "/file/representation_download/" + fileId
                    + "?file_version_key=" + fileVersionKey + "&kind=" + kind
                    + "&from_review_id=" + reviewId;
        }
        return url;
    }

    /**
     * Builds the same path as the review variant but without from_review_id, and needs only a file
     * id and a non-empty key.
     */
    private String buildRepresentationUrl(String fileVersionKey, Long fileId, String kind) {
        String url = null;
        if (fileId != null && !TextUtils.isEmpty(fileVersionKey)) {
            url = ServiceConfig.getServerUrl() + "/file/representation_download/" + fileId
                    + "?file_version_key=" + fileVersionKey + "&kind=" + kind;
        }
        return url;
    }


    /**
     * Only the helper is dropped; the global ImageLoader keeps its configuration and caches, so
     * the next getInstance builds a fresh helper on a loader that is already initialized.
     */
    public static void resetInstance() {
        instance = null;
    }


    /**
     * The lookup key joins the name and size, so a jpg at 64x64 looks up "icon_pic.png_64_64". On
     * a miss the icon is decoded again from assets, and nothing is stored into the map here.
     */
    public Bitmap getFileIcon(FileTypes type, int width, int height) {
        String resFileName = getFileIconName(type);
        String mapKey = String.format("%s_%s_%s", resFileName, width, height);
        Bitmap bitmap = null;
        HashMap<String, Bitmap> capture = weakBitmapCache.get();
        if (capture != null) {
            bitmap = capture.get(mapKey);
        }
        if (bitmap == null) {
            bitmap = loadAssetBitmap(resFileName, width, height);
        }
        return bitmap;
    }

    /**
     * Initializes the global loader on first use with the stored context. Target size comes from
     * the view's measured dimensions, which are 0 if the view has not been measured yet.
     */
    public void displayImage(final ImageView imageView, String remoteURL) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(context);
        }
        // Built on every call with the same settings as the shared displayOptions field.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        ImageLoader.getInstance().loadImage(remoteURL, new ImageSize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // No tag check is made here, so if one view is asked for several URLs, each
                // completed load sets it in turn.
                if (imageView == null || loadedImage == null) {
                    return;
                }
                imageView.setImageBitmap(loadedImage);
            }
        });
    }


    /**
     * Unlike the remote methods, this does not initialize the loader, so an earlier call must have
     * done so.
     */
    public void displayLocalFile(ImageView imageView, String path, int defaultWidth, int defaultHeight) {
        // 加载本地文件
        int width = defaultWidth;
        int height = defaultHeight;
        // If either dimension is 0, both fall back to a square of a quarter screen width, for
        // example 270x270 on a 1080 px screen. This also writes that value back into the static
        // defaultImageSize.
        if (defaultWidth == 0 || defaultHeight == 0) {
            width = defaultImageSize = ScreenParams.screenWidth / 4;
            height = defaultImageSize;
        }

        File file = new File(path);
        // A missing or zero-length file is skipped silently, and the view keeps whatever it showed
        // before.
        if (file.exists() && file.length() > 0) {
            Uri uri = Uri.fromFile(new File(path));
            // These decoding options are passed to the loader through decodingOptions below.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = width;
            options.outHeight = height;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // The memory cache is on but the disk cache is off, since the source is already a
            // local file.
            DisplayImageOptions localFileOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).decodingOptions(options).considerExifParams(true).build();
            ImageLoader.getInstance().displayImage("file://" + uri.getPath(), imageView, localFileOptions);
        }

    }

    /**
     * Tags the view with the version key before the request and compares it again on completion. A
     * view reused for another avatar while the load was running therefore drops the old result.
     */
    public void displayAvatar(final ImageView imageView, final String fileVersionKey, final Long userId) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(context);
        }
        String representUrl = buildAvatarUrl(fileVersionKey, userId);
        // Also covers a null userId or an empty key, because buildAvatarUrl returns null for them.
        if (TextUtils.isEmpty(representUrl)) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.contacts_figure_default).showImageOnFail(R.drawable.contacts_figure_default).showImageForEmptyUri(R.drawable.contacts_figure_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        imageView.setTag(fileVersionKey);
        ImageLoader.getInstance().loadImage(representUrl, new ImageSize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppDebug.debug("ImageLoaderHelper", " =========================>>>>>>>> imageview " + imageView + " userID " + userId + " loadedImage " + loadedImage);
                // fileVersionKey is known to be non-empty here because buildAvatarUrl returned a
                // URL, so calling equals on it is safe from null.
                if (imageView == null || loadedImage == null || !fileVersionKey.equals(imageView.getTag())) {
                    return;
                }
                imageView.setImageBitmap(loadedImage);
            }
        });
    }


    /**
     * The view is tagged with the boxed fileId rather than the version key, so two versions of one
     * file count as the same request.
     */
    public void displayReviewRepresentation(final ImageView imageView, String fileVersionKey, final Long fileId, long reviewId, IMAGE_KIND kind) {

        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(context);
        }
        String representUrl = buildReviewRepresentationUrl(fileVersionKey, fileId, reviewId, kind.name());
        if (TextUtils.isEmpty(representUrl)) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        imageView.setTag(fileId);
        ImageLoader.getInstance().loadImage(representUrl, new ImageSize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()), options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageView == null || loadedImage == null || imageView.getTag() == null) {
                    return;
                }
                // Long.equals matches only another Long with the same value, so a tag of another
                // type set elsewhere never matches.
                if (fileId.equals(imageView.getTag()))
                    imageView.setImageBitmap(loadedImage);
            }
        });
    }


    /**
     * Uses the shared displayOptions. The tag is the version key, so only the newest requested
     * version of a preview reaches the view.
     */
    public void displayRepresentation(final ImageView imageView, final String fileVersionKey, final Long fileId, IMAGE_KIND kind) {
        if (!ImageLoader.getInstance().isInited()) {
            initImageLoader(context);
        }
        String representUrl = buildRepresentationUrl(fileVersionKey, fileId, kind.name());
        if (TextUtils.isEmpty(representUrl)) {
            return;
        }
        imageView.setTag(fileVersionKey);
        ImageLoader.getInstance().loadImage(representUrl, new ImageSize(imageView.getMeasuredWidth(), imageView.getMeasuredHeight()), displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageView == null || loadedImage == null || imageView.getTag() == null) {
                    return;
                }
                // getTag is checked for null above, and only then is equals called on it.
                if (imageView.getTag().equals(fileVersionKey))
                    imageView.setImageBitmap(loadedImage);
            }
        });
    }


    /**
     * The primitive userId is boxed when passed, so only an empty key can make the URL null. There
     * is no isInited check here, so the loader must already be initialized by another call. The
     * caller's listener receives the result and decides what to do with it.
     */
    public void loadAvatar(final String fileVersionKey, final long userId, ImageSize imageSize, ImageLoadingListener listener) {
        String representUrl = buildAvatarUrl(fileVersionKey, userId);
        if (TextUtils.isEmpty(representUrl)) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.contacts_figure_default).showImageOnFail(R.drawable.contacts_figure_default).showImageForEmptyUri(R.drawable.contacts_figure_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();
        ImageLoader.getInstance().loadImage(representUrl, imageSize, options, listener);
    }

    /**
     * Thumbnails are the smallest representation kind, image_64, and take the same tag-checked
     * path as displayRepresentation.
     */
    public void displayThumbnail(ImageView imageView, String key, Long fileID) {
        displayRepresentation(imageView, key, fileID, IMAGE_KIND.image_64);
    }


    /**
     * Returns true only if the directory step and the configuration both finish. Any exception is
     * swallowed and gives false, and the loader then stays uninitialized.
     */
    public boolean initImageLoader(Context context) {
        boolean result = false;
        try {
            File cacheDir = new File(CybezoFileCache.getPreviewCacheDir());
            if (!cacheDir.exists()) {
                SystemHelper.createDirs(cacheDir);
            }
            // The disk cache is an LRU cache in the preview directory, capped at 20971520 bytes
            // (20 * 1024 * 1024) and 500 files, with MD5-hashed file names. With LIFO order, the
            // most recently queued image is fetched first. Three worker threads run the queue.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPoolSize(3)
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .memoryCacheExtraOptions(defaultImageSize, defaultImageSize)
                    .diskCacheExtraOptions(defaultImageSize, defaultImageSize, null)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .memoryCache(new FIFOLimitedMemoryCache(20971520)).memoryCacheSize(2 * 1024 * 1024)
                    .diskCacheFileCount(500)
                    .diskCacheSize(20971520)
                    .memoryCacheSizePercentage(13)
                    .diskCache(new LruDiskCache(cacheDir, null, new Md5FileNameGenerator(), 20971520, 500))
                    .build();
            // Initializes the process-wide loader singleton, so the settings apply to every later
            // loadImage and displayImage call in the app.
            ImageLoader.getInstance().init(config);

            result = true;
        } catch (Exception e) {
        }

        return result;
    }

}
