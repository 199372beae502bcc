/*
 * Immutable event carrying one locator state: NOT_SUPPORTED when no locator URL exists, IDLE,
 * REQUESTING while a request is queued, COMPLETE once a response is stored.
 */
package com.prinevia.zips.locator;

public class LocatorStateEvent {

    public enum LocatorState {
        NOT_SUPPORTED,
        IDLE,
        REQUESTING,
        COMPLETE
    }

    public static LocatorStateEvent forState(LocatorState state) { return new LocatorStateEvent(state);}

    private LocatorState state;

    private LocatorStateEvent(LocatorState state) {
        this.state = state;
    }

    public LocatorState getState() {
        return state;
    }

    @Override
    public String toString() {
        String msg = "LocatorStateEvent: state=" + state;
        return msg;
    }
}
