/*
 * Computes SHA-256 digests of streams or files by feeding 8 KB blocks into a MessageDigest, and
 * renders digest bytes as lowercase hex. Failures return an empty array instead of throwing, so
 * sha256hex then yields an empty string. The file variant also logs its failures through
 * ZDetectionInternal.
 */
package com.prinevia.zdetection.utils;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Sha256 {
    public static final byte[] digestStream(InputStream stream) {
        try {
            // Open digest algorithm
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] byteBuffer = new byte[8192];
            int byteCount;

            // Construct the digest one 8k block at a time.
            while ((byteCount = stream.read(byteBuffer)) >= 0) {
                // Only byteCount bytes are fed because the last read usually fills the buffer
                // partially; a 10000-byte stream gives 8192 and then 1808.
                digest.update(byteBuffer, 0, byteCount);
            }

            stream.close();
            return digest.digest();
        }
        catch (Exception e) {
            // Failed digest generation
            return new byte[0];
        }
    }

    public static String convertToHex(byte[] data) {
        StringBuffer buffer = new StringBuffer();

        for (int i=0; i < data.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes ff rather than
            // ffffffff.
            String hex = Integer.toHexString(0xFF & data[i]);

            // Pads single-digit values so that every byte yields exactly two characters; for
            // example, 10 gives a, which becomes 0a.
            while (hex.length() < 2) {
                hex = "0" + hex;
            }

            buffer.append(hex);
        }

        return buffer.toString();
    }

    public static byte[] sha256 (File file) {
        try {
            // Missing paths and directories return an empty array without logging.
            if (!file.exists() || file.isDirectory()) {
                return new byte[0];
            }

            // Open digest algorithm
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            InputStream inStream = new FileInputStream(file);
            byte[] byteBuffer = new byte[8192];
            int byteCount;

            // Construct the digest one 8k block at a time.
            while ((byteCount = inStream.read(byteBuffer)) >= 0) {
                digest.update(byteBuffer, 0, byteCount);
            }

            inStream.close();
            return digest.digest ();
        }
        catch (Exception e) {
            // Failed digest generation(s)
            ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Error using sha256 on file " + file);
            return new byte[0];
        }
    }

    public static final String sha256hex(InputStream is) {
        return convertToHex(digestStream(is));
    }
}
