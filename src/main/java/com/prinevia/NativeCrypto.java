/*
 * Groups classes whose logic is native. Static overloads build a SecretKeyPair from a string and
 * bytes or from two strings, and build KeyMaterial from a string and a pair. RandomProvider holds
 * a JCA Provider and a SecureRandomSpi. Each class loads its library in a static initializer, and
 * several then run $z9$COI, so the native side is ready before any member is used. deriveKeys,
 * encrypt and concat delegate to native overloads under readable names.
 */
package com.prinevia;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.SecretKey;

import z9.Loader;
import z9.Value;

public class NativeCrypto {
    public static final AtomicBoolean loaded = null;

    static {
        Loader.l(1295019785);
        $z9$COI();
    }

    private static native void $z9$COI();

    /**
     * Static holder for a byte array and three native operations, with nested provider and
     * random-source classes.
     */
    public static final class RandomProvider {
        public static final byte[] key = null;

        static {
            Loader.l(1788119421);
            $z9$COI();
        }

        private static native void $z9$COI();

        public static native void a();

        public static native byte[] b();

        public static native void c();

        /**
         * Provider subclass set up in two native steps, like the other classes here.
         */
        public static class NativeProvider extends Provider {
            static {
                Loader.l(-556304079);
            }

            private static native Object[] $z9$B6e066a76();
            private static native void $z9$E6e066a76(Object thisObj, Object values);

            public NativeProvider() {
                this($z9$B6e066a76());
            }

            // The provider's name, version and info come from the native values
            private NativeProvider(Object[] values) {
                // Element 1 is a Value whose long field j is reinterpreted bit for bit as the
                // double version, while elements 0 and 3 must be Strings; the full array then goes
                // to $z9$E6e066a76.
                super(
                    (String) values[0],
                    Double.longBitsToDouble(((Value) values[1]).j),
                    (String) values[3]
                );
                $z9$E6e066a76(this, values);
            }
        }

        /**
         * SecureRandomSpi whose engine methods are native; file, lock, input and output are
         * static, so every instance shares them, while seeded belongs to each instance.
         */
        public static class NativeSecureRandom extends SecureRandomSpi {
            public static final File file = null;
            public static final Object lock = null;
            public static DataInputStream input;
            public static OutputStream output;
            public boolean seeded;

            static {
                Loader.l(1465485233);
                $z9$COI();
            }

            private static native void $z9$COI();

            public final native DataInputStream a();

            public final native OutputStream b();

            @Override
            public native void engineSetSeed(byte[] seed);

            @Override
            public native void engineNextBytes(byte[] bytes);

            @Override
            public native byte[] engineGenerateSeed(int numBytes);
        }
    }

    /**
     * Holds two SecretKeys in encKey and macKey; construction, both setters, equality, hash and
     * string form are all native.
     */
    public static class SecretKeyPair {
        public SecretKey encKey;
        public SecretKey macKey;

        static {
            Loader.l(-1045819131);
        }

        private static native Object[] $z9$B4adf6c19(SecretKey secretKey, SecretKey secretKey2);
        private static native void $z9$E4adf6c19(Object thisObj, Object values);

        public SecretKeyPair(SecretKey secretKey, SecretKey secretKey2) {
            Object[] objArr = $z9$B4adf6c19(secretKey, secretKey2);
            $z9$E4adf6c19(this, objArr);
        }

        public native void a(SecretKey secretKey);

        public native void b(SecretKey secretKey);

        @Override
        public native int hashCode();

        @Override
        public native boolean equals(Object obj);

        @Override
        public native String toString();
    }

    /**
     * Three byte arrays, salt, iv and tag, set up by native code from the three constructor
     * arrays.
     */
    public static class KeyMaterial {
        public byte[] salt;
        public byte[] iv;
        public byte[] tag;

        static {
            Loader.l(1855717219);
        }

        private static native Object[] $z9$B2455357c(byte[] first, byte[] second, byte[] third);

        private static native void $z9$E2455357c(Object thisObj, Object values);

        public KeyMaterial(byte[] first, byte[] second, byte[] third) {
            Object[] objArr = $z9$B2455357c(first, second, third);
            $z9$E2455357c(this, objArr);
        }

        public static native byte[] a(byte[] src, byte[] src1);

        /**
         * Readable-named wrapper for the native a(byte[], byte[]).
         */
        public static byte[] concat(byte[] src, byte[] src1) {
            return a(src, src1);
        }

        @Override
        public native String toString();

        @Override
        public native int hashCode();

        @Override
        public native boolean equals(Object obj);
    }

    public static native SecretKeyPair a(String str, byte[] bytes);

    public static native SecretKeyPair a(String str, String str2);

    public static native KeyMaterial a(String str, SecretKeyPair secretKeyPair);

    /**
     * Returns the native a(String, byte[]) result unchanged.
     */
    public static SecretKeyPair deriveKeys(String str, byte[] bytes) {
        return a(str, bytes);
    }

    /**
     * Declares UnsupportedEncodingException and GeneralSecurityException, which the native
     * overload it calls does not declare, so callers must handle both.
     */
    public static KeyMaterial encrypt(String str, SecretKeyPair secretKeyPair) throws UnsupportedEncodingException, GeneralSecurityException {
        return a(str, secretKeyPair);
    }

    public static native void a();
}
