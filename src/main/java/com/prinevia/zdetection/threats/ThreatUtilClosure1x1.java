/*
 * Orders Threat objects in native code and keeps a reference to the ThreatUtilClosure passed to
 * its constructor.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.db.model.Threat;

import java.util.Comparator;

import z9.Loader;

public class ThreatUtilClosure1x1 implements Comparator<Threat> {

    public final ThreatUtilClosure outer;

    static {
        Loader.l(-1266165981);
    }

    public ThreatUtilClosure1x1(ThreatUtilClosure threatUtil1) {
        // There is no null check here, so a null closure is stored as given.
        this.outer = threatUtil1;
    }

    /**
     * Compares two threats.
     */
    @Override
    public native int compare(Threat threat1, Threat threat2);
}
