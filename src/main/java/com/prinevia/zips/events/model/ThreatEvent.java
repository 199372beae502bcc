/*
 * Wraps a threat classification together with the wall-clock time the event was created. toString
 * reports whether critical threats are present and tolerates a null classification.
 */
package com.prinevia.zips.events.model;

import com.prinevia.zips.ThreatClassification;

public class ThreatEvent {
    private ThreatClassification threat;
    private long timestamp;

    private ThreatEvent(ThreatClassification threat) {
        // Taken when of() is called, not when a subscriber receives the event.
        timestamp = System.currentTimeMillis();
        this.threat = threat;
    }

    public static ThreatEvent of(ThreatClassification threat) {
        return new ThreatEvent(threat);
    }

    public ThreatClassification getThreat() {
        return threat;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        // With a null threat this prints "ThreatEvent: hasActiveCriticalThreat=null" rather than
        // throwing.
        return "ThreatEvent: hasActiveCriticalThreat="
                + (threat != null ? String.valueOf(threat.hasCriticalThreats()) : String.valueOf("null"));
    }
}
