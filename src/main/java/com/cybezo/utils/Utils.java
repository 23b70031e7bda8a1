package com.cybezo.utils;

import android.graphics.Bitmap;
import android.text.Layout;
import android.widget.TextView;

import com.cybezo.baseutils.TimeUtils;

import org.joda.time.DateTime;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Time, size and text helpers. Server times are in seconds.
 */
public class Utils {
    /**
     * Example: 1,500 seconds gives 1,500,000 ms. The 1000L keeps the product in long arithmetic.
     */
    public static long toMillis(long seconds) {
        return seconds * 1000L;
    }

    public static Date toDate(long seconds) {
        return new Date(toMillis(seconds));
    }

    public static String formatTime(long seconds) {
        return TimeUtils.formatDateTime(toMillis(seconds));
    }

    /**
     * fallback is shown for a time of 0 or less.
     */
    public static String formatDate(long millis, String fallback) {
        // Only a positive time is formatted, so 0 shows fallback.
        return millis > 0 ? TimeUtils.formatDateTime(millis) : fallback;
    }

    public static boolean isExpired(long millis) {
        // A time equal to now does not count as expired; only a strictly earlier one does.
        return millis < System.currentTimeMillis();
    }

    /**
     * Milliseconds of an ISO date text such as "2024-03-05".
     */
    public static long parseDate(String text) {
        // Text that is not an ISO date makes Joda throw IllegalArgumentException.
        return DateTime.parse(text).getMillis();
    }

    /**
     * noLimit is shown for a size below 0.
     */
    public static String formatSize(long size, String noLimit) {
        // Only a negative size means no limit here; 0 is formatted as a size, unlike the String
        // overload.
        return size < 0 ? noLimit : SystemHelper.formatFileSize(size);
    }

    /**
     * A space value as text; an empty one, or 0 or less, means no limit.
     */
    public static String formatSize(String size, String noLimit) {
        // Null and "" count as 0, and so as no limit. Non-numeric text throws
        // NumberFormatException.
        long value = size == null || size.isEmpty() ? 0 : Long.parseLong(size);
        return value <= 0 ? noLimit : SystemHelper.formatFileSize(value);
    }

    /**
     * Writes the bitmap as JPEG; false when it could not be written.
     */
    public static boolean saveBitmap(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality is 90 on the 0 to 100 JPEG scale. The finally block still closes the stream
            // after this return.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // out is still null when the stream could not be opened.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True when the text view cut its last line short.
     */
    public static boolean isTextEllipsized(TextView view) {
        Layout layout = view.getLayout();
        // A view not yet laid out has no layout, so it counts as not ellipsized.
        return layout != null && layout.getLineCount() > 0
                && layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    /**
     * A name may hold none of \ / : * ? " < > |.
     */
    public static boolean isValidName(String name) {
        // An empty name passes. A null name throws.
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            if (name.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
