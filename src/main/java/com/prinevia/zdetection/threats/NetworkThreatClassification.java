package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import z9.Loader;

/**
 * Uses the api.v1 Threat type, whereas the app and host classifications use db.model Threat.
 */
public class NetworkThreatClassification {

    public List<Threat> allThreats;
    public Map<ThreatType, Threat> activeThreats;

	public boolean hasActiveCriticalThreat;
	public boolean hasActiveElevatedThreat;

    static {
        // Only the library is loaded here; there is no native static setup.
        Loader.l(-2047857598);
    }

    private static native Object[] $z9$B2597bdfd();

    private static native void $z9$E2597bdfd(Object p0, Object p1);

    public NetworkThreatClassification() {
        // Native code builds the initial field values and applies them to this instance.
        Object[] os = $z9$B2597bdfd();
        // The collections and flags are filled in by native code, not by Java initializers.
        $z9$E2597bdfd(this, os);
    }

    public native List<Threat> getThreats();

    public native void addThreat(Threat threat, boolean resetThreat);

	public native Collection<Threat> getActiveThreats();

    /**
     * Returns the active threats of the given severity
     * @param severity  severity to filter by
     * @return A list of active threats
     */
    public native List<Threat> getActiveThreats(ThreatSeverity severity);

    public native boolean hasActiveCriticalThreat();
	
	public native boolean hasActiveElevatedThreat();

    /**
     * Overload, not an override of Object.equals.
     */
    public native boolean equals(NetworkThreatClassification object);

}
