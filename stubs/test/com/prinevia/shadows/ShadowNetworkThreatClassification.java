// Stand-in for the native NetworkThreatClassification (libz9) in tests: holds the network threats added by
// NetworkThreatClassifier (one active threat per type) and answers by severity.
package com.prinevia.shadows;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.threats.NetworkThreatClassification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

@DoNotInstrument
@Implements(NetworkThreatClassification.class)
public class ShadowNetworkThreatClassification {

    @RealObject
    NetworkThreatClassification real;

    @Implementation
    protected static void $z9$E2597bdfd(Object target, Object state) {
        NetworkThreatClassification classification = (NetworkThreatClassification) target;
        classification.allThreats = new ArrayList<>();
        classification.activeThreats = new LinkedHashMap<>();
    }

    @Implementation
    protected List<Threat> getThreats() {
        return real.allThreats;
    }

    @Implementation
    protected void addThreat(Threat threat, boolean resetThreat) {
        real.allThreats.add(threat);
        if (!threat.isMitigated()) {
            real.activeThreats.put(threat.getThreatType(), threat);
            real.hasActiveCriticalThreat |= threat.getThreatSeverity() == ThreatSeverity.CRITICAL;
            real.hasActiveElevatedThreat |= threat.getThreatSeverity() == ThreatSeverity.IMPORTANT;
        }
    }

    @Implementation
    protected Collection<Threat> getActiveThreats() {
        return new ArrayList<>(real.activeThreats.values());
    }

    @Implementation
    protected List<Threat> getActiveThreats(ThreatSeverity severity) {
        List<Threat> active = new ArrayList<>();
        for (Threat threat : real.activeThreats.values()) {
            if (threat.getThreatSeverity() == severity) {
                active.add(threat);
            }
        }
        return active;
    }

    @Implementation
    protected boolean hasActiveCriticalThreat() {
        return !getActiveThreats(ThreatSeverity.CRITICAL).isEmpty();
    }

    @Implementation
    protected boolean hasActiveElevatedThreat() {
        return !getActiveThreats(ThreatSeverity.IMPORTANT).isEmpty();
    }

    @Implementation
    protected boolean equals(NetworkThreatClassification object) {
        return object != null && ShadowHostThreatClassification.sameThreats(real.allThreats, object.allThreats);
    }
}
