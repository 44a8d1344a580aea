/*
 * Builds an SMS-DELIVER PDU and broadcasts it with the SMS_RECEIVED action and the pdus extra, as
 * the telephony system does. Idling the main looper delivers it to the receiver registered from
 * the manifest. The receiver's log lines under the tags body and from are then compared with what
 * was encoded; last() takes a tag's newest line, or null when the tag has none.
 */
package com.obmevo.palmhealth.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** An incoming SMS, broadcast as the system does, reaches the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiveTest {

    @Test
    public void logsBodyAndSenderOfIncomingSms() {
        byte[] pdu = deliverPdu("+8613800138000", "Hello 123");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu}));
        // Broadcasts are delivered through the main looper, so it is idled before the logs are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Hello 123", last(ShadowLog.getLogsForTag("body")));
        assertEquals("+8613800138000", last(ShadowLog.getLogsForTag("from")));
    }

    private static String last(List<ShadowLog.LogItem> logs) {
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, international sender, GSM 7-bit text (letters, digits, space). */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = sender.substring(1);
        out.write(0x00);                 // SMSC length: none
        out.write(0x04);                 // SMS-DELIVER, no more messages to send
        // The address length counts digits, not bytes: 13 for 8613800138000.
        out.write(digits.length());
        out.write(0x91);                 // international number
        for (int i = 0; i < digits.length(); i += 2) {
            // Digits are written in swapped pairs, with the second digit in the high nibble, so 86
            // becomes 0x68. An odd count, as here, pads the last high nibble with 0xF.
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(hi << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);                 // PID
        out.write(0x00);                 // DCS: GSM 7-bit
        out.write(new byte[]{0x52, 0x10, 0x21, 0x31, 0x00, 0x00, 0x00}, 0, 7); // 2025-01-12 13:00:00 UTC
        out.write(text.length());        // UDL in septets
        // Septets are packed low bit first, so n characters need ceil(7n/8) bytes: 8 bytes for the
        // 9 characters of Hello 123.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            packed[bit / 8] |= text.charAt(i) << (bit % 8);
            // A septet that starts at bit offset 0 or 1 fits inside its byte. From offset 2 on,
            // its top bits spill into the next byte: the second character starts at bit 7, leaving
            // one bit in byte 0 and six in byte 1. The compound |= narrows to byte, so bits
            // shifted past 8 are dropped.
            if (bit % 8 > 1) {
                packed[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
            }
        }
        out.write(packed, 0, packed.length);
        return out.toByteArray();
    }
}
