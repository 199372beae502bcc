/*
 * Gives fixed answers for the container: every query returns false or an empty string, and the
 * activity callbacks do nothing. Callers gating on isEnabled or blocksAutoLogin therefore always
 * take their non-container path. It holds no state.
 */
package com.prinevia.zips;

import android.app.Activity;

/**
 * BlackBerry Dynamics (UEM) container. Its SDK is not part of this build, so the container is
 * never enabled and has no account.
 */
public class BlackberryManager {

    public boolean isEnabled() {
        return false;
    }

    public String getId() {
        return "";
    }

    public String getTenantId() {
        return "";
    }

    public String getAcceptor() {
        return "";
    }

    /**
     * Would re-read the container's status; there is no container.
     */
    public void refreshStatus(Activity activity) {
    }

    /**
     * Would register the activity with the container; there is no container.
     */
    public void register(Activity activity) {
    }

    public boolean blocksAutoLogin() {
        return false;
    }
}
