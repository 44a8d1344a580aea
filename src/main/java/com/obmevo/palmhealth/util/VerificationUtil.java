package com.obmevo.palmhealth.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident ID card number (GB 11643): length, digits, birth date, region code and, for
 * 18 digits, the ISO 7064 MOD 11-2 check character.
 */
public class VerificationUtil {

    /** Province-level region codes (first two digits). */
    private static final String[] PROVINCES = {"11", "12", "13", "14", "15", "21", "22", "23",
            "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46",
            "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91"};

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Returns "" for a valid number, otherwise one of the error messages the screens compare
     * against. The last character may be an upper or lower case x.
     */
    public static String validate_effective(String idNo) {
        if (idNo == null || (idNo.length() != 15 && idNo.length() != 18)) {
            return "身份证长度必须为15或者18位！";
        }
        String body = idNo.length() == 18 ? idNo.substring(0, 17) : idNo;
        if (!body.matches("\\d+")) {
            return "15位身份证都应该为数字，18位身份证都应该前17位应该都为数字！";
        }
        String birth = idNo.length() == 18 ? idNo.substring(6, 14) : "19" + idNo.substring(6, 12);
        if (!isValidBirth(birth)) {
            return "身份证日期验证无效！";
        }
        if (!isValidRegion(idNo.substring(0, 6))) {
            return "身份证地区编码错误!";
        }
        if (idNo.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idNo.charAt(i) - '0') * WEIGHTS[i];
            }
            char expected = CHECK_CODES.charAt(sum % 11);
            if (Character.toUpperCase(idNo.charAt(17)) != expected) {
                return "身份证最后一位校验码有误！";
            }
        }
        return "";
    }

    /** A real calendar day "yyyyMMdd", from 1900 on and not after today. */
    private static boolean isValidBirth(String birth) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birth);
        } catch (ParseException e) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) >= 1900 && !date.after(new Date());
    }

    /** A known province prefix followed by a city/county part that is not all zeros. */
    private static boolean isValidRegion(String code) {
        if ("0000".equals(code.substring(2))) {
            return false;
        }
        String province = code.substring(0, 2);
        for (String p : PROVINCES) {
            if (p.equals(province)) {
                return true;
            }
        }
        return false;
    }
}
