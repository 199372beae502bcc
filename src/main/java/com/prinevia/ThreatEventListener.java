/*
 * Receives threat callbacks with a URI and a Threat and handles them in a native onThreat, keeping
 * the ThreatManager from construction in a final field.
 */
package com.prinevia;

import android.net.Uri;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;

import z9.Loader;

public class ThreatEventListener implements ThreatCallback {

    public final ThreatManager manager;

    static {
        Loader.l(599286717);
    }

    public ThreatEventListener(ThreatManager mgr) {
        this.manager = mgr;
    }

    @Override
    public native void onThreat(Uri uri, Threat threat);
}
