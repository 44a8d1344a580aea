package com.obmevo.palmhealth.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * App version helpers for the update prompt.
 */
public class EditionUtils {

    /**
     * "立即升级" on the update prompt. The update SDK (Pgyer) is not available here, so nothing is
     * downloaded.
     */
    public static void intit_getClick(Context context) {
        Log.i("EditionUtils", "update requested; no update SDK");
    }

    /**
     * Compares dotted version numbers part by part: 1 when v1 is newer, -1 when older, 0 when
     * equal. Missing or non-numeric parts count as 0.
     */
    public static int VersionComparison(String v1, String v2) {
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The installed versionName, or "" if it can't be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
