package com.sellarel.mcloud.background.bloodsugar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.ClientLink;
import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.util.MeterFrame;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Client for the glucose meter on the audio jack (device code 4).
 *
 * The project's stand-in for the meter: the audio modem that turns the meter's tones into bytes
 * and the meter's byte protocol are not in the project, so this class reads already-demodulated
 * bytes from {@link #source} and writes commands to {@link #sink} (a test sets both; null source
 * = the meter sends nothing, null sink = commands are dropped), in the project's stand-in frame
 * ({@link MeterFrame}).
 *
 * App to meter: cmd = the command id (MeasureHelper.measure() sends 2), payload = the command's
 * "data" bytes, usually none: AA 02 00 02.
 *
 * Meter to app:
 * <ul>
 * <li>cmd 0x01, len 1: meter status, read by its high nibble: 0x10 insert a strip, 0x20 apply
 * blood, 0x60 too hot, 0x70 too cold, 0x80 strip already used, 0x90 strip pulled out, 0xA0 too
 * little blood, 0xC0 battery low, 0xB0/0xD0/0xE0/0xF0 meter error; e.g. AA 01 01 10 12
 * → result kind 2, status 0x10, detail "";</li>
 * <li>cmd 0x02, len 2: glucose in 0.1 mmol/L, unsigned big-endian, e.g. AA 02 02 00 38 3C (5.6)
 * → result kind 2, status 0x50, detail "5.6mmol/L";</li>
 * <li>cmd 0x04, len 1: seconds left of the meter's countdown, e.g. AA 04 01 05 0A → result kind 4,
 * detail "测量中，剩余5秒".</li>
 * </ul>
 * Frames may arrive split or several per read; bytes before 0xAA and frames with a bad sum are
 * dropped.
 *
 * Everything goes to the handler given at construction with arg1 = device code: at init, 1012
 * (connected) with obj {"status": 0, "detail": ""}; results as what 200, arg2 = kind, obj =
 * {"status": Integer, "detail": String}.
 */
public class BloodSugarCommunicater implements ClientLink {
    public static final int CMD_STATUS = 0x01;
    public static final int CMD_RESULT = 0x02;
    public static final int CMD_COUNTDOWN = 0x04;

    public static final int KIND_RESULT = 2;
    public static final int KIND_TEXT = 4;
    /** Meter status of a finished measurement (MeasureActivity reads it as 0x50). */
    public static final int STATUS_RESULT = 0x50;

    /** Bytes from the meter, in place of the audio modem. */
    public static volatile InputStream source;
    /** Bytes to the meter, in place of the audio modem; may be null. */
    public static volatile OutputStream sink;

    private final Handler handler;
    private volatile boolean running;
    private Thread reader;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    /**
     * The context is not needed: the stand-in has no audio channel of its own.
     */
    public BloodSugarCommunicater(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Run by DeviceManager's static block before DeviceManager's maps exist, so the profile is
     * registered by MMeasureService.onCreate instead; nothing is to be done here.
     */
    public static void loadclass() {
    }

    /**
     * The meter is on the jack once this is called (AudioRouter saw the headset), so the link is
     * open at once: 1012 is posted and the bytes from source are read until uninit. The address
     * is not used.
     */
    @Override
    public int init(String address, int connectTimeoutMsec) {
        if (running) {
            return 0;
        }
        running = true;
        handler.obtainMessage(1012, deviceId(), 0, MeterFrame.result(0, "")).sendToTarget();
        reader = new Thread("BloodSugarReader") {
            @Override
            public void run() {
                readLoop();
            }
        };
        reader.start();
        return 0;
    }

    @Override
    public int uninit() {
        running = false;
        if (reader != null) {
            reader.interrupt();
            try {
                reader.join(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            reader = null;
        }
        return 0;
    }

    @Override
    public int sendTo(int commandId, HashMap args) {
        if (!running) {
            return -1;
        }
        byte[] data = args == null ? null : (byte[]) args.get("data");
        OutputStream out = sink;
        if (out != null) {
            try {
                out.write(MeterFrame.pack(commandId, data));
                out.flush();
            } catch (IOException e) {
                Log.e("BloodSugar", "send failed " + e);
                return -1;
            }
        }
        return 0;
    }

    @Override
    public int sendRelayTo(int commandId, HashMap args) {
        return sendTo(commandId, args);
    }

    @Override
    public int cancelRelay(int commandId) {
        return 0;
    }

    private void readLoop() {
        byte[] buf = new byte[256];
        while (running) {
            try {
                InputStream in = source;
                int n = in == null ? 0 : in.available();
                if (n > 0) {
                    int read = in.read(buf, 0, Math.min(n, buf.length));
                    if (read > 0) {
                        pending.write(buf, 0, read);
                        decode();
                    }
                    continue;
                }
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                Log.e("BloodSugar", "read failed " + e);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e1) {
                    return;
                }
            }
        }
    }

    /**
     * Takes every whole frame off the front of pending and reports it.
     */
    private void decode() {
        for (MeterFrame f : MeterFrame.take(pending, "BloodSugar")) {
            onFrame(f.cmd, f.payload);
        }
    }

    private void onFrame(int cmd, byte[] d) {
        switch (cmd) {
        case CMD_STATUS:
            if (d.length >= 1) {
                post(KIND_RESULT, d[0] & 0xFF, "");
            }
            break;
        case CMD_RESULT:
            if (d.length >= 2) {
                int tenths = MeterFrame.u16(d, 0);
                post(KIND_RESULT, STATUS_RESULT, (tenths / 10) + "." + (tenths % 10) + "mmol/L");
            }
            break;
        case CMD_COUNTDOWN:
            if (d.length >= 1) {
                post(KIND_TEXT, 0, "测量中，剩余" + (d[0] & 0xFF) + "秒");
            }
            break;
        default:
            break;
        }
    }

    private void post(int kind, int status, String detail) {
        Message msg = handler.obtainMessage(200, deviceId(), kind, MeterFrame.result(status, detail));
        handler.sendMessage(msg);
    }

    private static int deviceId() {
        return DeviceManager.getDeviceId(DeviceType.BLOOD_SUGAR);
    }
}
