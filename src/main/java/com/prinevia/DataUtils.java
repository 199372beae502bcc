/*
 * Converts protobuf messages to JSON and reads and decrypts downloaded byte streams. toJsonValue
 * and messageToJson call each other to convert getter values, lists and nested messages.
 * decryptStream picks a scheme from the key's prefix and reads the payload with readBytes or
 * readStream. It then applies HMAC-SHA256 with AES-CBC, or XorBase64Codec, and optionally ZDD's
 * bzip2 decompression. AesHmacKeys pairs the two secret keys decoded from a key string.
 */
package com.prinevia;

import android.util.Base64;

import com.google.protobuf.MessageLite;
import com.prinevia.zdd.ZDD;
import com.prinevia.zlog.ZLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUtils {

    /**
     * Holds the AES and HMAC keys as one value. equals and hashCode call into both keys, so both
     * must be non-null. toString gives base64 aesKey:hmacKey, the same shape decryptStream parses
     * after its prefix.
     */
    public static class AesHmacKeys {

        public SecretKey aesKey;
        public SecretKey hmacKey;

        public AesHmacKeys(SecretKey aesKey, SecretKey hmacKey) {
            setAesKey(aesKey);
            setHmacKey(hmacKey);
        }

        public void setAesKey(SecretKey aesKey) {
            this.aesKey = aesKey;
        }

        public void setHmacKey(SecretKey hmacKey) {
            this.hmacKey = hmacKey;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (AesHmacKeys.class != obj.getClass()) {
                return false;
            }
            AesHmacKeys other = (AesHmacKeys) obj;
            if (!this.hmacKey.equals(other.hmacKey)) {
                return false;
            }
            return this.aesKey.equals(other.aesKey);
        }

        @Override
        public int hashCode() {
            int result = (31 * 1) + this.aesKey.hashCode();
            return (31 * result) + this.hmacKey.hashCode();
        }

        @Override
        public String toString() {
            String base64Key = Base64.encodeToString(this.aesKey.getEncoded(), 2);
            String base64Mac = Base64.encodeToString(this.hmacKey.getEncoded(), 2);
            return base64Key + ":" + base64Mac;
        }
    }

    /**
     * Maps a value to something JSONObject accepts. null stays null and protobuf messages become
     * JSONObjects. Boxed primitives and Strings pass through. Collections become JSONArrays, each
     * element converted recursively, and ByteStrings become UTF-8 text. Anything else is replaced
     * by its toString(). For example, a List of two messages becomes a JSONArray of two
     * JSONObjects.
     */
    public static Object toJsonValue(Object obj) {
        if (obj == null) {
            return null;
        }
        if (obj instanceof MessageLite) {
            return messageToJson((MessageLite) obj);
        }
        Class<?> cls = obj.getClass();
        // Because each check asks whether the object's own class is assignable from a wrapper or
        // String, a value passes through when it is exactly one of those types; a bare Object
        // instance also passes.
        if (!cls.isPrimitive() && !cls.isAssignableFrom(Byte.class) && !cls.isAssignableFrom(Short.class) && !cls.isAssignableFrom(Integer.class) && !cls.isAssignableFrom(Long.class) && !cls.isAssignableFrom(Float.class) && !cls.isAssignableFrom(Double.class) && !cls.isAssignableFrom(Character.class) && !cls.isAssignableFrom(String.class) && !cls.isAssignableFrom(Boolean.class)) {
            if (obj instanceof Collection) {
                JSONArray jsonArray = new JSONArray();
                for (Object oo : (Collection) obj) {
                    jsonArray.put(toJsonValue(oo));
                }
                return jsonArray;
            }
            if (obj instanceof com.google.protobuf.ByteString) {
                return ((com.google.protobuf.ByteString) obj).toStringUtf8();
            }
            return obj.toString();
        }
        return obj;
    }

    public static JSONObject messageToJson(MessageLite messageLite) {
        JSONObject jObject = new JSONObject();
        // Walks the message class's own no-argument getters and uses the text after "get" as the
        // JSON key. Protobuf housekeeping accessors, Env, and names ending in Count, Bytes or
        // OrBuilderList are skipped. getDeclaredMethods has no fixed order, so if two getters map
        // to the same key, which value survives is not predictable.
        for (Method m : messageLite.getClass().getDeclaredMethods()) {
            if (m.getName().startsWith("get") && m.getParameterTypes().length == 0) {
                String name = m.getName().substring(3);
                if (!"ParserForType".equals(name) && !"SerializedSize".equals(name) && !"DefaultInstanceForType".equals(name) && !"DefaultInstance".equals(name) && !name.equals("Env") && !name.endsWith("Count") && !name.endsWith("Bytes") && !name.endsWith("OrBuilderList")) {
                    // replace removes every "List", not only the suffix: getItemsList gives
                    // "Items" and getListNamesList gives "Names".
                    if (name.endsWith("List")) {
                        name = name.replace("List", "");
                    }
                    // A getter that throws is skipped, which leaves its key out instead of failing
                    // the whole conversion.
                    try {
                        Object eval = m.invoke(messageLite, new Object[0]);
                        jObject.put(name, toJsonValue(eval));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return jObject;
    }

    /**
     * Copies 4096-byte chunks until read returns -1 or 0; the stream is not closed here.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        byte[] chunk = new byte[4096];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (true) {
            int tot = in.read(chunk);
            if (tot <= 0) {
                return out.toByteArray();
            }
            out.write(chunk, 0, tot);
        }
    }

    /**
     * Reads up to len bytes, stopping early at end of stream, into buffers of at most 8192 bytes.
     * A buffer ends when full, because the requested count then drops to 0, or when the stream
     * ends. For len 20000 the buffers hold 8192, 8192 and 3616 bytes and are joined into one
     * 20000-byte array. If the stream holds only 5000 bytes, the single buffer is trimmed to 5000.
     * For len 0 the result is an empty array.
     */
    public static byte[] readBytes(InputStream in, int len) throws IOException {
        if (len < 0) {
            throw new IllegalArgumentException("len < 0");
        }
        List<byte[]> bufs = null;
        byte[] result = null;
        int mPos = 0;
        int tot;
        do {
            byte[] buf = new byte[Math.min(len, 8192)];
            int pos = 0;
            while (true) {
                tot = in.read(buf, pos, Math.min(buf.length - pos, len));
                if (tot <= 0) {
                    break;
                }
                pos += tot;
                len -= tot;
            }
            if (pos <= 0) {
                continue;
            } else {
                // Checks the running total against the size limit before the buffer is counted, so
                // the final join never asks for an oversized array.
                if ((2147483639 - mPos) - pos < 0) {
                    throw new OutOfMemoryError("Required array size too large");
                }
                mPos += pos;
                if (result == null) {
                    result = buf;
                } else {
                    if (bufs == null) {
                        bufs = new ArrayList<>();
                        bufs.add(result);
                    }
                    bufs.add(buf);
                }
            }
        } while (tot >= 0 && len > 0);
        if (bufs == null) {
            if (result == null) {
                result = new byte[0];
            } else if (result.length != mPos) {
                result = Arrays.copyOf(result, mPos);
            }
        } else {
            // Copies the buffers in order into one array of exactly mPos bytes; the min with
            // remaining keeps the last copy inside it.
            result = new byte[mPos];
            int offset = 0;
            int remaining = mPos;
            for (byte[] b : bufs) {
                int pos2 = Math.min(b.length, remaining);
                System.arraycopy(b, 0, result, offset, pos2);
                offset += pos2;
                remaining -= pos2;
            }
        }
        return result;
    }

    /**
     * Null, empty, "null" or "0:" keys mean the raw bytes are returned unchanged. "1:" and "2:"
     * expect a framed stream and AES plus HMAC keys in the key string, and "2:" then
     * bzip2-decompresses. "3:" and "4:" XOR the whole stream with the rest of the key, and "4:"
     * then decompresses. Any other prefix throws.
     */
    public static byte[] decryptStream(InputStream in, String key) throws IOException, GeneralSecurityException {
        byte[] decompressed;
        if (key != null && !key.isEmpty() && !key.equalsIgnoreCase("null") && !key.startsWith("0:")) {
            if (key.startsWith("1:") || key.startsWith("2:")) {
                byte[] iv;
                byte[] mac;
                byte[] ciphertext;
                // The frame is three big-endian int lengths, each followed by its bytes: IV, MAC,
                // then ciphertext. A negative length makes readBytes throw. Closing dataIn here
                // also closes the caller's stream.
                try (DataInputStream dataIn = new DataInputStream(in)) {
                    iv = readBytes(dataIn, dataIn.readInt());
                    mac = readBytes(dataIn, dataIn.readInt());
                    int cipherLen = dataIn.readInt();
                    ciphertext = readBytes(dataIn, cipherLen);
                    // A stream that ends before the declared ciphertext length yields fewer bytes
                    // and is rejected here.
                    if (cipherLen != ciphertext.length) {
                        throw new RuntimeException("readNBytes failed expected:" + cipherLen + " actual:" + ciphertext.length);
                    }
                }
                long t = System.currentTimeMillis();
                // After the two-character prefix the key must be exactly aesBase64:hmacBase64; for
                // "1:A:B:C" the split gives three parts and parsing fails. The decoded AES key
                // must be 16 bytes and the HMAC key 32 bytes.
                String[] data = key.substring(2).split(":");
                if (data.length != 2) {
                    throw new IllegalArgumentException("Cannot parse aesKey:hmacKey");
                }
                byte[] aesKey = Base64.decode(data[0], Base64.DEFAULT);
                if (aesKey.length != 16) {
                    throw new InvalidKeyException("Base64 decoded key is not 128 bytes");
                }
                byte[] hmacKey = Base64.decode(data[1], Base64.DEFAULT);
                if (hmacKey.length != 32) {
                    throw new InvalidKeyException("Base64 decoded key is not 256 bytes");
                }
                AesHmacKeys keys = new AesHmacKeys(new SecretKeySpec(aesKey, 0, aesKey.length, "AES"), new SecretKeySpec(hmacKey, "HmacSHA256"));
                // The MAC covers the IV followed by the ciphertext, so a changed IV is detected
                // too, and the check is done before any decryption.
                byte[] ivAndCipherText = new byte[iv.length + ciphertext.length];
                System.arraycopy(iv, 0, ivAndCipherText, 0, iv.length);
                System.arraycopy(ciphertext, 0, ivAndCipherText, iv.length, ciphertext.length);
                SecretKey hmacKey2 = keys.hmacKey;
                Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
                sha256_HMAC.init(hmacKey2);
                byte[] recomputedMac = sha256_HMAC.doFinal(ivAndCipherText);
                // Every byte pair is XORed into diff, so the time taken does not depend on where
                // the two MACs first differ. A length mismatch fails at once.
                boolean equal = recomputedMac.length == mac.length;
                if (equal) {
                    int diff = 0;
                    int i = 0;
                    while (true) {
                        if (i < recomputedMac.length) {
                            diff |= recomputedMac[i] ^ mac[i];
                            i++;
                        } else {
                            equal = diff == 0;
                            break;
                        }
                    }
                }
                if (!equal) {
                    throw new GeneralSecurityException("MAC stored in civ does not match computed MAC.");
                }
                Cipher aesCipherForDecryption = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // Decrypts with the IV read from the frame; doFinal strips the PKCS5 padding and
                // throws if the padding is malformed.
                aesCipherForDecryption.init(2, keys.aesKey, new IvParameterSpec(iv));
                byte[] decrypted = aesCipherForDecryption.doFinal(ciphertext);
                ZLog.i("FileDownloads", "AES Decrypt of " + ciphertext.length + "b took " + (System.currentTimeMillis() - t) + "ms");
                if (key.startsWith("2:")) {
                    decompressed = ZDD.bzip2Decompress(decrypted);
                    ZLog.i("FileDownloads", "AES Decrypt and decompress of " + ciphertext.length + "b took " + (System.currentTimeMillis() - t) + "ms");
                } else {
                    return decrypted;
                }
            } else {
                if (key.startsWith("3:") || key.startsWith("4:")) {
                    // The XOR schemes read the rest of the stream unframed and transform the
                    // buffer in place, using the key text after the prefix.
                    byte[] decrypted2 = readStream(in);
                    long t2 = System.currentTimeMillis();
                    XorBase64Codec.xorWithKey(decrypted2, key.substring(2));
                    ZLog.i("FileDownloads", "XOR Decrypt of " + decrypted2.length + "b took " + (System.currentTimeMillis() - t2) + "ms");
                    if (key.startsWith("4:")) {
                        decrypted2 = ZDD.bzip2Decompress(decrypted2);
                    }
                    ZLog.i("FileDownloads", "XOR Decrypt and decompress of " + decrypted2.length + "b took " + (System.currentTimeMillis() - t2) + "ms");
                    return decrypted2;
                }
                // sneakyThrow lets a plain checked Exception escape even though the method
                // declares only IOException and GeneralSecurityException, so callers catching just
                // those types will not see it.
                throw sneakyThrow(new Exception("Cannot handle decrypting encryption: " + key));
            }
        } else {
            byte[] decompressed2 = readStream(in);
            return decompressed2;
        }
        return decompressed;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
