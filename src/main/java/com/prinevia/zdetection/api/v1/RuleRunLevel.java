/*
 * Plain enum of the three rule sets, carrying nothing beyond name and ordinal.
 */
package com.prinevia.zdetection.api.v1;

/**
 * Which set of dynamic detection rules the engine runs.
 */
public enum RuleRunLevel {
    PRODUCTION, BETA, QA
}
