/*
 * Engine states: detecting, not detecting, or updating.
 */
package com.prinevia.zdetection.api.v1.enums;

public enum ZEngineState {
    DETECTING, NOT_DETECTING, UPDATING
}
