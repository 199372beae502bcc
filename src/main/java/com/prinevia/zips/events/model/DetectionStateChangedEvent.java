/*
 * Pairs the new and previous DetectionState from the detection library, so subscribers can react
 * to the transition and not only to the final state. of() does no checks, so either value may be
 * null. toString prints only the new state.
 */
package com.prinevia.zips.events.model;

import com.prinevia.zdetection.api.v1.DetectionState;

public class DetectionStateChangedEvent {
    private DetectionState newState;
    private DetectionState previousState;

    private DetectionStateChangedEvent(DetectionState newState, DetectionState previousState) {
        this.newState = newState;
        this.previousState = previousState;
    }

    public static DetectionStateChangedEvent of(DetectionState newState, DetectionState previousState) {
        return new DetectionStateChangedEvent(newState, previousState);
    }

    public DetectionState getNewState() {
        return newState;
    }

    public DetectionState getPreviousState() {
        return previousState;
    }

    @Override
    public String toString() {
        return "DetectionStateChangedEvent: newState=" + newState;
    }
}
