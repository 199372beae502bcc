// Stand-in for the native AppThreatClassification (libz9) in tests: holds the application threats added by
// AppThreatClassifier and answers by activity and severity; malware, out-of-compliance and sideloaded threats also
// go to the matching public lists.
package com.prinevia.shadows;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.AppThreatClassification;
import com.prinevia.zdetection.utils.ApkUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The constructor hook gives the real object empty lists and an insertion-ordered malware map.
 * addThreat keeps every threat in the shadow's own list and files suspected APKs by whether
 * isInDownloadDirectory holds for their path. A threat counts as active when it is not mitigated,
 * checked at query time, and every getter returns a new list. Equality compares the two shadows'
 * threat sets by UUID and mitigation flag, ignoring order and duplicates.
 */
@DoNotInstrument
@Implements(AppThreatClassification.class)
public class ShadowAppThreatClassification {

    @RealObject
    AppThreatClassification real;

    final List<Threat> threats = new ArrayList<>();

    @Implementation
    protected static void $z9$E11916370(Object target, Object state) {
        AppThreatClassification classification = (AppThreatClassification) target;
        classification.malwareList = new LinkedHashMap<>();
        classification.installedMalware = new ArrayList<>();
        classification.installedOoc = new ArrayList<>();
        classification.installedSideloaded = new ArrayList<>();
        classification.downloadedMalware = new ArrayList<>();
    }

    @Implementation
    protected void addThreat(Threat threat) {
        threats.add(threat);
        if (threat.getThreatType() == ThreatType.APK_SUSPECTED) {
            real.malwareList.put(threat.getPackageName(), threat);
            if (ApkUtil.isInDownloadDirectory(threat.getMalwarePath())) {
                real.downloadedMalware.add(threat);
            } else {
                real.installedMalware.add(threat);
            }
        } else if (threat.getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            real.installedOoc.add(threat);
        } else if (threat.getThreatType() == ThreatType.SIDELOADED_APP) {
            real.installedSideloaded.add(threat);
        }
    }

    @Implementation
    protected Collection<Threat> getThreats() {
        return new ArrayList<>(threats);
    }

    @Implementation
    protected Collection<Threat> getActiveThreats() {
        List<Threat> active = new ArrayList<>();
        for (Threat threat : threats) {
            if (!threat.isMitigated()) {
                active.add(threat);
            }
        }
        return active;
    }

    @Implementation
    protected List<Threat> getActiveThreats(ThreatSeverity severity) {
        List<Threat> active = new ArrayList<>();
        for (Threat threat : getActiveThreats()) {
            if (threat.getThreatSeverity() == severity) {
                active.add(threat);
            }
        }
        return active;
    }

    @Implementation
    protected boolean hasActiveThreat(ThreatSeverity severity) {
        return !getActiveThreats(severity).isEmpty();
    }

    @Implementation
    protected boolean hasActiveCriticalThreat() {
        return hasActiveThreat(ThreatSeverity.CRITICAL);
    }

    @Implementation
    protected List<String> getInstalledMalware() {
        List<String> packages = new ArrayList<>();
        for (Threat threat : real.installedMalware) {
            packages.add(threat.getPackageName());
        }
        return packages;
    }

    @Implementation
    protected List<File> getDownloadedMalware() {
        List<File> files = new ArrayList<>();
        for (Threat threat : real.downloadedMalware) {
            files.add(new File(threat.getMalwarePath()));
        }
        return files;
    }

    @Implementation
    protected List<String> getInstalledSideLoaded() {
        List<String> packages = new ArrayList<>();
        for (Threat threat : real.installedSideloaded) {
            packages.add(threat.getPackageName());
        }
        return packages;
    }

    /**
     * Equal when both hold the same threats (by UUID) in the same state.
     */
    @Implementation
    protected boolean equals(AppThreatClassification object) {
        return object != null && ShadowHostThreatClassification.sameThreats(threats,
                ((ShadowAppThreatClassification) Shadow.extract(object)).threats);
    }
}
