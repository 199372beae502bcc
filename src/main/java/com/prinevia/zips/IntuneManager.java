package com.prinevia.zips;

import android.content.Context;

import com.assacnetworks.zips.R;
import com.prinevia.zips.intune.InTuneState;

/**
 * Microsoft Intune sign-in. The Microsoft authentication library is not part of this build, so the
 * sign-in is not available: the activation screen hides its button, and a start ends in ERROR.
 */
public class IntuneManager {
    private final Context context;
    private InTuneState.State state = InTuneState.State.IDLE;
    private String errorMessage = "";

    IntuneManager(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        return false;
    }

    public void startLogin() {
        errorMessage = context.getString(R.string.activationFailed);
        setState(InTuneState.State.ERROR);
    }

    /**
     * The token would come from the Intune broker, which is not available.
     */
    public void requestToken() {
    }

    public InTuneState.State getState() {
        return state;
    }

    public void setState(InTuneState.State state) {
        this.state = state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean blocksAutoLogin() {
        return false;
    }
}
