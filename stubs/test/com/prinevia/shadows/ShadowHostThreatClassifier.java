// Stand-in for the native HostThreatClassifier (libz9) in tests: classifies the active device threats that
// ThreatUtil reads from the provider and sets the classification's flags from the types present (a setting is
// taken as safe while no threat of its type is active). No device check takes place.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.HostThreatClassification;
import com.prinevia.zdetection.threats.HostThreatClassifier;
import com.prinevia.zdetection.threats.ThreatUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.Map;

@DoNotInstrument
@Implements(HostThreatClassifier.class)
public class ShadowHostThreatClassifier {

    @RealObject
    HostThreatClassifier real;

    @Implementation
    protected static Object[] $z9$Bf49f59a4(Context context) {
        return new Object[]{context};
    }

    @Implementation
    protected static void $z9$Ef49f59a4(Object target, Object state) {
        ((HostThreatClassifier) target).context = (Context) ((Object[]) state)[0];
    }

    @Implementation
    protected void calculate() {
        HostThreatClassification c = new HostThreatClassification();
        for (Threat threat : ThreatUtil.getAllActiveThreats()) {
            if (threat.getThreatCategory() == ThreatCategory.DEVICE) {
                c.addThreat(threat, false);
            }
        }
        Map<ThreatType, Threat> active = c.activeThreats;
        c.isRooted = active.containsKey(ThreatType.DEVICE_ROOTED);
        c.isCompromised = active.containsKey(ThreatType.RUNNING_AS_ROOT)
                || active.containsKey(ThreatType.SELINUX_DISABLED)
                || active.containsKey(ThreatType.ANDROID_BASIC_INTEGRITY)
                || active.containsKey(ThreatType.ANDROID_COMPATIBILITY_TESTING);
        c.isAdbEnabled = active.containsKey(ThreatType.USB_DEBUGGING_ON);
        c.isDeveloperMode = active.containsKey(ThreatType.DEVELOPER_OPTIONS_ON);
        c.thirdPartyApps = active.containsKey(ThreatType.UNKNOWN_SOURCES_ON);
        c.isVerifiedAppsEnabled = !active.containsKey(ThreatType.GOOGLE_PLAY_PROTECT_DISABLED);
        c.isEncryptedEnabled = !active.containsKey(ThreatType.ENCRYPTION_NOT_ENABLED);
        c.isPasscodeEnabled = !active.containsKey(ThreatType.PASSCODE_NOT_ENABLED);
        c.isOSVulnerable = active.containsKey(ThreatType.ANDROID_NOT_UPDATED);
        c.isOSNonupgradableAndVulnerable = active.containsKey(ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION);
        c.isBlueBorneVulnerable = active.containsKey(ThreatType.BLUEBORNE_VULNERABLE);
        HostThreatClassification.isStageFrightVulnerable = active.containsKey(ThreatType.STAGEFRIGHT_VULNERABLE);
        real.hostThreatClassification = c;
        real.calculated = true;
    }

    @Implementation
    protected HostThreatClassification getClassification() {
        if (!real.calculated) {
            calculate();
        }
        return real.hostThreatClassification;
    }
}
