/*
 * Reversibly scrambles strings by XOR with a repeating key and wraps the bytes in Base64. decode
 * undoes encode because XOR with the same key bytes is its own inverse. A standard 256-entry
 * CRC-32 lookup table is also built once at class load.
 */
package com.prinevia;

import android.util.Base64;

public class XorBase64Codec {

    public static final int crcTable[] = new int[256];

    static {
        for(int i = 0; i<256; i++) {
            int current = i;
            for(int j = 0; j<8; j++) {
                int bit = current & 1;
                current = (current >>> 1);
                if (bit == 1) {
                    current = current ^ 0xedb88320;
                }
            }
            crcTable[i] = current;
        }
    }

    public static void xorWithKey(byte[] input, String key) {
        byte[] keyBytes = key.getBytes();
        int counter = 0;
        for (int i=0; i<input.length; i++) {
            // Only the first length-1 key bytes are used: a 4-byte key cycles indices 0, 1, 2. A
            // 1-byte key gives modulo zero and throws ArithmeticException.
            counter = i % (keyBytes.length -1);
            input[i] = (byte) (input[i] ^ keyBytes[counter]);
        }
    }

    public static String encodeXorBase64(String data, String key) {
        byte[] input = data.getBytes();

        xorWithKey(input, key);

        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static String decodeXorBase64(String data, String key) {
        // DEFAULT decoding also accepts the unwrapped output of encodeXorBase64.
        byte[] counter = Base64.decode(data, Base64.DEFAULT);

        xorWithKey(counter, key);

        String r = new String(counter);

        return r;
    }
}
