// Stand-in for the native key derivation and encryption of com.prinevia.NativeCrypto (libz9) in tests: keys are
// derived with SHA-512 from the key text and salt, and a text is encrypted as AES/CBC with an HMAC-SHA256 over
// iv + ciphertext, written "iv:mac:ciphertext" in base64 (the form AfwSocketServer and ZDetectionInternal read).
package com.prinevia.shadows;

import com.prinevia.NativeCrypto;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@DoNotInstrument
@Implements(NativeCrypto.class)
public class ShadowNativeCrypto {

    @Implementation
    protected static NativeCrypto.SecretKeyPair a(String str, byte[] bytes) throws GeneralSecurityException {
        if (str == null) {
            return null;
        }
        MessageDigest digest = MessageDigest.getInstance("SHA-512");
        digest.update(str.getBytes(StandardCharsets.UTF_8));
        byte[] material = digest.digest(bytes);
        SecretKey encKey = new SecretKeySpec(Arrays.copyOfRange(material, 0, 32), "AES");
        SecretKey macKey = new SecretKeySpec(Arrays.copyOfRange(material, 32, 64), "HmacSHA256");
        NativeCrypto.SecretKeyPair pair = new NativeCrypto.SecretKeyPair(encKey, macKey);
        pair.encKey = encKey;
        pair.macKey = macKey;
        return pair;
    }

    @Implementation
    protected static NativeCrypto.KeyMaterial a(String str, NativeCrypto.SecretKeyPair keys)
            throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keys.encKey, new IvParameterSpec(iv));
        byte[] ciphertext = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(keys.macKey);
        mac.update(iv);
        byte[] tag = mac.doFinal(ciphertext);
        return new Encrypted(iv, tag, ciphertext);
    }

    /**
     * The encrypted text; its toString is the "iv:mac:ciphertext" form.
     */
    static class Encrypted extends NativeCrypto.KeyMaterial {
        Encrypted(byte[] iv, byte[] tag, byte[] ciphertext) {
            super(ciphertext, iv, tag);
            this.salt = ciphertext;
            this.iv = iv;
            this.tag = tag;
        }

        @Override
        public String toString() {
            Base64.Encoder encoder = Base64.getEncoder();
            return encoder.encodeToString(iv) + ":" + encoder.encodeToString(tag) + ":" + encoder.encodeToString(salt);
        }
    }
}
