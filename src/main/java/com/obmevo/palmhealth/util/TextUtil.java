/*
 * Builds short Chinese weekday labels for a day offset from today, and trims wind text after its
 * first 风 or 级.
 */
package com.obmevo.palmhealth.util;

import java.util.Calendar;
import java.util.TimeZone;

public class TextUtil {
    public static String dateChange(int i) {

        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, the numbering that
        // TextChange expects.
        String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        String date;
        if (i == 0) {
            date = "今天";
        } else {
            int nmWay = Integer.parseInt(mWay);
            // Example: on Friday (6) with i = 3, the sum is 9, which weekChange wraps to 2, giving
            // 周一.
            nmWay = nmWay + i;
            date = weekChange("" + nmWay);
        }
        return date;
    }

    public static String weekChange(String str) {
        int temp = Integer.parseInt(str);
        // Wraps only once, so sums above 14, and zero or negative sums from a negative i, come
        // back from TextChange as a bare 周.
        if (temp > 7)
            temp = temp - 7;
        String temString = TextChange("" + temp);
        return temString;
    }

    public static String TextChange(String str) {
        String weekdate = "周";
        if (str.equals("1")) {
            weekdate = weekdate + "日";
        } else if (str.equals("2")) {
            weekdate = weekdate + "一";
        } else if (str.equals("3")) {
            weekdate = weekdate + "二";
        } else if (str.equals("4")) {
            weekdate = weekdate + "三";
        } else if (str.equals("5")) {
            weekdate = weekdate + "四";
        } else if (str.equals("6")) {
            weekdate = weekdate + "五";
        } else if (str.equals("7")) {
            weekdate = weekdate + "六";
        }
        return weekdate;
    }

    public static String spiltWind(String wind) {
        String[] array = wind.split("风");
        // Keeps the text before the first 风 and puts 风 back; for example, 东北风3级 gives 东北风.
        String text = array[0] + "风";
        return text;
    }

    public static String splitPower(String power) {
        String[] array = power.split("级");
        // Same trimming at the first 级; for example, 3-4级转5级 gives 3-4级.
        String text = array[0] + "级";
        return text;
    }
}
