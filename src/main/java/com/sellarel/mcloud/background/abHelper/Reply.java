package com.sellarel.mcloud.background.abHelper;

import com.sellarel.mcloud.background.util.ByteDump;

/**
 * One decoded answer from a device. command is the command it answers (-1 for ReceiveThread's raw
 * progress reply), status is 0 for success and negative for a failure such as a timeout, and
 * detail carries the payload.
 */
public class Reply {
    public int command;
    public int status;
    public byte[] detail;

    @Override
    public String toString() {
        return "Reply{command=" + command + ", status=" + status + ", detail="
                + (detail == null ? null : ByteDump.dump(detail)) + "}";
    }
}
