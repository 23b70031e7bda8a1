/*
 * Static helpers with no shared state, grouped into display conversion, file work, network checks,
 * app and device facts, and view handling. The name functions all cut at the last slash through
 * getFileName. Sizing and deleting recurse through folders with listFiles. Both copy routes end in
 * one private stream copy that closes both streams. Network checks start from the active
 * NetworkInfo, and the transfer checks combine it with the Wi-Fi-only setting and a size.
 */
package com.cybezo.utils;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;

import com.cybezo.filecache.CybezoFileCache;
import com.cybezo.model.User;
import com.cybezo.model.UserInfo;
import com.cybezo.zsyp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Device, file, network and view helpers.
 */
public class SystemHelper {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10.3 dp at density 2.0 is
        // 20.6, plus 0.5 is 21.1, giving 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    // ---- files ----

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static long getFileSize(String path) {
        // A null path gives 0. File.length also gives 0 for a missing file, so missing entries add
        // nothing to getFilesSize.
        return path == null ? 0 : new File(path).length();
    }

    public static long getFilesSize(List<String> paths) {
        long size = 0;
        for (String path : paths) {
            size += getFileSize(path);
        }
        return size;
    }

    public static long getLastModified(String path) {
        return new File(path).lastModified();
    }

    /**
     * Size of a file, or of everything under a folder.
     */
    public static long getFolderSize(Context context, String path) {
        return sizeOf(new File(path));
    }

    private static long sizeOf(File file) {
        // listFiles returns null for a plain file, a missing path or an unreadable folder. Those
        // are sized with length, which is 0 when missing, and the recursion stops there.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /**
     * The last part of a path.
     */
    public static String getFileName(String path) {
        // lastIndexOf gives -1 when there is no slash, so adding 1 keeps the whole string; a
        // trailing slash gives an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * A file name without its extension: "a.b.txt" gives "a.b".
     */
    public static String getBaseName(String name) {
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        // Testing dot > 0 rather than >= 0 keeps a leading dot: ".profile" is its own base name.
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    /**
     * The extension without the dot, "" when there is none.
     */
    public static String getExtension(String name) {
        String fileName = getFileName(name);
        int dot = fileName.lastIndexOf('.');
        // Same rule as getBaseName: "a.b.txt" gives "txt", while ".profile" and "readme" give "".
        return dot > 0 ? fileName.substring(dot + 1) : "";
    }

    /**
     * A path in the photo album folder that is not taken yet: "a.jpg", then "a(1).jpg" and so on,
     * counting from index.
     */
    public static String createSavePath(String baseName, String extension, int index) {
        String dir = CybezoFileCache.getSecondaryDir();
        // A null or empty extension adds no dot at all.
        String suffix = extension == null || extension.isEmpty() ? "" : "." + extension;
        String path;
        do {
            // Index 0 adds no suffix. Starting at 0 with a.jpg taken, the loop tries a.jpg, then
            // a(1).jpg; starting at 2, it tries a(2).jpg first. Only existence is checked, and the
            // file is not created here.
            path = dir + "/" + baseName + (index > 0 ? "(" + index + ")" : "") + suffix;
            index++;
        } while (fileExists(path));
        return path;
    }

    public static void createDirs(File dir) throws IOException {
        // mkdirs returns false when the folder already exists, so isDirectory decides. The
        // exception comes only when no folder is there afterwards, such as when a plain file holds
        // the name.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /**
     * Creates the file, and its folder, when missing.
     */
    public static void prepareFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            createDirs(parent);
        }
        // createNewFile leaves an existing file as it is, and its false result then needs no
        // handling; a real failure throws IOException.
        file.createNewFile();
    }

    public static void copyFile(String src, String dest) throws IOException {
        // The input stream opened here is closed by copy, even when the destination cannot be
        // opened.
        copy(new FileInputStream(src), dest);
    }

    /**
     * Writes the stream to dest and closes it.
     */
    private static void copy(InputStream in, String dest) throws IOException {
        try {
            // Opening out inside the outer try means in is still closed when dest cannot be
            // created.
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // out is closed before in; a failing read or write still passes through both
                // finally blocks.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deletePath(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete removes only an empty folder; a plain file has no
        // child list. Failed deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Lower-case hex MD5 of the file, null when it cannot be read.
     */
    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // digest is called once, after the whole file is read; its 16 bytes become 32 hex
            // digits.
            return toHexString(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            // An unreadable file and a missing algorithm both end here and give null, so callers
            // must check for null.
            e.printStackTrace();
            return null;
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff passes each byte as 0 to 255, so -1 prints as "ff". %02x pads 10
            // to "0a", keeping two digits per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * "1023 B", "1.5 KB", "2.0 MB", "1.2 GB".
     */
    public static String formatFileSize(long size) {
        // Below 1024 the raw count is shown, with no decimal.
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        // Starting at -1 lets the first division land on KB, since size is at least 1024 by now.
        int unit = -1;
        // Each pass divides by 1024 and moves up one unit, stopping at TB. 1536 gives 1.5 at unit
        // 0, "1.5 KB". 3,221,225,472 passes three times to 3.0, "3.0 GB". Past TB the number just
        // grows, for example "2048.0 TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format("%.1f %s", value, units[unit]);
    }

    /**
     * Free bytes on external storage, or on the data partition when none is mounted.
     */
    public static long getAvailableStorageSize() {
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        return dir.getUsableSpace();
    }

    /**
     * A local path for the content a shared Uri points to; content is copied into the temp cache
     * folder. Null when it cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: Uris already name a local path and are returned without copying.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The last path segment is the fallback name when the provider gives no display name.
        String name = uri.getLastPathSegment();
        try {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
            // getFileName drops any slash in the display name, so the copy lands directly in the
            // temp cache folder. A copy with the same name replaces the earlier one.
            String path = CybezoFileCache.getTempCacheDir() + "/" + getFileName(name);
            InputStream in = context.getContentResolver().openInputStream(uri);
            // A provider can return no stream; that case gives null, not an exception.
            if (in == null) {
                return null;
            }
            copy(in, path);
            return path;
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the media scanner add the file to the photo gallery.
     */
    public static void notifyMediaScan(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public static String getAppFolderName(Context context) {
        return context.getString(R.string.app_name);
    }

    // ---- network ----

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when transfers are set to Wi-Fi only and a transfer of this size would go over another
     * network.
     */
    public static boolean isWifiOnlyRestricted(Context context, long size) {
        // A size of 0 or less is never restricted, whatever the setting.
        return size > 0 && SettingProvider.isWifyDownload(context) && !isWifiConnected(context);
    }

    /**
     * True when a transfer over 10 MB would use mobile data.
     */
    public static boolean isMobileTrafficWarningNeeded(Context context, long size) {
        // The limit is 10,485,760 bytes and must be exceeded, so exactly 10 MB gives no warning.
        // With no network connected there is nothing to warn about.
        return size > 10 * 1024 * 1024 && isNetworkAvailable(context) && !isWifiConnected(context);
    }

    // ---- app and device ----

    public static boolean isCurrentUser(Context context, User user) {
        UserInfo me = SettingProvider.getContact(context);
        // Users match by id only; a missing stored contact or a null user gives false.
        return me != null && user != null && me.getId() == user.getId();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package name gives an empty version string rather than null.
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Registers a receiver for the app's own broadcasts; from SDK 33 it is marked not exported, which
     * SDK 34 requires.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Logs the device's build, for the firmware checks that follow.
     */
    public static void checkDevice() {
        AppDebug.debug("SystemHelper", "device " + Build.MANUFACTURER + " " + Build.MODEL + " " + Build.DISPLAY);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as the screen being off.
        return pm != null && pm.isInteractive();
    }

    // ---- views ----

    public static void hideSoftInput(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding works on the window token, so any view in the window can be passed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            // Focus is taken first because the input method attaches to the focused view.
            view.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Lays the content view out again.
     */
    public static void handleContentView(View view) {
        view.requestLayout();
    }

    /**
     * Shows the view with a circular reveal from its top left corner.
     */
    public static void revealView(View view) {
        view.setVisibility(View.VISIBLE);
        // The view is made visible in every case. The animation runs only when the view is
        // attached, because createCircularReveal throws for a detached view.
        if (view.isAttachedToWindow()) {
            // The end radius is the view's diagonal, which reaches the far corner from (0, 0): a
            // 300 by 400 view gives 500.
            Animator reveal = ViewAnimationUtils.createCircularReveal(view, 0, 0, 0,
                    (float) Math.hypot(view.getWidth(), view.getHeight()));
            reveal.start();
        }
    }

    /**
     * The drawable drawn at width x height, as a drawable of that intrinsic size.
     */
    public static Drawable resizeDrawable(Resources resources, Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable that was passed in, and it keeps these bounds afterwards.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new BitmapDrawable(resources, bitmap);
    }
}
