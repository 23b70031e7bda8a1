/*
 * Static logging entry points that take a tag and a message, plus isDebug, which always reports
 * true.
 */
package com.cybezo.utils;

// Logging calls are no-ops.
public class AppDebug {
    public static boolean isDebug() {
        return true;
    }

    public static void verbose(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void warning(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void error(String tag, String message, Throwable e) {
    }
    public static String logPath = "/Cybezo/cybezo_logcat.log";
}
