/*
 * Static entry points, all native: one returns a SecretKey for a Context and a string, and two
 * transform a string under a key. The static initializer loads the library and runs $z9$COI before
 * any of them is used.
 */
package com.prinevia;

import android.content.Context;

import javax.crypto.SecretKey;

import z9.Loader;

public class CryptoUtils {
    public static final String keyAlias = null;

    static {
        Loader.l(-756926185);
        $z9$COI();
    }

    private static native void $z9$COI();

    public static native SecretKey a(Context context, String str);

    public static native String a(SecretKey key, String str);

    public static native String b(SecretKey key, String str);
}
