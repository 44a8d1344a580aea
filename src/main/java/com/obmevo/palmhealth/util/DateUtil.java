package com.obmevo.palmhealth.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers of the app. Day strings are "yyyy-MM-dd"; the day-count helpers take compact
 * "yyyyMMdd" strings.
 */
public class DateUtil {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowData() {
        return getDateString(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /** Today as "yyyyMMdd". */
    public static String getYearData() {
        return getDateString(new Date(), "yyyyMMdd");
    }

    /** Parses the leading "yyyy-MM-dd" of the text (a trailing time is ignored); null when it fails. */
    public static Date getDate(String date) {
        return getDate(date, "yyyy-MM-dd");
    }

    /** Parses the text with the pattern (trailing text is ignored); null when it fails. */
    public static Date getDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date as "yyyy-MM-dd". */
    public static String getDateString(Date date) {
        return getDateString(date, "yyyy-MM-dd");
    }

    /** The date in the pattern; "" for a null date. */
    public static String getDateString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** The date as "yyyy-MM-dd-HH-mm-ss": the seconds follow the last "-". */
    public static String getMoreDateString(Date date) {
        return getDateString(date, "yyyy-MM-dd-HH-mm-ss");
    }

    /** Whole days from start to end ("yyyyMMdd" each), negative when end is earlier; 0 if either can't be read. */
    public static double getDifferData(String start, String end) {
        Date s = getDate(start, "yyyyMMdd");
        Date e = getDate(end, "yyyyMMdd");
        if (s == null || e == null) {
            return 0;
        }
        // rounded, so a daylight-saving hour does not lose a day
        return Math.round((e.getTime() - s.getTime()) / (double) DAY_MILLIS);
    }

    /** Years from start to end ("yyyyMMdd" each), as days / 365. */
    public static double getDifferYear(String start, String end) {
        return getDifferData(start, end) / 365;
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The current month, 1 to 12. */
    public static int getMonth() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /** Today's day of the month. */
    public static int getLastData() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** Today's day of the year. */
    public static int getData() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
