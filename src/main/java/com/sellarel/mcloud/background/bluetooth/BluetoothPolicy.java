package com.sellarel.mcloud.background.bluetooth;

import android.content.Context;

/**
 * How classic-Bluetooth connections are made. The project keeps one policy for every phone: a
 * short connect delay, no bonding before connecting, no adapter restart after a failure, enabling
 * the adapter directly rather than by asking the user, and a socket from
 * createRfcommSocketToServiceRecord (all three socket flags off).
 */
public class BluetoothPolicy {

    /** Use createInsecureRfcommSocketToServiceRecord. */
    public static boolean useInsecureServiceRecord = false;
    /** Use the hidden createRfcommSocket(channel). */
    public static boolean useRfcommChannel = false;
    /** Use the hidden createInsecureRfcommSocket(channel). */
    public static boolean useInsecureRfcommChannel = false;

    private static final long CONNECT_DELAY = 1000;

    /**
     * The same policy applies to every phone, so there is nothing to look up; the context may be
     * null.
     */
    public static void init(Context context) {
    }

    /**
     * Milliseconds to wait before connecting to a device that was not just found by a search.
     */
    public static long getConnectDelay() {
        return CONNECT_DELAY;
    }

    /**
     * Called after each Bluetooth event and search end. This policy keeps no per-search state.
     */
    public static void resetState() {
    }

    public static boolean needBond() {
        return false;
    }

    public static boolean restartOnFailure() {
        return false;
    }

    public static boolean requestEnableByIntent() {
        return false;
    }
}
