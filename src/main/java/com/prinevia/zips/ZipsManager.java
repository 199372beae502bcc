/*
 * Wraps two ZDetectionInternal calls made with the Context it was built with: reading the MDM id
 * and logging out. Both calls are passed straight through, with nothing cached here.
 */
package com.prinevia.zips;

import android.content.Context;

import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * The registration of this app with the cloud, as used by an activation started from another app.
 */
public class ZipsManager {
    private final Context context;

    /**
     * Package-private, so only code in com.prinevia.zips can create an instance.
     */
    ZipsManager(Context context) {
        this.context = context;
    }

    /**
     * The id the activation registered this device under (its MDM id); empty when there is none.
     */
    public String getActivationId() {
        return ZDetectionInternal.getMdmId(context);
    }

    /**
     * Ends a registration that did not complete.
     */
    public void unregister() {
        ZDetectionInternal.logout(context);
    }
}
