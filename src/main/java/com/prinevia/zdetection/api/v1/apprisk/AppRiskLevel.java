/*
 * Merging LOW (2) with HIGH (4) keeps HIGH; UNKNOWN loses to every level.
 */
package com.prinevia.zdetection.api.v1.apprisk;

/**
 * Declared from lowest to highest risk: merging two levels keeps the one with the higher ordinal.
 */
public enum AppRiskLevel {
    UNKNOWN, TRUSTED, LOW, MEDIUM, HIGH
}
