package com.sellarel.mcloud.background.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Makes RFCOMM sockets on a fixed channel through BluetoothDevice's hidden
 * createRfcommSocket(int) and createInsecureRfcommSocket(int), for devices whose service record
 * cannot be looked up. Throws when the platform lacks the method or the socket cannot be made.
 */
public class RfcommSocketFactory {
    private final BluetoothDevice device;

    public RfcommSocketFactory(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothSocket createRfcommSocket(int channel) throws Exception {
        return create("createRfcommSocket", channel);
    }

    public BluetoothSocket createInsecureRfcommSocket(int channel) throws Exception {
        return create("createInsecureRfcommSocket", channel);
    }

    private BluetoothSocket create(String methodName, int channel) throws Exception {
        Method method = device.getClass().getMethod(methodName, new Class[] { int.class });
        try {
            return (BluetoothSocket) method.invoke(device, new Object[] { channel });
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
