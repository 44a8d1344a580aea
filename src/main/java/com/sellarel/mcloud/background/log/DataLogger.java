package com.sellarel.mcloud.background.log;

import android.util.Log;

/**
 * Log of the device layer: connection events and the raw bytes received, written to the Android
 * log under the tag "DataLogger".
 */
public class DataLogger {
    private static final String TAG = "DataLogger";
    private static DataLogger instance;

    private DataLogger() {
    }

    public static synchronized DataLogger getInstance() {
        if (instance == null) {
            instance = new DataLogger();
        }
        return instance;
    }

    public void log(String text) {
        Log.i(TAG, text);
    }

    /**
     * Logs len received bytes given as hex text.
     */
    public void logData(String hex, int len) {
        Log.d(TAG, "data[" + len + "] " + hex);
    }
}
