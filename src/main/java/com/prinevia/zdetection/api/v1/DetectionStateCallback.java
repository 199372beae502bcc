/*
 * Reports each detection state change with both the previous and the new DetectionState.
 */
package com.prinevia.zdetection.api.v1;

public interface DetectionStateCallback {
    /**
     * Receives the state before and after the change.
     */
    void onStateChanged(DetectionState previousState, DetectionState newState);
}
