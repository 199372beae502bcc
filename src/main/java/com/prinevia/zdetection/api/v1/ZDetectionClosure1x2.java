/*
 * A Runnable that pairs a safe and a flagged URL list with their ZDetectionClosure. The
 * constructor stores all three, then passes them to a static native call and hands the returned
 * Object[] with this object to a second native call.
 */
package com.prinevia.zdetection.api.v1;

import java.util.List;

import z9.Loader;

/**
 * Handles the safe and flagged URL lists on behalf of a {@link ZDetectionClosure}.
 */
public class ZDetectionClosure1x2 implements Runnable {
    public final List safeUrls;
    public final ZDetectionClosure outer;
    public final List flaggedUrls;

    static {
        Loader.l(485587161);
    }

    private static native Object[] $z9$B37cfc609(ZDetectionClosure outer, List safeUrls, List flaggedUrls);

    private static native void $z9$E37cfc609(Object target, Object state);

    public ZDetectionClosure1x2(ZDetectionClosure outer, List safeUrls, List flaggedUrls) {
        // The lists are kept by reference, so later changes the caller makes to them are visible
        // through these fields.
        this.safeUrls = safeUrls;
        this.outer = outer;
        this.flaggedUrls = flaggedUrls;
        Object[] state = $z9$B37cfc609(outer, safeUrls, flaggedUrls);
        $z9$E37cfc609(this, state);
    }

    @Override
    public native void run();
}
