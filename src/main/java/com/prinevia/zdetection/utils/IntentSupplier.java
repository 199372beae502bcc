/*
 * Pairs the optional screen shown before asking for permissions with the callback that gets the
 * three resulting lists: granted, denied and denied for good.
 */
package com.prinevia.zdetection.utils;

import android.content.Intent;

import java.util.List;

/**
 * Supplies the justification intent for a permission request and receives its result
 * (see ZPermissionChecker).
 */
public interface IntentSupplier {
    /**
     * The intent shown before the permissions are requested, or null.
     */
    Intent getIntent();

    void report(List<String> granted, List<String> denied, List<String> deniedDontAsk);
}
