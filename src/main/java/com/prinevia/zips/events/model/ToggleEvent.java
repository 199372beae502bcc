/*
 * On/off event stored as an int, 1 from enable() and 0 from disable(); isOff tests for 0, and the
 * class defines no toString.
 */
package com.prinevia.zips.events.model;

public class ToggleEvent {
    private final int state;

    private ToggleEvent(int state) {
        this.state = state;
    }

    public static ToggleEvent enable() {
        return new ToggleEvent(1);
    }

    public static ToggleEvent disable() {
        return new ToggleEvent(0);
    }

    public boolean isOff() {
        return state == 0;
    }
}
