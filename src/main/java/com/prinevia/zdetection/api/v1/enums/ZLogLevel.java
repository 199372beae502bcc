/*
 * Log levels, declared in order from DEBUG through WARNING to OFF.
 */
package com.prinevia.zdetection.api.v1.enums;

public enum ZLogLevel {
    DEBUG,
    WARNING,
    OFF
}
