package com.sellarel.mcloud.background.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The project's stand-in frame for the meters (BPWorker, BloodSugarCommunicater), the same in both
 * directions:
 *
 * <pre>
 *   0xAA | cmd | len | payload (len bytes) | sum
 *   sum = (cmd + len + all payload bytes) &amp; 0xFF
 * </pre>
 */
public final class MeterFrame {
    public static final int START = 0xAA;

    public final int cmd;
    public final byte[] payload;

    private MeterFrame(int cmd, byte[] payload) {
        this.cmd = cmd;
        this.payload = payload;
    }

    /**
     * Builds one frame; null data means an empty payload.
     */
    public static byte[] pack(int cmd, byte[] payload) {
        int len = payload == null ? 0 : payload.length;
        byte[] out = new byte[len + 4];
        out[0] = (byte) START;
        out[1] = (byte) cmd;
        out[2] = (byte) len;
        int sum = (cmd & 0xFF) + len;
        for (int i = 0; i < len; i++) {
            out[3 + i] = payload[i];
            sum += payload[i] & 0xFF;
        }
        out[3 + len] = (byte) sum;
        return out;
    }

    /**
     * Takes every whole frame off the front of pending, in order. Bytes before 0xAA and frames with
     * a bad sum (logged under tag) are dropped; an unfinished frame stays in pending.
     */
    public static List<MeterFrame> take(ByteArrayOutputStream pending, String tag) {
        byte[] buf = pending.toByteArray();
        List<MeterFrame> frames = new ArrayList<MeterFrame>();
        int pos = 0;
        while (pos < buf.length) {
            if ((buf[pos] & 0xFF) != START) {
                pos++;
                continue;
            }
            if (buf.length - pos < 3) {
                break;
            }
            int len = buf[pos + 2] & 0xFF;
            if (buf.length - pos < len + 4) {
                break;
            }
            int cmd = buf[pos + 1] & 0xFF;
            int sum = cmd + len;
            for (int i = 0; i < len; i++) {
                sum += buf[pos + 3 + i] & 0xFF;
            }
            if ((sum & 0xFF) != (buf[pos + 3 + len] & 0xFF)) {
                Log.w(tag, "bad checksum, resync");
                pos++;
                continue;
            }
            byte[] payload = new byte[len];
            System.arraycopy(buf, pos + 3, payload, 0, len);
            frames.add(new MeterFrame(cmd, payload));
            pos += len + 4;
        }
        pending.reset();
        pending.write(buf, pos, buf.length - pos);
        return frames;
    }

    /**
     * The unsigned big-endian 16-bit number at d[at], d[at + 1].
     */
    public static int u16(byte[] d, int at) {
        return ((d[at] & 0xFF) << 8) | (d[at + 1] & 0xFF);
    }

    /**
     * A meter result as the handler gets it (obj of what 200 and 1012): {"status": Integer,
     * "detail": String}.
     */
    public static HashMap<String, Object> result(int status, String detail) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("status", status);
        result.put("detail", detail);
        return result;
    }
}
