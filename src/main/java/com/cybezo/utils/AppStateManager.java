/*
 * Tracks whether the app is in the foreground by registering a single instance as the
 * application's activity lifecycle callbacks. It notifies listeners of activity creation and of
 * foreground and background transitions. A resume marks the app foreground at once, but a pause
 * only schedules a check 500 ms later, so switching activities (where the next resume cancels the
 * check) reports no background. init must run before getInstance or any static helper that calls
 * it.
 */
package com.cybezo.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.cybezo.config.CybezoConfiguration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppStateManager implements Application.ActivityLifecycleCallbacks {

    /**
     * inForeground starts false, so the first resume ever reports onAppForeground. paused is true
     * whenever the latest of the resume and pause callbacks was a pause.
     */
    boolean inForeground = false, paused = true;
    /**
     * The pending background check, kept so the next pause or resume can cancel it before it runs.
     */
    private Runnable backgroundCheck;
    private static AppStateManager instance;

    /**
     * Notification loops iterate a snapshot, so a listener may add or remove listeners while being
     * called without breaking the loop.
     */
    CopyOnWriteArrayList<OnStateChangeListener> listeners = new CopyOnWriteArrayList<OnStateChangeListener>();
    /**
     * Bound to the Looper of the thread that constructs the instance, which is where the delayed
     * background checks run. Constructing on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    /**
     * Throws IllegalStateException until init has run once. The static helpers that call this
     * share that precondition.
     */
    public static AppStateManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Foreground is not initialised - invoke "
                            + "at least once with parameterised init/get");
        }
        return instance;
    }

    /**
     * Only the first call creates the instance and registers it with the builder's Application, so
     * callbacks are never registered twice. Every call replaces the main activity class, with null
     * if the builder never set one.
     */
    public static AppStateManager init(Builder builder) {
        if (instance == null) {
            instance = new AppStateManager();
            builder.application
                    .registerActivityLifecycleCallbacks(instance);
        }
        instance.topActivityClass = builder.topActivityClass;
        return instance;
    }

    /**
     * Returns null when no main activity class is set. String.equals(null) is false, so
     * isMainActivity and hasRootActivity then return false.
     */
    private String getRootActivityName() {
        return topActivityClass != null ? topActivityClass.getName() : null;
    }

    private Class<? extends Activity> topActivityClass;

    public boolean isInBackground() {
        return !inForeground;
    }

    /**
     * Adding a listener already present has no effect, so no listener is notified twice per event.
     */
    public void addStateChangeListener(OnStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateChangeListener(OnStateChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        AppDebug.verbose(tag,
                "one activity be created : " + activity.getClass().getName());
        // Each listener is called inside its own try block, so an exception from one is logged and
        // the rest are still notified.
        for (OnStateChangeListener l : listeners) {
            try {
                l.onActivityCreate(activity);
            } catch (Exception exc) {
                AppDebug.error(tag, "OnStateChangeListener threw exception!", exc);
            }
        }


        isTopActivity(activity, activity.getClass());
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        // Cancels any earlier check and schedules a new one 500 ms out. Example: activity A pauses
        // at 0 ms and B resumes at 100 ms; the resume clears paused and removes the check, so no
        // background event fires. With no resume before 500 ms, inForeground turns false and each
        // listener gets onAppBackground once.
        paused = true;
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
        handler.postDelayed(backgroundCheck = new Runnable() {
            public void run() {
                // inForeground keeps the background from being reported twice in a row, and paused
                // confirms no resume came in since the pause.
                if (inForeground && paused) {
                    inForeground = false;
                    AppDebug.debug(tag, "went background");
                    for (OnStateChangeListener l : listeners) {
                        try {
                            l.onAppBackground();
                        } catch (Exception exc) {
                            AppDebug.error(tag,
                                    "OnStateChangeListener threw exception!", exc);
                        }
                    }
                } else {
                    AppDebug.verbose(tag, "still foreground");
                }
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // wasBackground is read before inForeground is set, so onAppForeground fires only on the
        // process's first resume or the first resume after a background report. Resumes in between
        // only cancel the pending check.
        boolean wasBackground = !inForeground;
        inForeground = true;
        if (backgroundCheck != null) {
            handler.removeCallbacks(backgroundCheck);
        }
        if (wasBackground) {
            AppDebug.verbose(tag, "went foreground");
            for (OnStateChangeListener l : listeners) {
                try {
                    l.onAppForeground(activity);
                } catch (Exception exc) {
                    AppDebug.error(tag,
                            "OnStateChangeListener threw exception!", exc);
                }
            }
        } else {
            AppDebug.verbose(tag, "still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity,
                                            Bundle outState) {
    }

    /**
     * Compares the task's top activity with the given activity's own class. Returns false while
     * the tracked state says the app is in the background.
     */
    public static boolean isActivityOnTop(Activity activity) {
        return isTopActivity(activity, activity.getClass());
    }

    /**
     * Activity lifecycle
     */

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * onAppBackground runs from the delayed check on the handler's thread. The other two run
     * inside the lifecycle callbacks.
     */
    public static interface OnStateChangeListener {
        /**
         * Called when the application enters the background
         */
        public void onAppBackground();

        /**
         * Called when the application enters the foreground
         */
        public void onAppForeground(Activity activity);

        /**
         * Called for every activity the application creates, before any foreground check.
         */
        public void onActivityCreate(Activity activity);
    }

    /**
     * No-op implementation, so a listener can extend it and override only the callbacks it needs.
     */
    public static class SimpleStateChangeListener implements
            OnStateChangeListener {
        @Override
        public void onAppBackground() {
        }

        @Override
        public void onAppForeground(Activity activity) {
        }

        @Override
        public void onActivityCreate(Activity activity) {
        }
    }

    /**
     * Log tag for this class: its fully qualified name.
     */
    public static final String tag = AppStateManager.class.getName();

    /**
     * 判断指定包名的进程是否存活
     *
     * @param context     context
     * @param processName 包名
     * @return 是否存活
     */
    public static boolean isProcessRunning(Context context, String processName) {
        // The name matched is the package name, a colon, then processName, so callers pass only
        // the part after the colon. For example, "push" matches the process named with the package
        // name followed by ":push". Returns false when no running process matches.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos) {
            if (runningAppProcessInfo.processName.equals(context.getPackageName() + ":" + processName)) {
                AppDebug.debug(processName, "=================>>>>>>>>" + processName + " is running");
                return true;
            }
        }

        AppDebug.debug(processName, "=================>>>>>>>>" + processName + " is not running");
        return false;
    }

    /**
     * Uses the same name rule as isProcessRunning and kills only the first matching process, by
     * its pid. Returns false when none matches.
     */
    public static boolean killProcess(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos) {
            String tempProcess = context.getPackageName() + ":" + processName;
            if (runningAppProcessInfo.processName.equals(tempProcess)) {
                AppDebug.debug(processName, "=================>>>>>>>>kill " + processName);
                android.os.Process.killProcess(runningAppProcessInfo.pid);
                return true;
            }
        }
        return false;
    }

    public static boolean isTopActivity(Context context, Class<? extends Activity> topClass) {
        ActivityManager activityManager = (ActivityManager) (context.getSystemService(Context.ACTIVITY_SERVICE));
        ComponentName cn = null;
        // getInstance throws if init never ran. A background state returns false without querying
        // any tasks.
        if (getInstance().isInBackground()) {
            return false;
        }
        // From Android M, the first of the app's own tasks is read; earlier versions ask for the
        // single most recent running task. In both cases only the top activity's class name is
        // compared with topClass's full name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> list = activityManager.getAppTasks();
            ActivityManager.AppTask activity = list.get(0);
            ActivityManager.RecentTaskInfo recentTaskInfo = activity != null ? activity.getTaskInfo() : null;
            cn = recentTaskInfo != null ? recentTaskInfo.topActivity : null;
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo running = tasks != null ? tasks.get(0) : null;
            cn = running != null ? running.topActivity : null;
        }
        if (cn == null) {
            return false;
        }
        return cn.getClassName().equals(topClass.getName());
    }

    /**
     * True only when the given activity is on top of the first task and that task's base activity
     * is the main class set through the Builder.
     */
    public static boolean isMainActivity(Activity activity) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            ActivityManager.AppTask task = tasks.get(0);
            ActivityManager.RecentTaskInfo recentTaskInfo = task != null ? task.getTaskInfo() : null;
            if (recentTaskInfo != null && recentTaskInfo.topActivity != null && recentTaskInfo.baseActivity != null
                    && recentTaskInfo.topActivity.getClassName().equals(activity.getClass().getName())
                    && recentTaskInfo.baseActivity.getClassName().equals(getInstance().getRootActivityName())) {
                return true;
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo running = tasks.get(0);
            if (running != null && running.topActivity != null && running.baseActivity != null
                    && running.topActivity.getClassName().equals(activity.getClass().getName())
                    && running.baseActivity.getClassName().equals(getInstance().getRootActivityName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches every app task from Android M, or the ten most recent running tasks before it, for
     * one whose base activity is the configured main class.
     */
    public static boolean hasRootActivity(Context context) {
        ActivityManager activityManager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                if (task != null) {
                    ActivityManager.RecentTaskInfo recentTaskInfo = task.getTaskInfo();
                    if (recentTaskInfo != null && recentTaskInfo.baseActivity != null && recentTaskInfo.baseActivity.getClassName().equals(getInstance().getRootActivityName())) {
                        return true;
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);
            for (int i = 0; i < tasks.size(); i++) {
                ActivityManager.RunningTaskInfo task = tasks.get(i);
                if (task != null) {
                    if (task.baseActivity != null && task.baseActivity.getClassName().equals(getInstance().getRootActivityName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * From Android M, only the lifecycle-tracked state is used. Before that, if the foreground
     * task's top activity belongs to CybezoConfiguration.packageName, the result is false without
     * consulting the tracked state.
     */
    public static boolean isAppInBackground(Context context) {
        boolean isBackground = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isBackground = getInstance().isInBackground();
        } else {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            String currentPackageName = tasks.get(0).topActivity.getPackageName();
            AppDebug.debug(tag, " ===========================>>>> currentPackageName " + currentPackageName);
            if (!CybezoConfiguration.packageName.equals(currentPackageName)) {
                isBackground = getInstance().isInBackground();
            }
        }
        return isBackground;
    }

    /**
     * Compares the base activity of the most recent running task, not its top activity, with
     * activityName, which must be a fully qualified class name.
     */
    public static boolean isTopActivityNamed(Activity activity, String activityName) {
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(
                1);
        ComponentName componentInfo = runningTaskInfos.get(0).baseActivity;

        return componentInfo != null && componentInfo.getClassName().equals(activityName);
    }

    /**
     * False once the activity is finishing or destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * Collects the arguments for init: the Application, required at construction, and the optional
     * main activity class used by the task checks.
     */
    public static class Builder {
        final Application application;
        Class<? extends Activity> topActivityClass;

        public Builder(Application application) {
            this.application = application;
        }

        /**
         * The activity that is the root of the app's task.
         */
        public Builder setMainActivityClass(Class<? extends Activity> activityClass) {
            this.topActivityClass = activityClass;
            return this;
        }
    }
}
