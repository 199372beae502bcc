/*
 * Severity levels, declared in order from HIDDEN up to CRITICAL.
 */
package com.prinevia.zdetection.api.v1.enums;

public enum ThreatSeverity {
    HIDDEN,
    LOW,
    IMPORTANT,
    CRITICAL
}
