/*
 * Keeps an app's threats in a String-keyed map and four Threat lists, and answers queries over
 * them by severity, by active state and as lists of files or strings. Every query, the equals
 * overload and the filling of the fields at construction run in native code, so the Java side
 * holds only the state and the signatures.
 */
package com.prinevia.zdetection.threats;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import z9.Loader;

public class AppThreatClassification {
    public static String TAG;

    public static native void info(String message, Object... args);
    public Map<String, Threat> malwareList;

    public List<Threat> installedMalware;
    public List<Threat> installedOoc;
    public List<Threat> installedSideloaded;
    public List<Threat> downloadedMalware;

    static {
        // Loader.l runs first in the class's one-time static initialization, ahead of $z9$COI and
        // before any instance can be created.
        Loader.l(-1191239092);
        $z9$COI();
    }

    private static native Object[] $z9$B11916370();

    private static native void $z9$COI();

    private static native void $z9$E11916370(Object p0, Object p1);

    public AppThreatClassification() {
        // Native code builds the initial field values and applies them to this instance.
        Object[] os = $z9$B11916370();
        // The order of these two calls matters, because this call consumes the array that the
        // first call returns, together with this instance.
        $z9$E11916370(this, os);
    }

    public native boolean hasActiveThreat(ThreatSeverity severity);
    
    public native void addThreat(Threat threat);

    public native Collection<Threat> getActiveThreats();

    public native List<Threat> getActiveThreats(ThreatSeverity severity);

    public native Collection<Threat> getThreats();

    public native boolean hasActiveCriticalThreat();
    
    public native List<File> getDownloadedMalware();
    public native List<String> getInstalledMalware();

    public native List<String> getInstalledSideLoaded();

    private native List<Threat> getActiveDownloadedMalware();

    private native List<Threat> getActiveInstalledMalware();

    private native List<Threat> getActiveInstalledOoc();

    private native List<Threat> getActiveInstalledSideLoaded();

    private native List<Threat> getThreatsBySeverity(List<Threat> threats, ThreatSeverity severity);

    private native boolean isAppSideloaded(Threat threat);

    private native boolean isMalwareDownloaded(Threat activeThreat);
    private native boolean isMalwareInstalled(Threat activeThreat);
    private native boolean isOocApp(Threat activeThreat);

    /**
     * This method takes an AppThreatClassification rather than an Object, so it overloads
     * Object.equals instead of overriding it. Calls made through an Object reference, as
     * hash-based collections make, still reach Object.equals.
     */
    public native boolean equals(AppThreatClassification object);
}
