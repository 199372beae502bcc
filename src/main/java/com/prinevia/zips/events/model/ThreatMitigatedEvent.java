/*
 * Carries a detection-library Threat that was mitigated. toString relies on the Threat's own text
 * and prints "null" when there is none.
 */
package com.prinevia.zips.events.model;

import com.prinevia.zdetection.api.v1.Threat;

public class ThreatMitigatedEvent {
    private Threat threat;

    private ThreatMitigatedEvent(Threat threat) {
        this.threat = threat;
    }

    public static ThreatMitigatedEvent of(Threat threat) {
        return new ThreatMitigatedEvent(threat);
    }

    public Threat getThreat() {
        return threat;
    }

    @Override
    public String toString() {
        return "ThreatMitigatedEvent: " + threat;
    }
}
