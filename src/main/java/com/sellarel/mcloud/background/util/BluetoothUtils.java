package com.sellarel.mcloud.background.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Bluetooth helpers shared by the connectors.
 */
public class BluetoothUtils {

    /**
     * RFCOMM service the meters offer: the Serial Port Profile UUID.
     */
    public static UUID PRIVATE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * True for an address that BluetoothAdapter.getRemoteDevice accepts ("00:11:22:AA:BB:CC",
     * upper case). Null, ":" and names are false.
     */
    public static boolean isMacAddr(String address) {
        return address != null && BluetoothAdapter.checkBluetoothAddress(address);
    }

    /**
     * Sets the PIN used when the device asks for pairing, through deviceClass's setPin(byte[]).
     */
    public static boolean setPin(Class deviceClass, BluetoothDevice device, String pin) throws Exception {
        Method method = deviceClass.getMethod("setPin", new Class[] { byte[].class });
        Boolean result = (Boolean) method.invoke(device, new Object[] { pin.getBytes("UTF-8") });
        return result != null && result.booleanValue();
    }

    /**
     * Starts bonding with the device; true if the bond process started.
     */
    public static boolean createBond(BluetoothDevice device) throws Exception {
        return device.createBond();
    }
}
