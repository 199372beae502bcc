package com.prinevia.zips.events.model;

public class ForcedLogoutEvent {
    /**
     * The true initializer is always overwritten by the constructor, so the value passed to of()
     * decides.
     */
    private boolean killApp = true;

    private ForcedLogoutEvent(boolean killApp) {
        this.killApp = killApp;
    }

    public static ForcedLogoutEvent of(boolean killApp) {
        return new ForcedLogoutEvent(killApp);
    }

    public boolean shouldKillApp() {
        return killApp;
    }

    @Override
    public String toString() {
        return "ForcedLogoutEvent: killApp=" + killApp;
    }
}
