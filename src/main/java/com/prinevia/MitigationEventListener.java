/*
 * Receives threat mitigation callbacks carrying a URI and a Threat and handles them natively; the
 * constructor does not store its ThreatManager.
 */
package com.prinevia;

import android.net.Uri;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;

import z9.Loader;

public class MitigationEventListener implements ThreatMitigationCallback {

    static {
        Loader.l(-2030534663);
    }

    public MitigationEventListener(ThreatManager mgr){
    }

    @Override
    public native void onThreatMitigation(Uri uri, Threat threat);
}
