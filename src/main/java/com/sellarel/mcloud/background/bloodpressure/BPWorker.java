package com.sellarel.mcloud.background.bloodpressure;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.ClientWorker;
import com.sellarel.mcloud.background.abHelper.Command;
import com.sellarel.mcloud.background.abHelper.Connection;
import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.util.MeterFrame;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Client for the Bluetooth blood-pressure meter ("mCloud-P…", RFCOMM).
 *
 * The meter's own byte protocol is not in the project (its decoder was a native library that is
 * not in the tree), so this class speaks the project's stand-in frame ({@link MeterFrame}).
 *
 * App to meter: cmd = the command id (MeasureHelper.measure() sends 2 = start measuring), payload =
 * the command's "data" bytes, usually none: AA 02 00 02.
 *
 * Meter to app (numbers are unsigned big-endian 16-bit):
 * <ul>
 * <li>cmd 0x04, len 2: cuff pressure in mmHg while measuring, e.g. AA 04 02 00 78 7E (120)
 * → result kind 4, detail "120";</li>
 * <li>cmd 0x02, len 6: systolic, diastolic, pulse, e.g. AA 02 06 00 78 00 50 00 48 18 (120/80,
 * pulse 72) → result kind 2, detail "120;80;72";</li>
 * <li>cmd 0x0E, len 1: error code → result kind 2, detail "设备异常", status = the code.</li>
 * </ul>
 * Frames may arrive split or several per read; bytes before 0xAA and frames with a bad sum are
 * dropped. Any frame answers the command in flight; a command unanswered for its expiration three
 * times ends in the "设备异常" result too (status -1).
 *
 * Results go to the handler given at construction as what 200, arg1 = device code, arg2 = kind,
 * obj = {"status": Integer, "detail": String}, which ConnectHandler passes on to MeasureHelper.
 */
public class BPWorker extends ClientWorker {
    public static final int CMD_MEASURE = 0x02;
    public static final int CMD_PRESSURE = 0x04;
    public static final int CMD_ERROR = 0x0E;

    /** Result kinds (arg2 of what 200) the measure screen reads. */
    public static final int KIND_RESULT = 2;
    public static final int KIND_PRESSURE = 4;

    public static final String DEVICE_ERROR = "设备异常";

    /** ClientWorker does not keep the handler, so it is kept here. */
    private final Handler handler;
    /** Received bytes not yet decoded into a whole frame. Used by the receive thread only. */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public BPWorker(Handler handler, Connection transport) {
        super(handler, transport);
        this.handler = handler;
    }

    /**
     * Run by DeviceManager's static block before DeviceManager's maps exist, so the profile is
     * registered by MMeasureService.onCreate instead; nothing is to be done here.
     */
    public static void loadclass() {
    }

    @Override
    public DeviceType getDeviceType() {
        return DeviceType.BLOOD_PRESSURE;
    }

    @Override
    public byte[] pack(Command command) {
        return MeterFrame.pack(command.commandId, command.data);
    }

    @Override
    public Reply[] unpack(int lastCommand, byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        List<Reply> replies = new ArrayList<Reply>();
        for (MeterFrame f : MeterFrame.take(pending, "BPWorker")) {
            Reply reply = new Reply();
            reply.command = f.cmd;
            reply.detail = f.payload;
            reply.status = (reply.command == CMD_ERROR && f.payload.length > 0) ? (f.payload[0] & 0xFF) : 0;
            replies.add(reply);
        }
        return replies.isEmpty() ? null : replies.toArray(new Reply[replies.size()]);
    }

    /**
     * Milliseconds to wait for an answer before sending again: the meter answers a start command
     * with its first cuff pressure within a few seconds.
     */
    @Override
    public int getExpiration(int command) {
        return command == CMD_MEASURE ? 5000 : 3000;
    }

    @Override
    public boolean isValid(int command, int lastReceived) {
        return lastReceived != -1;
    }

    @Override
    public void onPrevOperatrion(HashMap args) {
    }

    @Override
    public Command onNextOperation(Reply reply) {
        // ReceiveThread's raw progress reply (command -1) is not a meter frame.
        if (reply.command == -1) {
            return null;
        }
        if (reply.status < 0) {
            // no answer after all retries
            post(KIND_RESULT, reply.status, DEVICE_ERROR);
            return null;
        }
        byte[] d = reply.detail;
        switch (reply.command) {
        case CMD_PRESSURE:
            if (d != null && d.length >= 2) {
                post(KIND_PRESSURE, 0, String.valueOf(MeterFrame.u16(d, 0)));
            }
            break;
        case CMD_MEASURE:
            if (d != null && d.length >= 6) {
                post(KIND_RESULT, 0, MeterFrame.u16(d, 0) + ";" + MeterFrame.u16(d, 2) + ";" + MeterFrame.u16(d, 4));
            }
            break;
        case CMD_ERROR:
            post(KIND_RESULT, reply.status, DEVICE_ERROR);
            break;
        default:
            break;
        }
        return null;
    }

    private void post(int kind, int status, String detail) {
        Message msg = handler.obtainMessage(200, DeviceManager.getDeviceId(DeviceType.BLOOD_PRESSURE), kind,
                MeterFrame.result(status, detail));
        handler.sendMessage(msg);
    }
}
