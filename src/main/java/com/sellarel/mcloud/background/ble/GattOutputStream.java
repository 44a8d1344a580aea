package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Writes to a GATT characteristic in chunks of at most 20 bytes, one outstanding write at a time.
 * After each chunk the writer waits on this stream until GattCallback.onCharacteristicWrite calls
 * acknowledgeWrite and notify (both under this stream's monitor), or at most ACK_TIMEOUT ms.
 */
public class GattOutputStream extends OutputStream {
    private static final int CHUNK_SIZE = 20;
    private static final long ACK_TIMEOUT = 1000;

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    /** True while a chunk is written and not yet acknowledged. Guarded by this. */
    private boolean pending;

    GattOutputStream(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    /**
     * Called with this stream's monitor held. ackCount is the callback's running count of write
     * acknowledgements. Returns true when a chunk was waiting for it, so the writer is to be woken.
     */
    public boolean acknowledgeWrite(int ackCount) {
        Log.d("BluetoothBLEHelper", "write ack " + ackCount + ", pending=" + pending);
        if (!pending) {
            return false;
        }
        pending = false;
        return true;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] { (byte) b }, 0, 1);
    }

    @Override
    public synchronized void write(byte[] data, int offset, int length) throws IOException {
        int end = offset + length;
        for (int start = offset; start < end; start += CHUNK_SIZE) {
            byte[] chunk = Arrays.copyOfRange(data, start, Math.min(end, start + CHUNK_SIZE));
            characteristic.setValue(chunk);
            pending = true;
            if (!gatt.writeCharacteristic(characteristic)) {
                pending = false;
                throw new IOException("writeCharacteristic failed");
            }
            long deadline = System.currentTimeMillis() + ACK_TIMEOUT;
            try {
                while (pending) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        Log.w("BluetoothBLEHelper", "write ack timed out");
                        pending = false;
                        break;
                    }
                    wait(left);
                }
            } catch (InterruptedException e) {
                pending = false;
                throw new IOException("interrupted while waiting for write ack");
            }
        }
    }
}
