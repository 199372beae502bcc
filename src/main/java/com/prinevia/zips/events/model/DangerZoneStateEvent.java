/*
 * Event carrying an enabled flag for the danger zone. It is built through of(), read through
 * isEnabled, and toString prints the flag.
 */
package com.prinevia.zips.events.model;

public class DangerZoneStateEvent {
    private boolean enabled;

    private DangerZoneStateEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public static DangerZoneStateEvent of(boolean enabled) {
        return new DangerZoneStateEvent(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String toString() {
        return "DangerZoneStateEvent: enabled=" + enabled;
    }
}
