package com.cybezo.security.lock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.cybezo.CybezoApplication;
import com.cybezo.utils.SystemHelper;
import com.cybezo.zsyp.R;

import java.security.MessageDigest;

/**
 * The app's passcode lock: keeps the number or pattern password (as a digest), the auto-lock time,
 * auto-exit and the wrong-try count, and shows LockViewActivity when the app comes back to the
 * foreground after the auto-lock time.
 */
public class LockManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Stored under "lock_type"; TYPE_NONE, also the default, means no passcode is set.
     */
    static final int TYPE_NONE = 0, TYPE_NUMBER = 1, TYPE_PATTERN = 2;
    // With auto-exit on, this many wrong tries in a row sign the user out
    static final int MAX_ERROR_COUNT = 5;
    // Auto-lock choices: label and time in the background before the lock shows
    static final int[] AUTO_LOCK_MODES = {R.string.lock_auto_immediately, R.string.lock_auto_one_minute,
            R.string.lock_auto_five_minutes, R.string.lock_auto_fifteen_minutes};
    /**
     * In milliseconds, in the same order as AUTO_LOCK_MODES: 0, 1, 5 and 15 minutes.
     */
    private static final long[] AUTO_LOCK_TIMES = {0L, 60000L, 300000L, 900000L};
    private static final String PREFERENCE_NAME = "lock_setting";
    private static LockManager instance;

    private SharedPreferences prefs;
    private int startedCount;
    private boolean inBackground, locked;
    /**
     * Uses elapsedRealtime, so a change to the wall clock cannot shorten or stretch the time spent
     * in the background.
     */
    private long backgroundSince;
    private Class<?> skippedActivity;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    /**
     * Called once by the application; a cold start with a passcode set begins locked.
     */
    public void init(Application application) {
        prefs = application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        startedCount = 0;
        inBackground = false;
        // A cold start locks whenever a passcode exists, whatever the auto-lock time.
        locked = isLockEnabled();
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Forgets the password and every lock setting (logout).
     */
    public void reset(Context context) {
        // Clears the whole preference file, including the auto-lock time and auto-exit.
        edit(context).clear().apply();
        locked = false;
    }

    public boolean isLockEnabled() {
        return prefs.getInt("lock_type", TYPE_NONE) != TYPE_NONE;
    }

    /**
     * True while the lock screen waits for the password.
     */
    public boolean isLockActive() {
        return locked;
    }

    public boolean isNumberLockEnabled() {
        return prefs.getInt("lock_type", TYPE_NONE) == TYPE_NUMBER;
    }

    public boolean isPatternLockEnabled() {
        return prefs.getInt("lock_type", TYPE_NONE) == TYPE_PATTERN;
    }

    void setPassword(Context context, int type, String password) {
        // Only the digest is stored, and the wrong-try count restarts at zero.
        edit(context).putInt("lock_type", type).putString("password", digest(password)).putInt("error_count", 0).apply();
    }

    public void disableLock(Context context) {
        // The auto-lock time and the auto-exit setting survive disabling the lock.
        edit(context).remove("lock_type").remove("password").remove("error_count").apply();
        locked = false;
    }

    /**
     * Checks an entry; a wrong one is counted, and with auto-exit on the MAX_ERROR_COUNT-th wrong
     * try in a row signs the user out.
     */
    boolean verifyPassword(String input) {
        if (digest(input).equals(prefs.getString("password", null))) {
            // A correct entry resets the count: e.g. 4 wrong tries and then a right one start
            // again from 0.
            prefs.edit().putInt("error_count", 0).apply();
            locked = false;
            return true;
        }
        int count = getPasswordErrorCount() + 1;
        prefs.edit().putInt("error_count", count).apply();
        // With auto-exit on, the fifth wrong entry in a row signs the user out. With it off, the
        // count keeps growing.
        if (isAutoExitEnabled() && count >= MAX_ERROR_COUNT) {
            CybezoApplication.getInstance().logoutQuietly();
        }
        return false;
    }

    public int getPasswordErrorCount() {
        return prefs.getInt("error_count", 0);
    }

    /**
     * The string resource naming the chosen auto-lock time.
     */
    public int getAutoLockMode() {
        // The stored value is the index written by setAutoLockMode, and defaults to 0
        // (immediately).
        return AUTO_LOCK_MODES[prefs.getInt("auto_lock_mode", 0)];
    }

    void setAutoLockMode(Context context, int mode) {
        edit(context).putInt("auto_lock_mode", mode).apply();
    }

    public boolean isAutoExitEnabled() {
        return prefs.getBoolean("auto_exit", false);
    }

    public void setAutoExitEnabled(Context context, boolean enabled) {
        edit(context).putBoolean("auto_exit", enabled).apply();
    }

    /**
     * The next return to the foreground through this activity (e.g. from the camera it started)
     * does not lock.
     */
    public void skipLockFor(Class<?> activityClass) {
        skippedActivity = activityClass;
    }

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
    }

    private static String digest(String password) {
        // SHA-256 and UTF-8 are always available on the platform, so a failure here is unexpected
        // and is rethrown unchecked.
        try {
            return SystemHelper.toHexString(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // startedCount counts started activities, so only the first start after going to the
        // background is checked.
        if (startedCount++ == 0 && inBackground) {
            inBackground = false;
            // The skip works once: it is cleared whether or not it matched.
            boolean skipped = activity.getClass() == skippedActivity;
            skippedActivity = null;
            // e.g. in one-minute mode, 59 s in the background does not lock and 60 s does.
            if (!skipped && isLockEnabled() && SystemClock.elapsedRealtime() - backgroundSince
                    >= AUTO_LOCK_TIMES[prefs.getInt("auto_lock_mode", 0)]) {
                locked = true;
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // While locked, every resumed activity other than the lock screen brings the lock screen
        // forward; REORDER_TO_FRONT reuses an existing one.
        if (locked && !(activity instanceof LockViewActivity)) {
            activity.startActivity(new Intent(activity, LockViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A rotation stops and restarts the activity without leaving the app.
        if (--startedCount == 0 && !activity.isChangingConfigurations()) {
            inBackground = true;
            backgroundSince = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
