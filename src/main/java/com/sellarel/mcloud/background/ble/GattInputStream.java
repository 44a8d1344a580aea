/*
 * Buffers bytes pushed in by the GATT callback and hands them to a reader as an InputStream.
 * append splits each packet into chunks of at most bufferSize bytes held in a FIFO list, and read
 * drains that list without blocking. Both methods lock the list, because they are called from
 * different threads.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.sellarel.mcloud.background.log.DataLogger;
import com.sellarel.mcloud.background.util.ByteDump;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class GattInputStream extends InputStream {

    private DataLogger logger = DataLogger.getInstance();

    GattInputStream(BluetoothGatt gatt, BluetoothGattCharacteristic gattCharacteristic) {
    }

    /**
     * Example: a 600-byte append queues chunks of 256, 256 and 88 bytes, copied from offsets 0,
     * 256 and 512.
     */
    private int bufferSize = 256; //默认的值
    private byte[] buffer = new byte[bufferSize];
    private ArrayList chunks = new ArrayList<byte[]>();

    @Override
    public int read(byte[] buffer) {
        return this.read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int maxLengthToRead) {
        synchronized (chunks) {
            int currentPosition = 0;
            if (chunks.size() != 0) {
                int size = chunks.size();
                for (int i = 0; i < size; i++) {
                    byte[] readyBuffer = (byte[]) chunks.get(0);
                    // Once the request is already filled this is 0, so the else branch stores the
                    // whole chunk back and stops.
                    int needToReadSize = Math.min(maxLengthToRead - currentPosition, readyBuffer.length);
                    System.arraycopy(readyBuffer, 0, buffer, offset + currentPosition, needToReadSize);
                    currentPosition += needToReadSize;
                    if (needToReadSize == readyBuffer.length)
                        chunks.remove(0);
                    else {
                        // keep the unread rest of this chunk at the head
                        byte[] resultBuffer = new byte[readyBuffer.length - needToReadSize];
                        System.arraycopy(readyBuffer, needToReadSize, resultBuffer, 0, readyBuffer.length - needToReadSize);
                        chunks.set(0, resultBuffer);
                        break;
                    }

                }
            }
            return currentPosition;
        }
    }

    @Override
    public void close() {
    }

    @Override
    public synchronized void reset() throws IOException {
        synchronized (chunks) {
            Arrays.fill(buffer, (byte) 0);
            chunks.clear();
        }
    }

    @Override
    public int read() {
        return 0;

    }

    @Override
    public int available() {
        synchronized (chunks) {
            int length = 0;
            if (chunks.size() != 0) {
                for (byte[] readyBuffer : (ArrayList<byte[]>) chunks) {
                    length += readyBuffer.length;
                }
            }
            return length;
        }

    }

    /**
     * An empty array queues nothing; the hex dump is logged for every packet before the lock is
     * taken.
     */
    public void append(byte[] buffer) {
        logger.logData(ByteDump.toHexString(buffer, buffer.length), buffer.length);
        synchronized (chunks) {
            int length = buffer.length;
            // split the data into chunks of at most bufferSize bytes
            while (length > 0) {
                if (length > bufferSize) {
                    byte[] resultBuffer = new byte[bufferSize];
                    System.arraycopy(buffer, buffer.length - length, resultBuffer, 0, bufferSize);
                    length -= bufferSize;
                    chunks.add(resultBuffer);
                } else {
                    byte[] resultBuffer = new byte[length];
                    System.arraycopy(buffer, buffer.length - length, resultBuffer, 0, length);
                    length -= resultBuffer.length;
                    chunks.add(resultBuffer);
                }
            }
        }
    }
}
