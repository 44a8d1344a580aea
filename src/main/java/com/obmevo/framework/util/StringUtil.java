package com.obmevo.framework.util;

import java.util.Locale;

public class StringUtil {

    /**
     * Rounds half up to scale decimal places, e.g. format(3.456f, 1) gives "3.5".
     */
    public static String format(float value, int scale) {
        return String.format(Locale.US, "%." + scale + "f", value);
    }
}
