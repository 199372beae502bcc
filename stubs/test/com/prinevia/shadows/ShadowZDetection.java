// Stand-in for the engine's native ZDetection (libz9) in tests: keeps the context, the ThreatCallbacks, the run level
// and the log; the licence is always refused; detection state callbacks are handed on to ZDetectionInternal.
package com.prinevia.shadows;

import android.content.Context;
import android.net.Uri;

import com.prinevia.NativeDetectionInfo;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.RuleRunLevel;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZDetectionInfo;
import com.prinevia.zdetection.api.v1.ZDetectionTester;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@DoNotInstrument
@Implements(ZDetection.class)
public class ShadowZDetection {

    public static final String SDK_VERSION = "0.0.0-standin";

    public static Context appContext;
    public static final List<ThreatCallback> threatCallbacks = new CopyOnWriteArrayList<>();
    public static RuleRunLevel ruleRunLevel = RuleRunLevel.PRODUCTION;

    @Resetter
    public static void reset() {
        appContext = null;
        threatCallbacks.clear();
        ruleRunLevel = RuleRunLevel.PRODUCTION;
        synchronized (appRisks) {
            appRisks.clear();
        }
    }

    /**
     * The context the engine works in: the one it was given, else the test's application.
     */
    public static Context context() {
        return appContext != null ? appContext : RuntimeEnvironment.getApplication();
    }

    /**
     * Hands a stored threat to every registered ThreatCallback, as the engine does.
     */
    public static void notifyThreat(Uri uri, Threat threat) {
        for (ThreatCallback callback : threatCallbacks) {
            callback.onThreat(uri, threat);
        }
    }

    @Implementation
    protected static ZDetection getInstance() {
        if (ZDetection.instance == null) {
            ZDetection.instance = new ZDetection();
        }
        return ZDetection.instance;
    }

    @Implementation
    protected static void setAppContext(Context context) {
        appContext = context.getApplicationContext();
    }

    @Implementation
    protected static void initialize(Context context) {
        setAppContext(context);
    }

    @Implementation
    protected static void startDetecting(Context context) {
        setAppContext(context);
    }

    // The licence checks: no key passes them here.
    @Implementation
    protected static boolean setLicenseKey(Context context, byte[] licenseBytes) {
        return false;
    }

    @Implementation
    protected static boolean setLicenseKey(byte[] licenseBytes, boolean force) {
        return false;
    }

    @Implementation
    protected static boolean changeLicenseKey(Context context, byte[] licenseBytes) {
        return false;
    }

    @Implementation
    protected static boolean changeLicenseKey(Context context, byte[] licenseBytes, boolean force) {
        return false;
    }

    @Implementation
    protected static void detectAllThreats(Context context, ThreatCallback callback) {
        if (!threatCallbacks.contains(callback)) {
            threatCallbacks.add(callback);
        }
    }

    @Implementation
    protected static void stopDetecting(ThreatCallback callback) {
        threatCallbacks.remove(callback);
    }

    @Implementation
    protected static void addDetectionStateCallback(DetectionStateCallback callback) {
        ZDetectionInternal.addDetectionStateCallback(callback);
    }

    @Implementation
    protected static void removeDetectionStateCallback(DetectionStateCallback callback) {
        ZDetectionInternal.removeDetectionStateCallback(callback);
    }

    /**
     * The SDK's debug log (DebugLogger, filled by ZDetectionInternal.logEvent), as the engine hands it out; entries
     * the screens make themselves (e.g. LogFragment's date headers) are not part of it.
     */
    @Implementation
    protected static List<ZLogEntry> getLogs(Context context) {
        return ZDetectionInternal.getDebugLogger().getLogs();
    }

    @Implementation
    protected static String getSdkVersion() {
        return SDK_VERSION;
    }

    @Implementation
    protected static RuleRunLevel getRuleRunLevel() {
        return ruleRunLevel;
    }

    @Implementation
    protected static void setRuleRunLevel(RuleRunLevel level) {
        ruleRunLevel = level;
    }

    @Implementation
    protected static ZDetectionInfo getDetectionDetailedInfo(Context context) {
        return new NativeDetectionInfo(context);
    }

    // The app-risk lookups: one StandInAppRisks (the app's own Java lookups) per application.
    private static final java.util.Map<Context, StandInAppRisks> appRisks = new java.util.HashMap<>();

    @Implementation
    protected static com.prinevia.zdetection.api.v1.apprisk.AppRisks getAppRisks(Context context) {
        synchronized (appRisks) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            StandInAppRisks risks = appRisks.get(app);
            if (risks == null) {
                risks = new StandInAppRisks(app);
                appRisks.put(app, risks);
            }
            return risks;
        }
    }

    @Implementation
    protected static ZDetectionTester createZDetectionTester() {
        return new ZDetectionTester();
    }

    // The URL check: a URL is flagged when its host (or a parent domain of it) is in the stand-in's list of known
    // phishing hosts (known-phishing-hosts.txt) and the app's allow list (ZVpnService.isAllowedUrl) does not allow it.
    static final String PHISHING_HOSTS_FILE = "known-phishing-hosts.txt";

    static synchronized java.util.Set<String> knownPhishingHosts() {
        java.util.Set<String> hosts = new java.util.HashSet<>();
        try (java.io.InputStream in = ShadowZDetection.class.getResourceAsStream(PHISHING_HOSTS_FILE)) {
            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.InputStreamReader(in, java.nio.charset.StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim().toLowerCase(java.util.Locale.ROOT);
                if (!line.isEmpty() && !line.startsWith("#")) {
                    hosts.add(line);
                }
            }
        } catch (java.io.IOException | NullPointerException e) {
            throw new IllegalStateException("cannot read " + PHISHING_HOSTS_FILE, e);
        }
        return hosts;
    }

    static boolean isFlagged(String url) {
        String host;
        try {
            host = java.net.URI.create(url.trim()).getHost();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(java.util.Locale.ROOT);
        boolean known = false;
        for (String phishing : knownPhishingHosts()) {
            if (host.equals(phishing) || host.endsWith("." + phishing)) {
                known = true;
            }
        }
        return known && !com.prinevia.zdetection.service.ZVpnService.isAllowedUrl(context(), url);
    }

    @Implementation
    protected static void scanUrls(List<String> urls, boolean generateThreat,
            com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF listener) {
        List<String> safe = new ArrayList<>();
        List<String> flagged = new ArrayList<>();
        for (String url : urls) {
            (isFlagged(url) ? flagged : safe).add(url);
        }
        listener.onUrlScanResult(safe, flagged);
    }

    @Implementation
    protected static void scanUrl(String url, boolean generateThreat,
            com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF listener) {
        scanUrls(java.util.Collections.singletonList(url), generateThreat, listener);
    }
}
