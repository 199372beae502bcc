// Stand-in for the native ZThreatDisposition (libz9) in tests: answers from the active threats ThreatUtil reads
// from the provider.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZThreatDisposition;
import com.prinevia.zdetection.threats.ThreatUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
@Implements(ZThreatDisposition.class)
public class ShadowZThreatDisposition {

    @Implementation
    protected static Object[] $z9$B803a6fb3(Context context) {
        return new Object[]{context};
    }

    @Implementation
    protected static void $z9$E803a6fb3(Object target, Object state) {
        ((ZThreatDisposition) target).context = (Context) ((Object[]) state)[0];
    }

    @Implementation
    protected List<Threat> getActiveThreats() {
        return new ArrayList<Threat>(ThreatUtil.getAllActiveThreats());
    }

    @Implementation
    protected boolean isThreatActive(ThreatType threatType) {
        return !ThreatUtil.getActiveThreats(threatType).isEmpty();
    }

    @Implementation
    protected boolean isThreatActive(String threatName) {
        for (ThreatType threatType : ThreatType.values()) {
            if (threatType.name().equals(threatName)) {
                return isThreatActive(threatType);
            }
        }
        return false;
    }
}
