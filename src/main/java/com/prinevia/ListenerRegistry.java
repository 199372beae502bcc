/*
 * Keeps engines in a public map from string key to engine lists; the constructor and the
 * registration method a are native, and the map has no Java initialiser.
 */
package com.prinevia;

import java.util.List;
import java.util.Map;

import z9.Loader;

/**
 * Holds the registered engines, grouped by key.
 */
public class ListenerRegistry {
    static {
        Loader.l(669461701);
    }


    public Map<String, List<Engine>> listeners;

    public ListenerRegistry() {
        Object[] state = $z9$Ba923d28d();
        $z9$Ea923d28d(this, state);
    }

    private static native Object[] $z9$Ba923d28d();
    private static native void $z9$Ea923d28d(Object target, Object state);

    public final native void a(Engine target);
}
