/*
 * Hashes text with SHA-1 into a hex string.
 */
package com.obmevo.framework.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHACipher {

    /**
     * SHA-1 digest of the UTF-8 bytes of text, as lower-case hex (40 characters).
     */
    public static String encryptToHexString(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0–255, e.g. -1 becomes 255 and prints as ff;
                // %02x pads 10 to 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support both SHA-1 and UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
