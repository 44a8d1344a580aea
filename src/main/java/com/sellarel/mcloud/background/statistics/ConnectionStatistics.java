package com.sellarel.mcloud.background.statistics;

import com.sellarel.mcloud.background.log.DataLogger;

/**
 * Timings of the last classic-Bluetooth connection attempt (System.currentTimeMillis values, 0 when
 * unset). Bluetooth2Connector fills them in; record() writes them to the DataLogger and clears
 * them for the next attempt.
 */
public class ConnectionStatistics {
    public static String deviceAddress;
    public static long connectStartTime;
    public static long connectEndTime;
    public static long failTime;
    public static long finishTime;

    public static void record() {
        DataLogger.getInstance().log("[statistics] addr=" + deviceAddress
                + ", connectStart=" + connectStartTime
                + ", connectEnd=" + connectEndTime
                + ", fail=" + failTime
                + ", finish=" + finishTime);
        connectStartTime = 0;
        connectEndTime = 0;
        failTime = 0;
        finishTime = 0;
    }
}
