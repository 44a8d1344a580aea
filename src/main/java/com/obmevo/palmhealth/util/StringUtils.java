package com.obmevo.palmhealth.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    /** null or "". */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /** equals that takes nulls (two nulls are equal). */
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The items joined with the separator. */
    public static String componentsJoinedByString(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /** A valid 15- or 18-digit resident ID card number (see VerificationUtil). */
    public static boolean isIdCard(String idCard) {
        return idCard != null && "".equals(VerificationUtil.validate_effective(idCard.trim()));
    }

    /** A mainland mobile number: 11 digits, 1 then 3/4/5/7/8. */
    public static boolean isPhoneNum(String phone) {
        return phone != null && Pattern.matches("^1[34578]\\d{9}$", phone);
    }

    /**
     * A server date object such as {"year":117,"month":2,"date":5,...} (year from 1900, month
     * from 0) as "yyyy-M-d", here "2017-3-5". "" when the text is not such an object.
     */
    public static String DateChange(String date) {
        try {
            JSONObject object = new JSONObject(date);
            int year = Integer.parseInt(object.optString("year")) + 1900;
            int month = object.optInt("month") + 1;
            int day = object.optInt("date");
            return year + "-" + month + "-" + day;
        } catch (Exception e) {
            return "";
        }
    }
}
