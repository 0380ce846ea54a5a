/*
 * Turns epoch millis and second counts into text and calendar fields, computes ages, picks random
 * numbers and switches the app locale. currentChatUid and appKey are mutable statics that other
 * classes set and read.
 */
package com.weltatra.yizhiliao.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.weltatra.yizhiliao.base.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Dates, ages and durations; also the app's language and two values shared app-wide.
 */
public class DateUtils {

    /** The user whose chat screen is open ("" when none). */
    public static String currentChatUid = "";

    /** The RongCloud app key, from the remote config. */
    public static String appKey;

    /** Stored "language" index to language code; index 2 is Arabic (laid out right to left). */
    private static final String[] LANGUAGES = {"in", "in", "ar", "vi"};

    private static final Random random = new Random();

    public static String format(SimpleDateFormat format, long millis) {
        return format.format(new Date(millis));
    }

    /**
     * Today as yyyyMMdd.
     */
    public static String getDate() {
        // Locale.US keeps the digits Western whatever language setLanguage chose.
        return format(new SimpleDateFormat("yyyyMMdd", Locale.US), System.currentTimeMillis());
    }

    /**
     * Whole years from a birthday (epoch millis) to now.
     */
    public static int getAge(long birthdayMillis) {
        Calendar birth = calendar(birthdayMillis);
        Calendar now = Calendar.getInstance();
        // Subtracts one year when this year's birthday has not yet come by day of year. E.g. born
        // on day 200 of 1990 and today is day 150 of 2020: 30 - 1 = 29. A birthday in the future
        // clamps to 0.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * The month of a date, 0 for January.
     */
    public static int getMonth(long millis) {
        return calendar(millis).get(Calendar.MONTH);
    }

    public static int getDay(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * A random int from min (inclusive) to bound (exclusive).
     */
    public static int randomInt(int bound, int min) {
        // bound must be greater than min or nextInt throws; e.g. randomInt(10, 3) gives 3 to 9.
        return min + random.nextInt(bound - min);
    }

    /**
     * Seconds as mm:ss, or h:mm:ss from an hour on.
     */
    public static String formatTime(int seconds) {
        // E.g. 3725 s gives h 1, m 2, s 5, so "1:02:05"; 125 s gives "02:05".
        int h = seconds / 3600;
        int m = seconds / 60 % 60;
        int s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Minutes as mm:ss.
     */
    public static String formatDuration(int minutes) {
        // From 60 minutes on, the result includes hours: 90 gives 5400 s, so "1:30:00".
        return formatTime(minutes * 60);
    }

    /**
     * "-1" for a user online now (a negative lastActiveAt), else how long ago the user was
     * active, such as "5 minutes ago"; "" when the time is unknown.
     */
    public static String formatLastActive(Context context, String lastActiveAt) {
        long time;
        try {
            // Null or non-numeric text is caught and gives "".
            time = Long.parseLong(lastActiveAt.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return "";
        }
        if (time < 0) {
            return "-1";
        }
        // Minute resolution; the platform phrases the span relative to now in the current locale.
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * Applies the stored "language" index to the app's resources; an unknown value leaves the
     * system language.
     */
    public static void setLanguage(String language) {
        int index;
        try {
            index = Integer.parseInt(language.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        // Indexes outside the table also leave the current locale.
        if (index < 0 || index >= LANGUAGES.length) {
            return;
        }
        Locale locale = new Locale(LANGUAGES[index]);
        // Also sets the JVM default, which later String.format and date calls without an explicit
        // locale use.
        Locale.setDefault(locale);
        Resources resources = MyApplication.getInstance().getResources();
        // Copies the configuration, so the current one is not changed in place before
        // updateConfiguration applies the copy.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
