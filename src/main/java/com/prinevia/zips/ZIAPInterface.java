/*
 * Loading z9 in the static initializer means the first use of this class fails if the native
 * library cannot be loaded.
 */
package com.prinevia.zips;

/**
 * Native configuration of the engine (libz9). {@link #getConfigValueFromNative(String)} answers the value the
 * engine holds under a key, e.g. the key material of the work-profile exchange under "WorkManager".
 */
public final class ZIAPInterface {

    static {
        System.loadLibrary("z9");
    }

    private ZIAPInterface() {
    }

    public static native String getConfigValueFromNative(String key);
}
