package com.obmevo.palmhealth.util;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The external storage root, or null when it is not mounted. */
    public static File getSDRootDirectory() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }
}
