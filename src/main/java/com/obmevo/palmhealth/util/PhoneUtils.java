package com.obmevo.palmhealth.util;

import android.os.Build;

public class PhoneUtils {

    /** The device maker, e.g. "Xiaomi". */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }
}
