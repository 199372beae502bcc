package com.prinevia.zdetection;

/**
 * Resource id exposed as a field.
 */
public final class ResourceIds {
    /**
     * Exposes the id of the card_view_ooc layout as a constant field.
     */
    public static final int resourceId = R.layout.card_view_ooc;
}
