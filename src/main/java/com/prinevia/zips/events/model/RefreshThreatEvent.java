/*
 * Data-less event kept as one shared instance; the private constructor forces callers through
 * getInstance.
 */
package com.prinevia.zips.events.model;

public class RefreshThreatEvent {
    private static final RefreshThreatEvent INSTANCE = new RefreshThreatEvent();

    private RefreshThreatEvent() {
    }

    public static RefreshThreatEvent getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return "RefreshThreatEvent";
    }
}
