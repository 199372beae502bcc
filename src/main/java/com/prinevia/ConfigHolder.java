/*
 * Holds one public string value; the static initializer and the constructor both hand their work
 * to native methods, and EMPTY is declared as null.
 */
package com.prinevia;

import z9.Loader;

public class ConfigHolder {
    public static final ConfigHolder EMPTY = null;
    public String value;
    private static native void $z9$COI();
    private static native Object[] $z9$B99f27b79();
    private static native void $z9$E99f27b79(Object target, Object fields);

    static {
        Loader.l(450677052);
        $z9$COI();
    }

    public ConfigHolder() {
        $z9$E99f27b79(this, $z9$B99f27b79());
    }
}
