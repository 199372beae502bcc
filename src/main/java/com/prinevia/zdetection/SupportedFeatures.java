/*
 * SUPPORTED holds every FEATURE constant, so isSupported is true for each constant and false only
 * for null.
 */
package com.prinevia.zdetection;

import java.util.EnumSet;

/**
 * The optional features this build of the detection SDK supports.
 */
public class SupportedFeatures {

    public enum FEATURE {
        CONSOLIDATED_MITIGATIONS, VULNERABLE_OS, VULNERABLE_BLUEBORNE
    }

    private static final EnumSet<FEATURE> SUPPORTED = EnumSet.allOf(FEATURE.class);

    public static boolean isSupported(FEATURE feature) {
        return SUPPORTED.contains(feature);
    }
}
