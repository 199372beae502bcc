/*
 * Supplies the labeler that TierLabeler.create returns; every license tier gets the same empty
 * label.
 */
package com.prinevia.zips;

class DefaultTierLabeler extends TierLabeler {
    @Override
    public String label(LicenseTier tier) {
        return "";
    }
}
