/*
 * Progress of an OAuth flow as IDLE, REQUESTING or COMPLETE. getCurrentState reads the latest
 * sticky instance, so a state is visible there only if it was posted with postSticky.
 */
package com.prinevia.zips.events.model;

import com.prinevia.zips.events.EventPoster;

public class OAuthStateEvent {
    private OAuthState state;

    private OAuthStateEvent(OAuthState state) {
        this.state = state;
    }

    public static OAuthStateEvent of(OAuthState state) {
        return new OAuthStateEvent(state);
    }

    /**
     * With no sticky event, because none was posted or it was removed, the flow counts as IDLE.
     */
    public static OAuthState getCurrentState() {
        OAuthStateEvent sticky = (OAuthStateEvent) EventPoster.getSticky(OAuthStateEvent.class);
        if (sticky != null) {
            return sticky.getState();
        }
        return OAuthState.IDLE;
    }

    public OAuthState getState() {
        return state;
    }

    @Override
    public String toString() {
        return "OAuthStateEvent: state=" + state;
    }

    public enum OAuthState {
        IDLE, REQUESTING, COMPLETE
    }

}
