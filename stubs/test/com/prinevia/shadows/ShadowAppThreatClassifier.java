// Stand-in for the native AppThreatClassifier (libz9) in tests: classifies the active application threats that
// ThreatUtil reads from the provider.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.AppThreatClassification;
import com.prinevia.zdetection.threats.AppThreatClassifier;
import com.prinevia.zdetection.threats.ThreatUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * getClassification runs calculate only while calculated is false. Each calculate rebuilds from
 * ThreatUtil's active threats of category APPLICATION. The constructor hooks store just the
 * context.
 */
@DoNotInstrument
@Implements(AppThreatClassifier.class)
public class ShadowAppThreatClassifier {

    @RealObject
    AppThreatClassifier real;

    @Implementation
    protected static Object[] $z9$Bbc025597(Context context) {
        return new Object[]{context};
    }

    @Implementation
    protected static void $z9$Ebc025597(Object target, Object state) {
        ((AppThreatClassifier) target).context = (Context) ((Object[]) state)[0];
    }

    @Implementation
    protected void calculate() {
        AppThreatClassification classification = new AppThreatClassification();
        for (Threat threat : ThreatUtil.getAllActiveThreats()) {
            if (threat.getThreatCategory() == ThreatCategory.APPLICATION) {
                classification.addThreat(threat);
            }
        }
        real.appThreatClassification = classification;
        real.calculated = true;
    }

    @Implementation
    protected AppThreatClassification getClassification() {
        if (!real.calculated) {
            calculate();
        }
        return real.appThreatClassification;
    }
}
