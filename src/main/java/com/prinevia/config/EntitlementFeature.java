package com.prinevia.config;

/**
 * Features a licence may grant (see ZDetectionInternal.isEntitlementEnabled).
 */
public enum EntitlementFeature {
    /**
     * App scans run on the device only; nothing is sent for remote scanning.
     */
    RUN_APP_SCAN_LOCAL_ONLY
}
