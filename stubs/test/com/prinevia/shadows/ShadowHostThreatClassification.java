// Stand-in for the native HostThreatClassification (libz9) in tests: holds the device threats added by
// HostThreatClassifier (one active threat per type) and answers from them and from its public fields.
package com.prinevia.shadows;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.HostThreatClassification;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The constructor hook starts the real object with an empty threat list and an insertion-ordered
 * map from threat type to threat. addThreat keeps every threat but maps only unmitigated ones, so
 * a later active threat of the same type replaces the earlier one. The critical and elevated flags
 * only ever turn on, while the matching query methods recount from the map, with IMPORTANT counted
 * as elevated. Equality ignores order and duplicates.
 */
@DoNotInstrument
@Implements(HostThreatClassification.class)
public class ShadowHostThreatClassification {

    @RealObject
    HostThreatClassification real;

    /**
     * True when both collections hold the same threats by UUID and mitigation state.
     */
    static boolean sameThreats(Collection<? extends com.prinevia.zdetection.api.v1.Threat> a,
                               Collection<? extends com.prinevia.zdetection.api.v1.Threat> b) {
        return keys(a).equals(keys(b));
    }

    private static Set<String> keys(Collection<? extends com.prinevia.zdetection.api.v1.Threat> threats) {
        Set<String> keys = new HashSet<>();
        for (com.prinevia.zdetection.api.v1.Threat threat : threats) {
            keys.add(threat.getThreatUUID() + ":" + threat.isMitigated());
        }
        return keys;
    }

    @Implementation
    protected static void $z9$Eecc398fd(Object target, Object state) {
        HostThreatClassification classification = (HostThreatClassification) target;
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
    protected boolean isAdbEnabled() {
        return real.isAdbEnabled;
    }

    @Implementation
    protected boolean isRooted() {
        return real.isRooted;
    }

    @Implementation
    protected boolean isCompromised() {
        return real.isCompromised;
    }

    @Implementation
    protected boolean isVerifyAppsEnabled() {
        return real.isVerifiedAppsEnabled;
    }

    @Implementation
    protected boolean isEncryptedEnabled() {
        return real.isEncryptedEnabled;
    }

    @Implementation
    protected boolean isPasscodeEnabled() {
        return real.isPasscodeEnabled;
    }

    @Implementation
    protected boolean isDeveloperMode() {
        return real.isDeveloperMode;
    }

    @Implementation
    protected boolean isOSNonupgradableAndVulnerable() {
        return real.isOSNonupgradableAndVulnerable;
    }

    @Implementation
    protected boolean isOSVulnerable() {
        return real.isOSVulnerable;
    }

    @Implementation
    protected boolean supportsThirdPartyApps() {
        return real.thirdPartyApps;
    }

    @Implementation
    protected boolean equals(HostThreatClassification object) {
        return object != null && sameThreats(real.allThreats, object.allThreats);
    }
}
