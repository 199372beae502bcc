package com.prinevia.zips;

/**
 * A class to provide different labels for the various license tiers.
 */
public abstract class TierLabeler {
    TierLabeler() {
    }

    public enum LicenseTier {
        BUILT_IN, SUBSCRIBED, PREMIUM
    }

    public static TierLabeler getInstance() {
        return create();
    }

    public static TierLabeler create() {
        return new DefaultTierLabeler();
    }

    public abstract String label(LicenseTier tier);
}
