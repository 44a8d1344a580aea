package com.obmevo.palmhealth.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.obmevo.palmhealth.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The user's head portrait, kept as a PNG in the app's files directory.
 */
public class CommonUtil {

    private static File headPortraitFile() {
        return new File(App.getApp().getFilesDir(), "head_portrait.png");
    }

    /** The saved portrait's path, or null when none was saved. */
    public static String getHeadPortrait() {
        File file = headPortraitFile();
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static void saveHeadPortait(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(headPortraitFile());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e("CommonUtil", "saving the head portrait failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
