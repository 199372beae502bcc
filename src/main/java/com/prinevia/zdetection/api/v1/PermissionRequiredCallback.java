/*
 * Callback naming the permission detection needs but the app lacks.
 */
package com.prinevia.zdetection.api.v1;

public interface PermissionRequiredCallback {
    /**
     * Called when detection needs a permission the app does not hold.
     */
    void onPermissionRequired(String permission);
}
