/*
 * Date and time helpers for display. truncateToDay finds the start of the day, and
 * formatRelativeTime uses it to bucket a timestamp into an age in seconds, minutes or hours,
 * yesterday, the day before, or a full date. formatRemainingTime shows a countdown in its largest
 * non-zero unit, and two helpers map between interval labels in the string resources and lengths
 * in seconds. truncateToDay keeps one lazily created static Calendar that all its callers share.
 */
package com.cybezo.baseutils;

import android.content.res.Resources;

import com.cybezo.utils.Utils;
import com.cybezo.zsyp.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {
    /**
     * Created on the first truncateToDay call and reused; each call resets its time from the
     * argument.
     */
    private static Calendar calendar;
    public static final Locale locale = Locale.CHINA;

    /**
     * Clears hour, minute and second in the device's default time zone; the locale only sets
     * calendar conventions.
     */
    public static long truncateToDay(long timestamp) {
        if (calendar == null) {
            calendar = new GregorianCalendar(locale);
        }
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }


    /**
     * Maps a label back to seconds by comparing it with the 1, 12 and 24 hour strings; any other
     * text, including the 7-day label or null, falls through to 604800.
     */
    public static long parseIntervalSeconds(Resources resources, String intervalTime) {
        return resources.getString(R.string.time_hour_1).equals(intervalTime) ? 60 * 60 :
                resources.getString(R.string.time_hour_12).equals(intervalTime) ? 60 * 60 * 12 :
                        resources.getString(R.string.time_hour_24).equals(intervalTime) ? 60 * 60 * 24 :
                                60 * 60 * 24 * 7;
    }

    /**
     * Reverse lookup: 3600, 43200 and 86400 get their labels, and every other value, not only
     * 604800, gets the 7-day label.
     */
    public static String getIntervalLabel(Resources resources, long interval) {
        return interval == 60 * 60 ? resources.getString(R.string.time_hour_1) :
                interval == 60 * 60 * 12 ? resources.getString(R.string.time_hour_12) :
                        interval == 60 * 60 * 24 ? resources.getString(R.string.time_hour_24) :
                                resources.getString(R.string.time_day_7);
    }


    public static String getDatePattern() {
        return "yyyy-MM-dd";
    }

    /**
     * 将一个给定的时间戳格式化为相对时间
     *
     * @param timestamp 要被格式化的时间戳
     * @return 一个表示相对时间的字符串
     */
    public static String formatRelativeTime(Resources resources, long timestamp) {
        String timelabel = null;
        Date time = Utils.toDate(timestamp);
        long now = System.currentTimeMillis();
        long today = truncateToDay(now);
        // Each earlier boundary is 86400000 ms before the one after it; e.g. a timestamp one hour
        // before today's midnight lands in the yesterday bucket.
        long yesterday = today - 1000L * 60 * 60 * 24;
        long day_before_yesterday = yesterday - 1000L * 60 * 60 * 24;
        long begin = time.getTime();
        SimpleDateFormat todayFormat = new SimpleDateFormat("HH:mm");
        SimpleDateFormat yearFormat = new SimpleDateFormat("yy/MM/dd HH:mm");

        // Today's timestamps are labelled by age: under 20 s gives time_just, 20 to 59 s gives
        // seconds, under an hour gives whole minutes, and anything else gives whole hours. For
        // example 150 s gives 150000 / 60000 = 2 minutes. A future timestamp has a negative age
        // and also gets time_just.
        if (begin >= today) {
            long temp = now - begin;
            if (temp / 1000 < 20) {
                timelabel = resources.getString(R.string.time_just);
            } else if (temp / 1000 >= 20 && temp / 1000 < 60) {
                timelabel = resources.getString(R.string.time_second_before, (int) (temp / 1000));
            } else if (temp / 1000 >= 60 && temp / 1000 < 60 * 60) {
                timelabel = resources.getString(R.string.time_mininute_before, (int) (temp / (1000 * 60)));
            } else if (temp / 1000 >= 60 * 60) {
                timelabel = resources.getString(R.string.time_hour_before, (int) (temp / (1000 * 60 * 60)));
            }
        } else {
            // Older timestamps show yesterday or the day before with HH:mm, and anything earlier
            // shows the yy/MM/dd HH:mm date.
            if (begin >= yesterday) {
                timelabel = resources.getString(R.string.yesterday) + " " + todayFormat.format(time);
            } else if (begin >= day_before_yesterday) {
                timelabel = resources.getString(R.string.day_before_yesterday) + " " + todayFormat.format(time);
            } else {
                timelabel = yearFormat.format(time);
            }
        }

        return timelabel;
    }

    /**
     * 将剩余的时间转换为可读的格式
     *
     * @param resources resources对象
     * @param endDate   结束时间
     * @return 可读的剩余的时间
     */
    public static String formatRemainingTime(Resources resources, Date endDate) {
        // t is whole seconds left, truncated toward zero, so a deadline 500 ms in the past gives 0
        // and does not count as expired.
        long t = (endDate.getTime() - new Date().getTime()) / 1000;
        // e.g. t = 90061 gives 1 day, 1 hour and 1 minute, and only the day string is shown
        // because days is checked first.
        long days = t / (60 * 60 * 24);
        long hours = t % (60 * 60 * 24) / (60 * 60);
        long mins = t % (60 * 60) / 60;
        long secs = t % (60 * 60);
        StringBuilder sb = new StringBuilder();

        // Only the largest non-zero unit is shown, and a negative t shows the expired string.
        if (t < 0) {
            sb.append(resources.getString(R.string.expired));
        } else if (days > 0) {
            sb.append(resources.getString(R.string.time_format_day, days));
        } else if (hours > 0) {
            sb.append(resources.getString(R.string.time_format_hour, hours));
        } else if (mins > 0) {
            sb.append(resources.getString(R.string.time_format_minute, mins));
        } else if (secs >= 0) {
            sb.append(resources.getString(R.string.time_format_second, secs));
        }

        return sb.toString();
    }

    public static String formatDateTime(long timestamp) {
        // A new formatter is built on each call, in the default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return sdf.format(timestamp);
    }
}
