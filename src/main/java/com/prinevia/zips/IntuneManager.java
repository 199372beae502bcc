/*
 * Drives one broker sign-in. startLogin clears the error text and returns to IDLE, and
 * requestToken hands IntuneBroker a callback. That callback either passes the account and token to
 * ZDetectionInternal.loginWithInTune, or records a failure and moves to ERROR. Success leaves
 * state untouched here, so any move away from IDLE after it comes through setState from outside.
 */
package com.prinevia.zips;

import android.content.Context;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.intune.InTuneState;
import com.prinevia.zips.intune.IntuneBroker;
import com.prinevia.zips.ui.util.FeatureFlags;

/**
 * Microsoft Intune sign-in: the Intune broker on the device (IntuneBroker) issues the work
 * account's token, which logs in to the cloud (Zcloud.loginWithInTune). Offered when the build
 * supports the broker and one is on the device; a broker error ends in ERROR.
 */
public class IntuneManager {
    private final Context context;
    private InTuneState.State state = InTuneState.State.IDLE;
    private String errorMessage = "";

    IntuneManager(Context context) {
        this.context = context;
    }

    /**
     * Both the feature flag and an installed broker must hold; either one missing gives false.
     */
    public boolean isAvailable() {
        return FeatureFlags.supportsInTuneBroker(context) && IntuneBroker.isInstalled(context);
    }

    public void startLogin() {
        errorMessage = "";
        setState(InTuneState.State.IDLE);
    }

    /**
     * Asks the broker for the token; it logs in to the cloud, whose answer arrives as a detection
     * state change.
     */
    public void requestToken() {
        IntuneBroker.acquireToken(context, new IntuneBroker.TokenCallback() {
            @Override
            public void onToken(String account, String token) {
                ZDetectionInternal.loginWithInTune(context, account, token);
            }

            @Override
            public void onError(String message) {
                // The broker's message is not kept, so getErrorMessage always reports the generic
                // activation-failed string.
                errorMessage = context.getString(R.string.activationFailed);
                setState(InTuneState.State.ERROR);
            }
        });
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
