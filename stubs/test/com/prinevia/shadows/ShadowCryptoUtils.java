// Stand-in for the native key store and encryption of com.prinevia.CryptoUtils (libz9) in tests: one AES key per
// run, texts encrypted as AES/GCM and written as base64 of iv + ciphertext.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.CryptoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The first key request creates one AES-256 key, which is reused for every context and alias. b
 * undoes a by taking the first 12 decoded bytes as the GCM IV.
 */
@DoNotInstrument
@Implements(CryptoUtils.class)
public class ShadowCryptoUtils {

    private static SecretKey key;

    @Implementation
    protected static synchronized SecretKey a(Context context, String alias) throws GeneralSecurityException {
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
        }
        return key;
    }

    @Implementation
    protected static String a(SecretKey key, String str) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] ciphertext = cipher.doFinal(str.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + ciphertext.length);
        System.arraycopy(ciphertext, 0, out, iv.length, ciphertext.length);
        return Base64.getEncoder().encodeToString(out);
    }

    @Implementation
    protected static String b(SecretKey key, String str) throws GeneralSecurityException {
        byte[] in = Base64.getDecoder().decode(str);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
    }
}
