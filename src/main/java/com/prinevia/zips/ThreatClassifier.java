/*
 * Runs the app, host and network classifiers, all built from one Context, and gathers their
 * results into a single ThreatClassification. The result object is created once in the constructor
 * and refilled on every calculateThreats call.
 */
package com.prinevia.zips;

import android.content.Context;

import com.prinevia.zdetection.threats.AppThreatClassifier;
import com.prinevia.zdetection.threats.HostThreatClassifier;
import com.prinevia.zdetection.threats.NetworkThreatClassifier;

class ThreatClassifier {
    private AppThreatClassifier appClassifier;
    private HostThreatClassifier hostClassifier;
    private NetworkThreatClassifier networkClassifier;
    private ThreatClassification classification;

    ThreatClassifier(Context context) {
        classification = new ThreatClassification();
        appClassifier = new AppThreatClassifier(context);
        hostClassifier = new HostThreatClassifier(context);
        networkClassifier = new NetworkThreatClassifier(context);
    }

    // Calculates all of the threats that are active
    public ThreatClassification calculateThreats() {
        // Every call returns the same instance, so a result kept from an earlier call is
        // overwritten in place by later ones.
        long started = System.currentTimeMillis();
        classification.setAppClassification(appClassifier.getClassification());
        classification.setNetworkClassification(networkClassifier.getClassification());
        classification.setHostClassification(hostClassifier.getClassification());
        String tookString = "\tTook " + (System.currentTimeMillis() - started) + "ms to calculate threats.";
        return classification;
    }
}
