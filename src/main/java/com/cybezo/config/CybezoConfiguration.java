/*
 * Holds process-wide configuration as public static fields that any class reads and writes
 * directly, with no locking and no change notification.
 */
package com.cybezo.config;

/**
 * App-wide settings held in static fields. SettingProvider.initConfig fills the names and paths at
 * start; the flags are shared state between screens.
 */
public class CybezoConfiguration {
    public static String packageName;
    public static String enterpriseInfo;
    public static String umengChannel;
    /** Name of the shared preferences file, "<ENTERPRISE_INFO>_setting". */
    public static String preferenceName;
    /** Prefix of the transfer broadcast actions. */
    public static final String actionPrefix = "com.cybezo";

    /** Root under which getOrCreateDir places the cache folders. */
    public static String CYBEZO_CACHE_ROOT;
    // Cache folder names, under the cache root (the download, secondary and export folders under
    // external storage); initConfig puts the first five under ENTERPRISE_INFO.
    public static String CACHE_ROOT_FOLDER;
    public static String DATA_CACHE_FOLDER;
    public static String IMAGE_CACHE_FOLDER;
    public static String TEMP_CACHE_FOLDER;
    public static String DOWNLOAD_FOLDER;
    public static String voicePath;
    public static String logPath;
    /**
     * These three names are fixed, unlike the folders above, which initConfig sets.
     */
    public static final String THUMBNAIL_FOLDER = "Cybezo-Thumbnail";
    /** Folder on external storage where images are saved for the photo album. */
    public static final String SECONDARY_FOLDER = "DCIM/Cybezo";
    public static final String EXPORT_FOLDER = "Cybezo-Export";

    /** Push client id, kept through CybezoApplication.setPushClientId. */
    public static String pushClientId;
    /**
     * Nothing in this class saves these flags, so they start from these defaults in each new
     * process.
     */
    public static boolean languageChanged = false;
    public static boolean canShowTwoStepVerify = true;
    public static boolean popupMessageEnabled = true;
    public static boolean tipsFinished = true;
    public static boolean collabGuideEnabled = true;
    public static boolean contactListDirty = false;
    public static boolean departmentLoaded = false;
    public static boolean departmentCacheValid = false;
}
