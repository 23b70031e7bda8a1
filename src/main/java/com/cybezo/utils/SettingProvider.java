/*
 * Stores app settings as key/value entries in one SharedPreferences file, named by
 * CybezoConfiguration.preferenceName, and exposes them through static getters and setters.
 * initConfig has to run before the rest. It derives that file name from the ENTERPRISE_INFO
 * meta-data, applies the saved or default locale, and fills the CybezoConfiguration path fields
 * and systemInfo. Objects such as material info, the contact, user details, collaborators and
 * invite links are stored as fastjson strings, while string sets like completed users and ignored
 * versions are stored as semicolon-joined text. Invite-link keys include the stored contact's id,
 * so they depend on saveContact having run.
 */
package com.cybezo.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSON;
import com.cybezo.config.CybezoConfiguration;
import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.Contact;
import com.cybezo.model.DataTypes;
import com.cybezo.model.UserInfo;
import com.cybezo.model.user.UserDetail;
import com.cybezo.sort.BaseItemSort;

import java.util.List;
import java.util.Locale;

/**
 * Every member is static, and each method reopens the preferences file with MODE_PRIVATE on every
 * call, so no instance is needed and systemInfo is the only value held in memory.
 */
public class SettingProvider {
    /**
     * Semicolon-terminated key:value pairs built at the end of initConfig, e.g.
     * OS:Android;VERSION:<versionName>;VERSION.SDK_INT:<sdk>;ID:<build id>;, or just OS:Android;
     * if the package lookup fails; it stays null until initConfig runs.
     */
    public static String systemInfo;

    /**
     * The tag comes from getLocale rather than the saved locale, so only three results occur:
     * TRADITIONAL_CHINESE gives zh-TW, SIMPLIFIED_CHINESE gives zh-CN, and ENGLISH, whose country
     * is empty, gives en with no dash.
     */
    public static String getLanguageTag(Context context) {
        final Locale locale = getLocale(context);
        final String language = locale.getLanguage();
        final String country = locale.getCountry();
        final String variant = TextUtils.isEmpty(country) ? "" : ("-" + country);
        return language + variant;
    }

    /**
     * Returns null when nothing was saved; otherwise the JSON written by saveMaterialInfo is
     * parsed back into a MaterialInfo.
     */
    public static DataTypes.MaterialInfo getMaterialInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        if (prefs.contains("materialinfo")) {
            return JSON.parseObject(prefs.getString("materialinfo", ""), DataTypes.MaterialInfo.class);
        } else {
            return null;
        }
    }

    public static void saveMaterialInfo(Context context, DataTypes.MaterialInfo info) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        // The caller's object is stamped with the current time before it is serialized, so the
        // passed info is modified and the stored JSON carries the save time.
        info.latestUpdate = SystemHelper.getCurrentTime();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("materialinfo", JSON.toJSONString(info));
        editor.apply();
    }

    /**
     * Fills the static CybezoConfiguration fields from the manifest meta-data and the stored
     * settings, and builds systemInfo. The path fields are all relative to ENTERPRISE_INFO, so
     * they change together if that meta-data value changes.
     */
    public static void initConfig(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CybezoConfiguration.packageName = context.getPackageName();
        // preferenceName below is this value lowercased with _setting appended, e.g. an
        // ENTERPRISE_INFO of Demo gives demo_setting, so a different meta-data value means a
        // different preferences file.
        CybezoConfiguration.enterpriseInfo = appInfo.metaData.getString("ENTERPRISE_INFO");
        CybezoConfiguration.umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
        // Every preference read or write in this class uses this name, and it is only set here,
        // before the locale and cache root are read.
        CybezoConfiguration.preferenceName = new StringBuilder(CybezoConfiguration.enterpriseInfo).append("_setting").toString().toLowerCase();
        applyLocale(context);
        // The cache root is computed once and then persisted, so later launches reuse the stored
        // path rather than calling CybezoFileCache again.
        CybezoConfiguration.CYBEZO_CACHE_ROOT = SettingProvider.getCacheRootDir(context);
        // Only a null result triggers computing the path; an empty string that was stored earlier
        // would be kept as the cache root.
        if (CybezoConfiguration.CYBEZO_CACHE_ROOT == null) {
            CybezoConfiguration.CYBEZO_CACHE_ROOT = CybezoFileCache.getCacheRootPath(context);
            SettingProvider.setCacheRootDir(context, CybezoConfiguration.CYBEZO_CACHE_ROOT);
            AppDebug.debug("SettingProvider", "==================>>>>>>>>>>>>> CYBEZO_CACHE_ROOT " + CybezoConfiguration.CYBEZO_CACHE_ROOT);
        }
        CybezoConfiguration.CACHE_ROOT_FOLDER = CybezoConfiguration.enterpriseInfo + "/Cybezo-Cache";
        CybezoConfiguration.DATA_CACHE_FOLDER = CybezoConfiguration.enterpriseInfo + "/Cybezo-Doc";
        CybezoConfiguration.voicePath = CybezoConfiguration.enterpriseInfo + "/voice-ogg";
        CybezoConfiguration.IMAGE_CACHE_FOLDER = CybezoConfiguration.enterpriseInfo + "/Cybezo-Image";
        CybezoConfiguration.logPath = CybezoConfiguration.enterpriseInfo + "/Cybezo-Log";
        CybezoConfiguration.DOWNLOAD_FOLDER = CybezoConfiguration.enterpriseInfo + "/Cybezo-Download";
        CybezoConfiguration.TEMP_CACHE_FOLDER = CybezoConfiguration.enterpriseInfo + "/Cybezo-Temp";
        // AppDebug.logPath is built from the same enterprise base but lives outside
        // CybezoConfiguration.
        AppDebug.logPath = CybezoConfiguration.enterpriseInfo + "/cybezo_logcat.log";

        // systemInfo is rebuilt on every initConfig call, and a failed package lookup falls back
        // to the OS part alone instead of leaving it null.
        try {
            StringBuilder sb = new StringBuilder();
            String packageName = context.getPackageName();
            sb.append("OS:").append("Android").append(";");
            sb.append("VERSION:").append(context.getPackageManager().getPackageInfo(packageName, 0).versionName).append(";");
            sb.append("VERSION.SDK_INT:").append(Build.VERSION.SDK_INT).append(";");
            sb.append("ID:").append(Build.ID).append(";");
            systemInfo = sb.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            systemInfo = "OS:Android;";
        }
    }

    /**
     * The version counts as unsupported only when the stored UnSupportVersion string equals
     * versionName exactly, e.g. a stored 2.1.0 blocks 2.1.0 but not 2.1.1; a missing key or a
     * failed lookup leaves the result true.
     */
    public static boolean isVersionSupported(Context context) {
        boolean isSupported = true;
        final String packageName = context.getPackageName();
        try {
            String versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            String unsupport = getString(context, "UnSupportVersion");
            if (unsupport != null && unsupport.equals(versionName)) {
                isSupported = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isSupported;
    }

    /**
     * With no saved locale, the device default is reduced to one of three supported locales and
     * saved; with a saved locale, it is applied unless the resources already use it.
     */
    public static void applyLocale(Context context) {
        Locale locale = getSavedLocale(context);
        Resources res = context.getApplicationContext().getResources();
        Configuration conf = res.getConfiguration();
        DisplayMetrics displayMetrics = res.getDisplayMetrics();

        if (locale == null) {
            locale = Locale.getDefault();
            // An exact match with one of the three supported locales is saved, and the method
            // returns before touching the resource Configuration in this call.
            if (Locale.SIMPLIFIED_CHINESE.equals(locale) ||
                    Locale.TRADITIONAL_CHINESE.equals(locale) ||
                    Locale.ENGLISH.equals(locale)) {
                setLocale(context, locale);
                return;
            } else {
                // Any other default is mapped. For example, zh_HK whose script from
                // LocaleUtils.getScript is Hant becomes zh_TW, zh with any other script becomes
                // zh_CN, and fr_FR becomes en. The mapped locale is saved and then applied below.
                final String language = locale.getLanguage();
                final String scriptTag = LocaleUtils.getScript(locale);
                if ("zh".equals(language)) {
                    if ("Hant".equals(scriptTag)) {
                        locale = Locale.TRADITIONAL_CHINESE;
                    } else {
                        locale = Locale.SIMPLIFIED_CHINESE;
                    }
                } else {
                    locale = Locale.ENGLISH;
                }
                setLocale(context, locale);
            }
        } else {
            // When the saved locale already equals the current Configuration locale, no update is
            // made, which avoids flushing the layout cache on each call.
            if (locale.equals(conf.locale)) return;
        }
        // The chosen locale is written into the application Resources configuration, and the
        // layout cache is flushed so later resource lookups pick it up.
        conf.locale = locale;
        res.updateConfiguration(conf, displayMetrics);
        res.flushLayoutCache();
    }

    /**
     * Reads the current application Configuration, not the preferences, and collapses it to three
     * values: zh with script Hant gives TRADITIONAL_CHINESE, other zh gives SIMPLIFIED_CHINESE,
     * and every other language gives ENGLISH.
     */
    public static Locale getLocale(Context context) {
        Configuration config = context.getApplicationContext().getResources().getConfiguration();
        Locale locale = Locale.ENGLISH;
        if ("zh".equals(config.locale.getLanguage())) {
            if ("Hant".equals(LocaleUtils.getScript(config.locale))) {
                locale = Locale.TRADITIONAL_CHINESE;
            } else {
                locale = Locale.SIMPLIFIED_CHINESE;
            }
        }
        return locale;
    }

    /**
     * Passing null removes both keys, so getSavedLocale then returns null and the next applyLocale
     * falls back to the device default; a null language or country is stored as an empty string.
     */
    public static void setLocale(Context context, Locale locale) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (locale == null) {
            editor.remove("application_locale_language");
            editor.remove("application_locale_country");
        } else {
            String language = locale.getLanguage();
            String country = locale.getCountry();
            editor.putString("application_locale_language", language == null ? "" : language);
            editor.putString("application_locale_country", country == null ? "" : country);
        }
        editor.apply();
    }

    public static Locale getSavedLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String language = prefs.getString("application_locale_language", "");
        String country = prefs.getString("application_locale_country", "");
        // An empty language means nothing was saved. The country may be empty, so a saved ENGLISH
        // comes back as new Locale("en", ""), which equals Locale.ENGLISH.
        return !TextUtils.isEmpty(language) ? new Locale(language, country) : null;
    }

    /**
     * Keeps a three-state value under audiorecord_permission, defaulting to 1. The first call
     * moves 1 to 2 and still returns false, so a second call returns true unless 3 has been stored
     * by then; every value other than 1 and 3 counts as granted.
     */
    public static boolean checkAudioRecordPermission(Context context) {
        boolean permission = false;
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        int audioPermission = prefs.getInt("audiorecord_permission", 1);
        switch (audioPermission) {
            case 1: {//从来没有询问过
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("audiorecord_permission", 2);
                editor.apply();
                permission = false;
                break;
            }
            case 3: {//禁止授权录音权限
                permission = false;
                break;
            }
            default: {//授权录音权限
                permission = true;
                break;
            }
        }

        return permission;
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null, not an empty string, when the key is absent; isVersionSupported relies on that
     * null check.
     */
    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Each token field goes through its own putString, so three separate apply calls are queued
     * rather than one combined edit.
     */
    public static void saveTokens(Context context, DataTypes.RefreshTokenBundle tokenBundle) {
        putString(context, "Auth-Token", tokenBundle.auth_token);
        putString(context, "refresh_token", tokenBundle.refresh_token);
        putString(context, "expires_at", tokenBundle.expires_at);
    }

    public static void setCacheRootDir(Context context, String dir) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CybezoCacheRootDir", dir);
        editor.apply();
    }

    /**
     * Returns null when the key was never written; initConfig uses that null to decide whether to
     * compute and persist the cache root.
     */
    public static String getCacheRootDir(Context context) {
        String CacheRootDir = null;

        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("CybezoCacheRootDir")) {
                CacheRootDir = prefs.getString("CybezoCacheRootDir", null);
            }
        }
        return CacheRootDir;
    }

    /**
     * Stores the whole user as JSON under the single contact key, replacing any earlier one;
     * getContact, isSameEnterprise and the invite-link methods all read this entry.
     */
    public static void saveContact(Context c, UserInfo u) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("contact", JSON.toJSONString(u));
        editor.apply();
    }

    public static UserInfo getContact(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String json = preferences.getString("contact", null);
        if (json != null) {
            return JSON.parseObject(json, UserInfo.class);
        } else {
            return null;
        }
    }

    /**
     * Returns false when no contact has been saved; otherwise compares the stored contact's
     * enterprise id with that of c.
     */
    public static boolean isSameEnterprise(Context context, Contact c) {
        Contact cache = SettingProvider.getContact(context);
        if (cache != null) {
            return cache.getEnterprise_id() == c.getEnterprise_id();
        } else {
            return false;
        }
    }

    /**
     * Each user gets its own key built from the id, e.g. id 42 is stored under user_detail_42. A
     * null detail writes nothing, and the remove followed by put in one editor leaves the new JSON
     * in place.
     */
    public static void saveUserDetail(Context c, UserDetail d) {
        if (d != null) {
            SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
            String key = "user_detail_" + d.getId();
            SharedPreferences.Editor editor = preferences.edit();
            if (preferences.contains(key)) {
                editor.remove(key);
            }
            editor.putString(key, JSON.toJSONString(d));
            editor.apply();
        }
    }

    /**
     * Reads the key that saveUserDetail builds for the same id and returns null when nothing was
     * saved for it.
     */
    public static UserDetail getUserDetail(Context c, long id) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String key = "user_detail_" + id;
        String json = preferences.getString(key, null);
        if (json != null) {
            return JSON.parseObject(json, UserDetail.class);
        } else {
            return null;
        }
    }


    /**
     * Returns null, not an empty list, when nothing was stored; otherwise the stored JSON array is
     * parsed back into ExternalCoactor objects.
     */
    public static List<DataTypes.ExternalCoactor> getCollabExternalCoactorList(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String json = preferences.getString("collab_external_coactor_list", null);
        if (json != null) {
            return JSON.parseArray(json, DataTypes.ExternalCoactor.class);
        } else {
            return null;
        }
    }

    /**
     * The whole stored list is replaced on each call rather than merged with the earlier one.
     */
    public static void setCollabExternalCoactorList(Context c, List<DataTypes.ExternalCoactor> list) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("collab_external_coactor_list", JSON.toJSONString(list));
        editor.apply();
    }

    public static DataTypes.ExternalCoactor getCollabExternalLastChoose(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String lastChoose = preferences.getString("collab_external_last_choose", null);
        if (lastChoose != null) {
            return JSON.parseObject(lastChoose, DataTypes.ExternalCoactor.class);
        } else {
            return null;
        }
    }

    public static void setCollabExternalLastChoose(Context c, DataTypes.ExternalCoactor lastChoose) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("collab_external_last_choose", JSON.toJSONString(lastChoose));
        editor.apply();
    }

    /**
     * Removes both collaborator keys in one apply, so getCollabExternalCoactorList and
     * getCollabExternalLastChoose both return null afterwards.
     */
    public static void clearCollabExternal(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (sp.contains("collab_external_coactor_list")) {
            editor.remove("collab_external_coactor_list");
        }
        if (sp.contains("collab_external_last_choose")) {
            editor.remove("collab_external_last_choose");
        }
        editor.apply();
    }

    public static void setNotificationNum(Context c, int num) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("notification_num", num);
        editor.apply();
    }

    /**
     * Defaults to 1, not 0, when nothing was stored.
     */
    public static int getNotificationNum(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.getInt("notification_num", 1);
    }

    public static void setKeepLoginState(Context c, boolean state) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("KEEPLOGINSTATE", state);
        editor.apply();
    }

    /**
     * A missing key is treated as true and that default is written back, so hasKey(c,
     * "KEEPLOGINSTATE") is true after the first check.
     */
    public static boolean isKeepLoginState(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        if (sp.contains("KEEPLOGINSTATE")) {
            return sp.getBoolean("KEEPLOGINSTATE", true);
        } else {
            SettingProvider.setKeepLoginState(c, true);
            return true;
        }
    }

    public static void setFirstLogin(Context c, boolean state) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("is_frist_login", state);
        editor.apply();
    }

    /**
     * Defaults to true until setFirstLogin stores a value under the is_frist_login key.
     */
    public static boolean isFirstLogin(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.getBoolean("is_frist_login", true);
    }

    public static void setWifyDownload(Context c, boolean state) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("WIFYDOWNLOAD", state);
        editor.apply();
    }

    /**
     * Defaults to true when no value was stored.
     */
    public static boolean isWifyDownload(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.getBoolean("WIFYDOWNLOAD", true);
    }

    /**
     * Returns null when the enterprise key is absent; otherwise the stored JSON is parsed into an
     * Enterprise.
     */
    public static DataTypes.Enterprise getEnterprise(Context c) {
        DataTypes.Enterprise retVal = null;
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        if (sp.contains("enterprise")) {
            retVal = JSON.parseObject(sp.getString("enterprise", ""), DataTypes.Enterprise.class);
        }
        return retVal;
    }

    public static void setDocReviewState(Context c, int state) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("DOCREVIEWSTATE", state);
        editor.apply();
    }

    /**
     * Both review states default to 0 when not yet stored.
     */
    public static int getDocReviewState(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.getInt("DOCREVIEWSTATE", 0);
    }

    public static void setPptReviewState(Context c, int state) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("PPTREVIEWSTATE", state);
        editor.apply();
    }

    public static int getPptReviewState(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.getInt("PPTREVIEWSTATE", 0);
    }

    /**
     * Joins the names with semicolons and no trailing separator, e.g. {"a","b"} becomes a;b; a
     * null or empty array stores an empty string.
     */
    public static void setCompleteUsers(Context c, String[] users) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        StringBuilder sb = new StringBuilder("");
        if (users != null) {
            for (int i = 0; i < users.length; i++) {
                sb.append(users[i]);
                if (i < users.length - 1) {
                    sb.append(";");
                }
            }
        }
        editor.putString("completeUsers", sb.toString());
        editor.apply();
    }

    /**
     * An empty stored string returns null rather than an empty array; otherwise the text is split
     * on semicolons, so a;b gives two entries.
     */
    public static String[] getCompleteUsers(Context c) {
        String[] retVal = null;
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        String users = sp.getString("completeUsers", "");
        if (users != null && !"".equals(users)) {
            retVal = users.split(";");
        }
        return retVal;
    }

    public static boolean isGuidDemoUser(Context c) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.getBoolean("guidDemoUser", false);
    }

    public static void setGuidDemoUser(Context c, boolean guidDemoUser) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guidDemoUser", guidDemoUser);
        editor.apply();
    }

    /**
     * Returns true when no version has been stored yet or when the stored one differs from
     * version; it returns false only on an exact match.
     */
    public static boolean isLoginVersionChanged(Context context, String version) {
        SharedPreferences preferences = context.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return !(preferences.contains("Current_Login_Version")
                && preferences.getString("Current_Login_Version", "").equals(version));
    }

    public static void setCurrentLoginVersion(Context context, String version) {
        SharedPreferences preferences = context.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("Current_Login_Version", version);
        editor.apply();
    }

    public static boolean hasKey(Context c, String key) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * The key includes the stored contact's id, so each user keeps a separate link. If no contact
     * is stored, getId throws, the exception is printed, and the empty edit is still applied.
     */
    public static void saveInviteLink(Context c, DataTypes.InviteLinkResponse link) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString("invite_link_" + SettingProvider.getContact(c).getId(), JSON.toJSONString(link));
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Returns null when no contact is stored, when no link was saved for that contact's id, or
     * when parsing throws, since that exception is swallowed.
     */
    public static DataTypes.InviteLinkResponse getInviteLink(Context c) {
        DataTypes.InviteLinkResponse retVal = null;
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        UserInfo contact = SettingProvider.getContact(c);
        if (contact == null) return retVal;
        String json = sp.getString("invite_link_" + contact.getId(), null);
        if (json != null) {
            try {
                retVal = JSON.parseObject(json, DataTypes.InviteLinkResponse.class);
            } catch (Exception e) {
            }
        }
        return retVal;
    }

    /**
     * Removes only the link of the currently stored contact; with no contact, the exception is
     * printed and nothing is removed.
     */
    public static void clearInviteLink(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.remove("invite_link_" + SettingProvider.getContact(c).getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.apply();
    }

    /**
     * Stores the enum constant names of type and order so they can be resolved by name later; null
     * removes both keys.
     */
    public static void saveFileListSort(Context context, BaseItemSort sort) {
        SharedPreferences sp = context.getSharedPreferences(CybezoConfiguration.preferenceName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (sort == null) {
            editor.remove("file_list_sort_type");
            editor.remove("file_list_sort_order");
        } else {
            editor.putString("file_list_sort_type", sort.type.name());
            editor.putString("file_list_sort_order", sort.order.name());
        }
        editor.apply();
    }

    /**
     * Missing keys reach BaseItemSort.create as empty strings; a null context returns null without
     * reading preferences.
     */
    public static BaseItemSort getFileListSort(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
            return BaseItemSort.create(sp.getString("file_list_sort_type", ""), sp.getString("file_list_sort_order", ""));
        }
        return null;
    }

    /**
     * Returns null when the Auth-Token key is absent, which keeps a missing token distinct from an
     * empty stored one.
     */
    public static String getAuthToken(Context context) {
        String retVal = null;
        SharedPreferences sp = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("Auth-Token")) {
                retVal = sp.getString("Auth-Token", "");
            }
        }
        return retVal;
    }

    /**
     * Versions accumulate as a semicolon-prefixed string: adding 1.2 then 1.3 to an empty entry
     * gives ;1.2;1.3, and a version already present is not appended again. These writes use
     * commit, which writes synchronously, unlike the apply used elsewhere.
     */
    public static void addIgnoredVersion(Context c, String version) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String ignoreThisVersion = sp.getString("ignore_this_version", "");
        if (!ignoreThisVersion.contains(";" + version)) {
            StringBuilder ignoreAccumulate = new StringBuilder(ignoreThisVersion);
            ignoreAccumulate.append(";")
                    .append(version);
            sp.edit().putString("ignore_this_version", ignoreAccumulate.toString()).commit();
        }
    }

    /**
     * Deletes the ;version substring, e.g. ;1.2;1.3 without 1.3 becomes ;1.2; a version that is
     * not present leaves the string unchanged, though it is still rewritten.
     */
    public static void removeIgnoredVersion(Context c, String version) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String ignoreThisVersion = sp.getString("ignore_this_version", "");
        ignoreThisVersion = ignoreThisVersion.replace(";" + version, "");
        sp.edit().putString("ignore_this_version", ignoreThisVersion).commit();
    }

    /**
     * Splitting ;1.2;1.3 on semicolons yields an empty first element, which the isEmpty check
     * skips, then 1.2 and 1.3, each compared for equality.
     */
    public static boolean isVersionIgnored(Context c, String version) {
        SharedPreferences sp = c.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        String[] versions = sp.getString("ignore_this_version", "").split(";");
        if (versions != null) {
            for (String savedVersion : versions) {
                if (!TextUtils.isEmpty(savedVersion) && savedVersion.equals(version)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the CacheDir key, which is separate from the CybezoCacheRootDir key that initConfig
     * reads and writes.
     */
    public static void setCacheDir(Context context, String dir) {
        SharedPreferences prefs = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CacheDir", dir);
        editor.apply();
    }

    public static String getCacheDir(Context context) {
        SharedPreferences pre = context.getSharedPreferences(CybezoConfiguration.preferenceName, Context.MODE_PRIVATE);
        return pre.getString("CacheDir", null);
    }

    /**
     * Overwrites the password with an empty string rather than removing the key, so
     * hasKey(context, "password") stays true.
     */
    public static void clearPassword(Context context) {
        putString(context, "password", "");
    }
}
