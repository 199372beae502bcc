/*
 * A mutable holder of three states and a message, all public and possibly null. toString prints
 * each one, with null shown as "null".
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;

/**
 * The state of the cloud connection, the detection engine and the last error, as handed to the
 * DetectionStateCallbacks.
 */
public class DetectionState {
    public ZCloudState cloudState;
    public ZEngineState engineState;
    public ZErrorState errorState;
    public String message;

    /**
     * Stores the arguments as given, with no copies and no checks, so later changes to the fields
     * show in every holder of this object.
     */
    public DetectionState(ZCloudState cloudState, ZEngineState engineState, ZErrorState errorState, String message) {
        this.cloudState = cloudState;
        this.engineState = engineState;
        this.errorState = errorState;
        this.message = message;
    }

    @Override
    public String toString() {
        return "cloudState=" + cloudState + " engineState=" + engineState + " errorState=" + errorState
                + " message=" + message;
    }
}
