/*
 * Records a device's host-level threat state: a full Threat list, a map of active threats keyed by
 * ThreatType, boolean flags, and summary flags for critical and elevated threats. Each flag has a
 * native getter and setter. Adding threats, filtering active threats by severity and comparing
 * instances are native too. Unlike the classifier classes, its static block calls only Loader.l.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import z9.Loader;

public class HostThreatClassification {
    /**
     * This is a boxed Boolean, so it may be null, and unboxing it into a boolean while it is null
     * throws NullPointerException.
     */
    public static Boolean isStageFrightVulnerable;

    public List<Threat> allThreats;
    /**
     * A Map holds one value per key, so there is at most one active Threat for each ThreatType.
     */
    public Map<ThreatType, Threat> activeThreats;

    public boolean isAdbEnabled;
    public boolean isRooted;
    public boolean isCompromised;
    /**
     * The accessors for this field are named isVerifyAppsEnabled and setVerifyAppsEnabled, not
     * after the field itself.
     */
    public boolean isVerifiedAppsEnabled;
    public boolean isBlueBorneVulnerable;
    public boolean isEncryptedEnabled;
    public boolean isPasscodeEnabled;
    public boolean isDeveloperMode;
    public boolean isOSNonupgradableAndVulnerable;
    public boolean isOSVulnerable;
    /**
     * This field is read and written through supportsThirdPartyApps and setSupportsThirdPartyApps.
     */
    public boolean thirdPartyApps;

	/**
	 * The field has the same name as the hasActiveCriticalThreat method. Java keeps fields and
	 * methods in separate namespaces, so both compile.
	 */
	public boolean hasActiveCriticalThreat;
	public boolean hasActiveElevatedThreat;

    static {
        Loader.l(-1218600759);
    }

    private static native Object[] $z9$Becc398fd();

    private static native void $z9$Eecc398fd(Object p0, Object p1);

    public HostThreatClassification() {
        // Native code builds the initial field values and applies them to this instance.
        Object[] os = $z9$Becc398fd();
        $z9$Eecc398fd(this, os);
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

    public native boolean isAdbEnabled();

    public native void setAdbEnabled(boolean adbEnabled);

    public native boolean isRooted();

    public native void setRooted(boolean rooted);

    public native boolean isCompromised();

    public native void setCompromised(boolean compromised);

    public native boolean isVerifyAppsEnabled();

    public native void setVerifyAppsEnabled(boolean verifyAppsEnabled);

    public native boolean isEncryptedEnabled();

    public native void setEncryptedEnabled(boolean encryptedEnabled);

    public native boolean isPasscodeEnabled();

    public native void setPasscodeEnabled(boolean passcodeEnabled);

    public native boolean isDeveloperMode();

    public native void setDeveloperMode(boolean developerMode);

    public native boolean isOSNonupgradableAndVulnerable();

    public native void setOSNonupgradableAndVulnerable(boolean OSNonupgradableAndVulnerable);

    public native boolean isOSVulnerable();

    public native void setOSVulnerable(boolean OSVulnerable);

    public native boolean isBlueBorneVulnerable();

    public native void setBlueBorneVulnerable(boolean blueBorneVulnerable);

    public native boolean supportsThirdPartyApps();

    public native void setSupportsThirdPartyApps(boolean allowThirdPartyApps);

    /**
     * This is an instance method, while the isStageFrightVulnerable field it shares a name with is
     * static and shared by all instances.
     */
    @Deprecated
    public native boolean isStageFrightVulnerable();

    /**
     * This method overloads Object.equals rather than overriding it, because its parameter is a
     * HostThreatClassification.
     */
    public native boolean equals(HostThreatClassification object);
}
