// Stand-in for the native NetworkThreatClassifier (libz9) in tests: classifies the active network threats that
// ThreatUtil reads from the provider.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.NetworkThreatClassification;
import com.prinevia.zdetection.threats.NetworkThreatClassifier;
import com.prinevia.zdetection.threats.ThreatUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(NetworkThreatClassifier.class)
public class ShadowNetworkThreatClassifier {

    @RealObject
    NetworkThreatClassifier real;

    @Implementation
    protected static Object[] $z9$B1f4dfea4(Context context) {
        return new Object[]{context};
    }

    @Implementation
    protected static void $z9$E1f4dfea4(Object target, Object state) {
        ((NetworkThreatClassifier) target).context = (Context) ((Object[]) state)[0];
    }

    @Implementation
    protected void calculate() {
        NetworkThreatClassification classification = new NetworkThreatClassification();
        for (Threat threat : ThreatUtil.getAllActiveThreats()) {
            if (threat.getThreatCategory() == ThreatCategory.NETWORK) {
                classification.addThreat(threat, false);
            }
        }
        real.networkThreatClassification = classification;
        real.calculated = true;
    }

    @Implementation
    protected NetworkThreatClassification getClassification() {
        if (!real.calculated) {
            calculate();
        }
        return real.networkThreatClassification;
    }
}
