/*
 * Holds a threat record's category id and flag. Both are set once by the constructor and never
 * change, and categoryId is boxed, so it may be null.
 */
package com.prinevia;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * Base of the native per-threat-type record (NativeThreatItem); its values are filled by native
 * code.
 */
public abstract class ThreatReport {
    public final Integer categoryId;
    public final boolean flag;

    public ThreatReport(Integer categoryId, boolean flag) {
        this.categoryId = categoryId;
        this.flag = flag;
    }

    public abstract ThreatSeverity b();
}
