/*
 * Static state and services shared by the whole detection layer; nothing here is created per
 * instance. setAppContext should come first: the stored ids, Wi-Fi watching, notifications and the
 * work-profile request all need the application context and quietly do nothing, or fail, without
 * it. A login sets pendingLicenseJWT, numbers the attempt, switches the state to AUTHENTICATING
 * and runs the blocking cloud call on one background thread. A later setDetectionState from the
 * cloud completes it. Callback lists are copy-on-write, so each notification walks a snapshot on
 * the caller's thread.
 */
package com.prinevia.zdetection.internal;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.prinevia.NativeCrypto;
import com.prinevia.ThreatResponseManager;
import com.prinevia.config.ConfigController;
import com.prinevia.config.EntitlementFeature;
import com.prinevia.position.ZPositionManager;
import com.prinevia.position.ZPositionManagerImpl;
import com.prinevia.zdetection.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.afw.ProfileState;
import com.prinevia.zdetection.afw.ZiapProfileRequestIF;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatMitigationCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.api.v1.enums.ZCloudState;
import com.prinevia.zdetection.api.v1.enums.ZEngineState;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.api.v1.siteinsight.VpnNotificationCallback;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.DebugLogger;
import com.prinevia.zdetection.utils.DeviceAdminChecker;
import com.prinevia.zdetection.utils.IntentSupplier;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZIAPInterface;
import com.prinevia.zips.Zcloud;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONObject;

/**
 * The detection layer's shared state and services for the app: the application context, the
 * configuration, the detection state and its callbacks, the ids the cloud knows this device by,
 * the login to the cloud, logging, and the work-profile exchange.
 *
 * Logging in is the cloud's licence check: a login succeeds only when the cloud reports the
 * state RUNNING without error (through setDetectionState); an answer of the cloud library is
 * never taken as success.
 */
public class ZDetectionInternal {
    private static final String TAG = "ZDetectionInternal";

    /**
     * The cloud library's preferences; the ids set here are kept in them too.
     */
    private static final String ZCLOUD_PREFS = "zcloud";
    /**
     * Only read here, by hasAuthToken; this class never writes it.
     */
    private static final String KEY_AUTH_TOKEN = "AUTH_TOKEN";
    /**
     * The keys below hold the ids given to the setters, read back by the getters and by
     * hasConfigToAutoLogin.
     */
    private static final String KEY_TENANT_ID = "tenant_id";
    private static final String KEY_MDM_ID = "mdm_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_ACCEPTOR = "acceptor";

    /**
     * UDP ports of the work-profile exchange (see AfwSocketServer): the work profile answers on
     * the first, the owner profile on the second.
     */
    private static final int WORK_PROFILE_PORT = 12222;
    private static final int OWNER_PROFILE_PORT = 12223;
    /**
     * Receive timeout for the profile answer; when it expires, socket.receive throws and the
     * request ends in onError.
     */
    private static final int ZIAP_TIMEOUT_MS = 5000;
    /**
     * Users' uids are spaced by this range, so uid / range is the user id (0 = the owner).
     */
    private static final int PER_USER_RANGE = 100000;

    /**
     * Whether a phishing URL already alerted once in this VPN session is alerted again (false) or
     * not (true).
     */
    public static boolean filterKnownUrls = false;

    /**
     * Null until setAppContext runs; methods that need it return early, return false or throw.
     */
    private static Context appContext;
    /**
     * May stay null; every use checks it first.
     */
    private static DetectionConfiguration configuration;
    /**
     * Created lazily by getDebugLogger and replaced once the context is known.
     */
    private static DebugLogger debugLogger;
    private static ThreatResponseManager threatResponseManager;
    /**
     * Created on the first getZPositionManager call and bound to that call's context.
     */
    private static ZPositionManager positionManager;
    private static VpnNotificationCallback vpnNotificationCallback;

    /**
     * Always replaced as a whole object and never changed in place, so reading it once gives a
     * consistent set of fields.
     */
    private static DetectionState detectionState =
            new DetectionState(ZCloudState.NOT_RUNNING, ZEngineState.NOT_DETECTING, ZErrorState.NO_ERROR, null);

    /**
     * Copy-on-write lists let a callback add or remove callbacks while being notified without a
     * ConcurrentModificationException; the notification goes on over the old snapshot.
     */
    private static final List<DetectionStateCallback> detectionStateCallbacks = new CopyOnWriteArrayList<>();
    private static final List<ThreatCallback> threatCallbacks = new CopyOnWriteArrayList<>();
    private static final List<ThreatMitigationCallback> threatMitigationCallbacks = new CopyOnWriteArrayList<>();
    private static final List<ZVpnCallback> vpnCallbacks = new CopyOnWriteArrayList<>();
    private static final List<NetworkCallback> networkCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Delivers requestZiapProfile results on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Logins, logouts and syncs wait on the network, so they run here one after another.
     */
    private static final ExecutorService cloudExecutor = Executors.newSingleThreadExecutor();

    /**
     * Counts login attempts; an answer that arrives for an older attempt (one cancelled since) is
     * dropped.
     */
    private static int loginAttempt = 0;
    /**
     * The licence of the login under way; it is recorded as this device's licence once the cloud
     * reports RUNNING without error.
     */
    private static String pendingLicenseJWT;

    /**
     * Changed only from activity lifecycle callbacks, which Android delivers on the main thread.
     */
    private static int startedActivities = 0;
    /**
     * Keeps the lifecycle tracker registered only once, however often setAppContext is called.
     */
    private static boolean lifecycleRegistered = false;

    /**
     * Non-null exactly while registered with ConnectivityManager.
     */
    private static ConnectivityManager.NetworkCallback wifiWatcher;
    /**
     * The Wi-Fi network connected now (null when none) and the last one connected.
     */
    private static String connectedSsid;
    /**
     * Not cleared on disconnect, so onWifiConnected can tell a return to the same network from a
     * new one.
     */
    private static String lastSsid;

    // ---- application context and configuration

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Keeps the application context. Given the Application, it also starts counting the app's
     * started activities (see isApplicationInForeground).
     */
    public static synchronized void setAppContext(Context context) {
        // A null context is ignored and the previous one kept.
        if (context == null) {
            return;
        }
        // The application context is kept in preference to the given one, so a static field does
        // not hold on to an activity.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Only an Application can register lifecycle callbacks; until one is seen,
        // isApplicationInForeground stays false.
        if (!lifecycleRegistered && appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(foregroundTracker);
            lifecycleRegistered = true;
        }
    }

    public static DetectionConfiguration getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(DetectionConfiguration detectionConfiguration) {
        configuration = detectionConfiguration;
    }

    private static final Application.ActivityLifecycleCallbacks foregroundTracker =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStarted(Activity activity) {
                    // Counts starts against stops; for example, A starts (1), B starts over it
                    // (2), A stops (1): still in the foreground.
                    startedActivities++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Tracking can begin after activities were already started, so stops may
                    // outnumber starts; the floor at zero keeps the count from going negative.
                    if (startedActivities > 0) {
                        startedActivities--;
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    /**
     * True while at least one of the app's activities is started.
     */
    public static boolean isApplicationInForeground() {
        return startedActivities > 0;
    }

    // ---- logging

    public static synchronized DebugLogger getDebugLogger() {
        // A logger made before the context was known cannot store; it is replaced once it is.
        if (debugLogger == null || (debugLogger.context == null && appContext != null)) {
            debugLogger = new DebugLogger(appContext);
        }
        return debugLogger;
    }

    public static void logEvent(ZLogLevel level, String message) {
        // Only DEBUG and WARNING are mirrored to ZLog; other levels go to the debug logger alone.
        if (level == ZLogLevel.DEBUG) {
            ZLog.d(TAG + ": " + message);
        } else if (level == ZLogLevel.WARNING) {
            ZLog.w(TAG + ": " + message);
        }
        // Every level reaches the debug logger, which getDebugLogger creates when needed.
        getDebugLogger().logEvent(level, message);
    }

    /**
     * The context is not used; the shared logger decides where entries go.
     */
    public static void log(Context context, ZLogLevel level, String message) {
        logEvent(level, message);
    }

    /**
     * These readers ignore the context too and read from the shared logger.
     */
    public static List<ZLogEntry> getScanLogs(Context context) {
        return getDebugLogger().getScanLogs();
    }

    public static List<ZLogEntry> getActiveRuleLogs(Context context) {
        return getDebugLogger().getActiveRuleLogs();
    }

    public static List<ZLogEntry> getRuleResultLogs(Context context) {
        return getDebugLogger().getRuleResultLogs();
    }

    public static List<ZLogEntry> getRuleDownloadLogs(Context context) {
        return getDebugLogger().getRuleDownloadLogs();
    }

    public static List<ZLogEntry> getPhishingLogs(Context context) {
        return getDebugLogger().getPhishingLogs();
    }

    // ---- detection state

    public static DetectionState getDetectionState() {
        return detectionState;
    }

    /**
     * Keeps the new state and tells every DetectionStateCallback (previous, new). A state of
     * RUNNING without error while a licence login is under way records that licence as accepted.
     */
    public static void setDetectionState(DetectionState newState) {
        // The old state is taken under the same lock as the swap, so each callback receives the
        // exact pair for this change.
        DetectionState previous;
        synchronized (ZDetectionInternal.class) {
            previous = detectionState;
            detectionState = newState;
            // Clearing pendingLicenseJWT means a licence is recorded at most once, even when
            // RUNNING is reported again later.
            if (newState.cloudState == ZCloudState.RUNNING && newState.errorState == ZErrorState.NO_ERROR
                    && pendingLicenseJWT != null) {
                ConfigController.setAcceptedLicense(appContext, pendingLicenseJWT, getAcceptor(appContext));
                pendingLicenseJWT = null;
            }
        }
        // Callbacks run on the caller's thread, outside the lock, so a slow callback does not hold
        // the class lock against other threads.
        for (DetectionStateCallback callback : detectionStateCallbacks) {
            callback.onStateChanged(previous, newState);
        }
    }

    public static void addDetectionStateCallback(DetectionStateCallback callback) {
        // Null and duplicate registrations are ignored, so a callback is told at most once per
        // change.
        if (callback != null && !detectionStateCallbacks.contains(callback)) {
            detectionStateCallbacks.add(callback);
        }
    }

    public static void removeDetectionStateCallback(DetectionStateCallback callback) {
        detectionStateCallbacks.remove(callback);
    }

    /**
     * Clears the error of the current state and tells the callbacks.
     */
    public static void resetErrorState() {
        DetectionState state = detectionState;
        // Cloud and engine states are kept; both the error and its message are dropped.
        setDetectionState(new DetectionState(state.cloudState, state.engineState, ZErrorState.NO_ERROR, null));
    }

    private static void setCloudState(ZCloudState cloudState, ZErrorState errorState, String message) {
        // Only the cloud part changes; the engine state of the current state is carried over.
        setDetectionState(new DetectionState(cloudState, detectionState.engineState, errorState, message));
    }

    /**
     * Logged in: the cloud runs and reports no error.
     */
    public static boolean isLoggedIn() {
        // The state is read once so both fields come from the same object.
        DetectionState state = detectionState;
        return state.cloudState == ZCloudState.RUNNING && state.errorState == ZErrorState.NO_ERROR;
    }

    // ---- ids kept for the cloud

    private static SharedPreferences getCloudPrefs(Context context) {
        // A null context falls back to the stored application context; with neither there are no
        // preferences.
        Context c = context != null ? context : appContext;
        return c == null ? null : c.getSharedPreferences(ZCLOUD_PREFS, Context.MODE_PRIVATE);
    }

    private static String getStored(Context context, String key) {
        SharedPreferences prefs = getCloudPrefs(context);
        // Missing preferences and missing keys both give "", so callers test with isEmpty rather
        // than for null.
        return prefs == null ? "" : prefs.getString(key, "");
    }

    private static void store(String key, String value) {
        // Always writes through the application context, so values set before setAppContext are
        // not kept.
        SharedPreferences prefs = getCloudPrefs(null);
        if (prefs != null) {
            // Null is stored as ""; apply writes to disk in the background.
            prefs.edit().putString(key, value == null ? "" : value).apply();
        }
    }

    /**
     * Whether the cloud library holds a session token.
     */
    public static boolean hasAuthToken(Context context) {
        SharedPreferences prefs = getCloudPrefs(context);
        // An empty token counts as no token.
        return prefs != null && !TextUtils.isEmpty(prefs.getString(KEY_AUTH_TOKEN, null));
    }

    /**
     * @return the stored tenant, else the build's tenant_id text; never null
     */
    public static String getTenantId(Context context) {
        String tenantId = getStored(context, KEY_TENANT_ID);
        // The build resource is used only when a context is given; with a null context the empty
        // stored value is returned.
        if (TextUtils.isEmpty(tenantId) && context != null) {
            tenantId = context.getString(R.string.tenant_id);
        }
        return tenantId;
    }

    public static void setTenantId(String tenantId) {
        // The value is stored first, then handed to the cloud library with null turned into "".
        store(KEY_TENANT_ID, tenantId);
        Zcloud.setTenantId(tenantId == null ? "" : tenantId);
    }

    /**
     * @return the stored MDM id, "" when none
     */
    public static String getMdmId(Context context) {
        return getStored(context, KEY_MDM_ID);
    }

    public static void setMdmId(String mdmId) {
        store(KEY_MDM_ID, mdmId);
        Zcloud.setUniqueMdmId(mdmId == null ? "" : mdmId);
    }

    /**
     * @return the stored device id, else the configuration's; "" when neither is known
     */
    public static String getDeviceId(Context context) {
        String deviceId = getStored(context, KEY_DEVICE_ID);
        // The configuration's id is only a fallback and is not stored.
        if (TextUtils.isEmpty(deviceId) && configuration != null && context != null) {
            deviceId = configuration.getDeviceId(context);
        }
        return deviceId == null ? "" : deviceId;
    }

    public static void setDeviceId(String deviceId) {
        store(KEY_DEVICE_ID, deviceId);
        Zcloud.setUniqueDeviceId(deviceId == null ? "" : deviceId);
    }

    /**
     * @return the cloud address in use: the stored one, else the build's release_acceptor text;
     * never null
     */
    public static String getAcceptor(Context context) {
        // As with the tenant, the build resource applies only when a context is given.
        String acceptor = getStored(context, KEY_ACCEPTOR);
        if (TextUtils.isEmpty(acceptor) && context != null) {
            acceptor = context.getString(R.string.release_acceptor);
        }
        return acceptor == null ? "" : acceptor;
    }

    public static void setAcceptor(String acceptor) {
        String value = acceptor == null ? "" : acceptor;
        store(KEY_ACCEPTOR, value);
        // The same value is also published as a stat and set as the cloud library's communication
        // channel.
        ZipsStatistics.setStat("STAT_CURRENT_ACCEPTOR", value);
        Zcloud.setCommunicationChannel(value);
    }

    /**
     * Managed configuration for a silent login is present: a tenant and an MDM or device id were
     * stored (see setTenantId, setMdmId, setDeviceId).
     */
    public static boolean hasConfigToAutoLogin(Context context) {
        // For example, tenant "t1" with MDM id "" and device id "d1" gives true; an empty tenant
        // always gives false.
        return !TextUtils.isEmpty(getStored(context, KEY_TENANT_ID))
                && (!TextUtils.isEmpty(getStored(context, KEY_MDM_ID))
                || !TextUtils.isEmpty(getStored(context, KEY_DEVICE_ID)));
    }

    /**
     * The stored managed configuration is incomplete: a tenant without an id, or an id without a
     * tenant.
     */
    public static boolean getShowMdmError() {
        // For example, a tenant with no ids gives true, nothing stored gives false, and everything
        // stored gives false.
        boolean hasTenant = !TextUtils.isEmpty(getStored(null, KEY_TENANT_ID));
        boolean hasId = !TextUtils.isEmpty(getStored(null, KEY_MDM_ID))
                || !TextUtils.isEmpty(getStored(null, KEY_DEVICE_ID));
        return hasTenant != hasId;
    }

    /**
     * Whether the managed configuration lets the other profile use this profile's activation
     * (app restriction "share_activation_data").
     */
    public static boolean getShareActivationData() {
        // Before the context is known, sharing is off.
        if (appContext == null) {
            return false;
        }
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) appContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        // A missing service or restrictions bundle leaves sharing off.
        Bundle restrictions = restrictionsManager == null ? null : restrictionsManager.getApplicationRestrictions();
        return restrictions != null && restrictions.getBoolean("share_activation_data", false);
    }

    // ---- login

    /**
     * Logs in to the cloud with a licence JWT (Zcloud.loginWithJWT). The state turns
     * AUTHENTICATING; an answer from the cloud library is an error text and ends the attempt with
     * AUTH_FAILED. Success only comes from the cloud as the state RUNNING.
     *
     * @param mdmId the MDM id to log in with, kept when not empty
     */
    public static void loginWithLicenseJWT(Context context, final String jwt, String mdmId) {
        if (context != null) {
            setAppContext(context);
        }
        // An empty MDM id keeps the one stored before.
        if (!TextUtils.isEmpty(mdmId)) {
            setMdmId(mdmId);
        }
        synchronized (ZDetectionInternal.class) {
            // Set before the attempt starts, so setDetectionState can record this licence when the
            // cloud reports RUNNING.
            pendingLicenseJWT = TextUtils.isEmpty(jwt) ? null : jwt;
        }
        // With no JWT, no cloud call is made and the state goes straight to LICENSE_INVALID.
        if (TextUtils.isEmpty(jwt)) {
            setCloudState(ZCloudState.NOT_RUNNING, ZErrorState.LICENSE_INVALID, null);
            return;
        }
        startLogin(new LoginCall() {
            @Override
            public String login() {
                return Zcloud.loginWithJWT(jwt);
            }
        });
    }

    /**
     * Logs in to the cloud as the user an identity provider signed in (Zcloud.login(user, token),
     * with the tenant set before). As with loginWithLicenseJWT, an answer from the cloud library
     * is an error text and ends the attempt with AUTH_FAILED.
     */
    public static void loginWithToken(Context context, final String user, final String token) {
        if (context != null) {
            setAppContext(context);
        }
        synchronized (ZDetectionInternal.class) {
            // Cleared so that a RUNNING state from this login does not record the licence of an
            // earlier JWT login.
            pendingLicenseJWT = null;
        }
        startLogin(new LoginCall() {
            @Override
            public String login() {
                return Zcloud.login(user, token);
            }
        });
    }

    /**
     * Logs in to the cloud with the token the Intune broker issued for the work account
     * (Zcloud.loginWithInTune); an answer from the cloud library is an error text and ends the
     * attempt with AUTH_FAILED.
     */
    public static void loginWithInTune(Context context, final String account, final String token) {
        if (context != null) {
            setAppContext(context);
        }
        synchronized (ZDetectionInternal.class) {
            // Same reason as in loginWithToken: no licence is recorded for this kind of login.
            pendingLicenseJWT = null;
        }
        startLogin(new LoginCall() {
            @Override
            public String login() {
                return Zcloud.loginWithInTune(account, token);
            }
        });
    }

    /**
     * Logs in with the stored managed configuration (tenant and MDM or device id, see
     * hasConfigToAutoLogin) through Zcloud.login. Without that configuration the attempt ends
     * at once as LOGIN_CANCELLED.
     */
    public static void queueAutoLoginPath(Context context) {
        if (context != null) {
            setAppContext(context);
        }
        // Checked against what is stored, so a missing tenant or a missing id ends the attempt
        // before any network call.
        if (!hasConfigToAutoLogin(appContext)) {
            setCloudState(ZCloudState.NOT_RUNNING, ZErrorState.LOGIN_CANCELLED, null);
            return;
        }
        String mdmId = getMdmId(appContext);
        // The MDM id wins over the device id; for example, MDM "" and device "d1" log in as "d1".
        final String user = !TextUtils.isEmpty(mdmId) ? mdmId : getDeviceId(appContext);
        synchronized (ZDetectionInternal.class) {
            pendingLicenseJWT = null;
        }
        startLogin(new LoginCall() {
            @Override
            public String login() {
                return Zcloud.login(user);
            }
        });
    }

    /**
     * One way of calling the cloud library's login, run on cloudExecutor.
     */
    private interface LoginCall {
        /**
         * @return the cloud library's answer: null or "" when the login was handed on, else an
         * error text
         */
        String login();
    }

    private static void startLogin(final LoginCall call) {
        final int attempt;
        synchronized (ZDetectionInternal.class) {
            // Each attempt gets the next number; cancelLoginAttempt and logout also advance the
            // counter, so a running attempt becomes stale.
            attempt = ++loginAttempt;
        }
        // Set on the caller's thread before queueing, so listeners see AUTHENTICATING at once.
        setCloudState(ZCloudState.AUTHENTICATING, ZErrorState.NO_ERROR, null);
        // The single thread runs logins, logouts and syncs in the order they were queued.
        cloudExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The blocking cloud call runs here, off the caller's thread.
                String answer = call.login();
                synchronized (ZDetectionInternal.class) {
                    // For example, attempt 3 is started and a cancel moves the counter to 4; the
                    // answer for 3 is then dropped and the state stays LOGIN_CANCELLED.
                    if (attempt != loginAttempt) {
                        return;
                    }
                }
                // Null or "" means the cloud library took the request; any text is treated as
                // failure.
                if (!TextUtils.isEmpty(answer)) {
                    logEvent(ZLogLevel.WARNING, "Login failed: " + answer);
                    synchronized (ZDetectionInternal.class) {
                        // Cleared so that a later RUNNING state does not accept this failed
                        // licence.
                        pendingLicenseJWT = null;
                    }
                    setCloudState(ZCloudState.NOT_RUNNING, ZErrorState.AUTH_FAILED, answer);
                }
                // Otherwise the cloud reports the outcome as a state change.
            }
        });
    }

    /**
     * Drops the login under way: a later answer for it is ignored, and the state ends as
     * LOGIN_CANCELLED.
     */
    public static void cancelLoginAttempt(Context context) {
        synchronized (ZDetectionInternal.class) {
            // Advancing the counter makes startLogin drop the answer of the attempt under way.
            loginAttempt++;
            pendingLicenseJWT = null;
        }
        // A session that is already RUNNING is left as it is.
        if (detectionState.cloudState == ZCloudState.AUTHENTICATING) {
            setCloudState(ZCloudState.NOT_RUNNING, ZErrorState.LOGIN_CANCELLED, null);
        }
    }

    /**
     * Ends the cloud session (Zcloud.logout); the state then turns NOT_RUNNING with LOGGED_OUT.
     */
    public static void logout(Context context) {
        synchronized (ZDetectionInternal.class) {
            // The login under way is invalidated before the logout is queued, so its late answer
            // cannot override LOGGED_OUT.
            loginAttempt++;
            pendingLicenseJWT = null;
        }
        // Queued behind any login still running on the same thread, so the logout comes after it.
        cloudExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Zcloud.logout();
                // The state turns LOGGED_OUT once the call returns, whatever the cloud library
                // did.
                setCloudState(ZCloudState.NOT_RUNNING, ZErrorState.LOGGED_OUT, null);
            }
        });
    }

    /**
     * Asks the cloud for pending commands (Zcloud.sendSync).
     *
     * @param onDone run after the request was sent, may be null
     */
    public static void readCommands(final Runnable onDone) {
        // The same thread as the logins, so the sync waits for any login queued before it.
        cloudExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Zcloud.sendSync();
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /**
     * Starts the periodic DetectionWorker, once per installation.
     */
    public static void startPeriodicWorker(Context context) {
        // The shortest interval WorkManager allows for periodic work.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(DetectionWorker.class,
                PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build();
        // KEEP leaves an already enqueued job of this name alone, so repeated calls do not reset
        // its schedule.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("DetectionWorker",
                ExistingPeriodicWorkPolicy.KEEP, request);
    }

    // ---- policy

    public static synchronized ThreatResponseManager getThreatResponseManager() {
        if (threatResponseManager == null) {
            threatResponseManager = new ThreatResponseManager();
        }
        return threatResponseManager;
    }

    public static ThreatSeverity getThreatSeverity(ThreatType threatType) {
        // The severity comes from the policy rule for the threat type's value.
        return getThreatResponseManager().getThreatRule(threatType.getValue()).severity;
    }

    /**
     * Whether the licence grants the feature ("STAT_ENTITLEMENT_<name>"), off by default.
     */
    public static boolean isEntitlementEnabled(EntitlementFeature feature) {
        // The key is built from the enum constant's name, so renaming a constant changes the stat
        // it reads.
        return ZipsStatistics.getBooleanStat("STAT_ENTITLEMENT_" + feature.name(), false);
    }

    /**
     * Whether the policy's app allow-list ("STAT_APP_WHITELIST") holds the package.
     *
     * @param includeSystemApps when true, system apps count as allow-listed too
     */
    public static boolean isAppWhiteListed(String packageName, boolean includeSystemApps) {
        if (packageName == null) {
            return false;
        }
        // The policy list is checked first; the system-package check needs the application
        // context.
        if (ZipsStatistics.getSetStat("STAT_APP_WHITELIST").contains(packageName)) {
            return true;
        }
        return includeSystemApps && ApkUtil.isSystemPackage(appContext, packageName);
    }

    public static AppRiskManager getAppRiskManager(Context context) {
        // The application context is preferred so the manager does not hold an activity.
        return new AppRiskManager(context != null ? context.getApplicationContext() : appContext);
    }

    public static synchronized ZPositionManager getZPositionManager(Context context) {
        // The first caller's context wins, and it must not be null; later contexts are ignored.
        if (positionManager == null) {
            positionManager = new ZPositionManagerImpl(context.getApplicationContext());
        }
        return positionManager;
    }

    public static DeviceAdminCallback getDeviceAdminCallback() {
        // A new object on each call that reads appContext only when asked.
        return new DeviceAdminCallback() {
            @Override
            public boolean isDeviceAdminEnabled() {
                return DeviceAdminChecker.isDeviceAdmin(appContext);
            }
        };
    }

    /**
     * Scans the given files for malware. This build has no file-scan engine, so the scan reports
     * an error and then completes; it never reports the files as clean.
     */
    public static MalwareScanController startMalwareFileScan(Context context, final MalwareScanCallback callback,
                                                             final List<File> files, ScanType scanType,
                                                             boolean reportToCloud) {
        // A one-element array gives the scan thread and the controller a flag they can both
        // change.
        final boolean[] stopped = {false};
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once, before any callback, so a stop after that point does
                // not interrupt the reports.
                if (stopped[0]) {
                    return;
                }
                // A null file list is reported as zero files.
                callback.onScanStart(files == null ? 0 : files.size());
                callback.onScanError(new UnsupportedOperationException("No malware scan engine for files"));
                callback.onScanComplete();
            }
        }, "MalwareFileScan").start();
        // Stopping only sets the flag; it does not wait for the thread.
        return new MalwareScanController() {
            @Override
            public void stopScan() {
                stopped[0] = true;
            }
        };
    }

    // ---- callbacks

    public static void addThreatCallback(ThreatCallback callback) {
        // Null and duplicate callbacks are ignored.
        if (callback != null && !threatCallbacks.contains(callback)) {
            threatCallbacks.add(callback);
        }
    }

    public static void addThreatMitigationCallback(ThreatMitigationCallback callback) {
        if (callback != null && !threatMitigationCallbacks.contains(callback)) {
            threatMitigationCallbacks.add(callback);
        }
    }

    public static void notifyThreatMitigation(Uri uri, Threat threat) {
        for (ThreatMitigationCallback callback : threatMitigationCallbacks) {
            // Callbacks run on the caller's thread.
            callback.onThreatMitigation(uri, threat);
        }
    }

    /**
     * A phishing site was blocked by the local VPN: the threat described by threatInfo (JSON) goes
     * to the ThreatCallbacks, and the configuration's threat notification, if it makes one, is
     * posted. The threat is not stored, so the callbacks get no Uri.
     */
    public static void notifyPhishingAlert(String url, String threatInfo) {
        JSONObject json;
        try {
            // A null threatInfo is read as an empty object, so the threat still gets the URL.
            json = new JSONObject(threatInfo == null ? "{}" : threatInfo);
            // The given URL fills MaliciousUrl only when the JSON has none of its own.
            if (TextUtils.isEmpty(json.optString("MaliciousUrl")) && url != null) {
                json.put("MaliciousUrl", url);
            }
        } catch (Exception e) {
            logEvent(ZLogLevel.WARNING, "Unreadable phishing alert for " + url);
            return;
        }
        com.prinevia.zdetection.db.model.Threat threat = com.prinevia.zdetection.db.model.Threat.create(json);
        for (ThreatCallback callback : threatCallbacks) {
            // The threat is not stored, so there is no Uri to pass.
            callback.onThreat(null, threat);
        }
        if (configuration != null && appContext != null) {
            Notification notification = configuration.createThreatNotification(appContext, threat);
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification != null && manager != null) {
                // The URL is the tag and 0 the id, so a repeat alert for the same URL replaces its
                // earlier notification while different URLs each get their own.
                manager.notify(url, 0, notification);
            }
        }
    }

    /**
     * Detection needs a permission the app lacks: it is requested through ZPermissionChecker,
     * which asks at once while the app is showing and posts the configuration's permission
     * notification otherwise.
     */
    public static void notifyPermissionsRequired(String permission) {
        // Requests made before the context is known are dropped.
        if (appContext == null) {
            return;
        }
        final Context context = appContext;
        new ZPermissionChecker(context).requestPermissions(new IntentSupplier() {
            @Override
            public android.content.Intent getIntent() {
                // Read when the checker asks, so the current configuration is used; without one
                // there is no justification screen.
                return configuration == null ? null : configuration.getJustificationIntent(context);
            }

            @Override
            public void report(List<String> granted, List<String> denied, List<String> deniedDontAsk) {
                // The outcome is only logged; nothing else reacts to it here.
                logEvent(ZLogLevel.DEBUG, "Required permissions granted: " + granted + " denied: " + denied);
            }
        }, Collections.singletonList(permission));
    }

    public static void setVpnNotificationCallback(VpnNotificationCallback callback) {
        vpnNotificationCallback = callback;
    }

    /**
     * @return the callback set, else one that shows the configuration's running notification;
     * null when neither exists
     */
    public static VpnNotificationCallback getVpnNotificationCallback() {
        // A callback set explicitly always wins.
        if (vpnNotificationCallback != null) {
            return vpnNotificationCallback;
        }
        // The configuration is captured now, so a later setConfiguration does not change a
        // callback already returned.
        final DetectionConfiguration config = configuration;
        if (config == null) {
            return null;
        }
        return new VpnNotificationCallback() {
            @Override
            public Notification createNotification(Context context) {
                return config.createRunningNotification(context);
            }
        };
    }

    public static void addZVpnCallback(ZVpnCallback callback) {
        if (callback != null && !vpnCallbacks.contains(callback)) {
            vpnCallbacks.add(callback);
        }
    }

    public static void removeZVpnCallback(ZVpnCallback callback) {
        vpnCallbacks.remove(callback);
    }

    public static void onVpnStarted() {
        // Each callback runs on the caller's thread.
        for (ZVpnCallback callback : vpnCallbacks) {
            callback.onVpnStarted();
        }
    }

    public static void onVpnStopped() {
        for (ZVpnCallback callback : vpnCallbacks) {
            callback.onVpnStopped();
        }
    }

    /**
     * Adds a callback for Wi-Fi connects and disconnects; the first one starts watching Wi-Fi.
     */
    public static synchronized void addNetworkCallback(NetworkCallback callback) {
        // Null and duplicates are not added, but the watcher is still started.
        if (callback != null && !networkCallbacks.contains(callback)) {
            networkCallbacks.add(callback);
        }
        // Does nothing when already watching or when the context is unknown; in that case watching
        // starts on a later add.
        startWifiWatcher();
    }

    /**
     * Removes the callback; when none is left, Wi-Fi is no longer watched.
     */
    public static synchronized void removeNetworkCallback(NetworkCallback callback) {
        networkCallbacks.remove(callback);
        // Wi-Fi stays watched while at least one callback remains.
        if (networkCallbacks.isEmpty() && wifiWatcher != null && appContext != null) {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(wifiWatcher);
            }
            // Reset so that the next add registers a fresh watcher.
            wifiWatcher = null;
        }
    }

    private static void startWifiWatcher() {
        if (wifiWatcher != null || appContext == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        // The network connected when watching starts is known, not reported as a new connect.
        connectedSsid = WifiHelper.isWifiConnected(appContext) ? WifiHelper.getCurrentSSID(appContext) : null;
        // Android reports networks that are already available right after registering; because
        // this network is already known, that first onAvailable returns early in onWifiConnected.
        lastSsid = connectedSsid;
        wifiWatcher = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // The SSID is read from WifiHelper when the callback fires, not from the Network
                // object.
                onWifiConnected(WifiHelper.getCurrentSSID(appContext));
            }

            @Override
            public void onLost(Network network) {
                onWifiDisconnected();
            }
        };
        // The request's default capabilities leave VPN networks out.
        cm.registerNetworkCallback(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), wifiWatcher);
    }

    private static void onWifiConnected(String ssid) {
        boolean changed;
        synchronized (ZDetectionInternal.class) {
            // A repeat report for the network already connected changes nothing and notifies no
            // one.
            if (ssid.equals(connectedSsid)) {
                return;
            }
            // For example, "home", then a disconnect, then "home" again reports changed false; a
            // later "cafe" reports changed true.
            changed = !ssid.equals(lastSsid);
            connectedSsid = ssid;
            lastSsid = ssid;
        }
        // Callbacks run outside the lock, on ConnectivityManager's callback thread.
        for (NetworkCallback callback : networkCallbacks) {
            callback.onConnect(ssid, changed);
        }
    }

    private static void onWifiDisconnected() {
        String ssid;
        synchronized (ZDetectionInternal.class) {
            // A loss with no known network, such as a second onLost, is ignored.
            if (connectedSsid == null) {
                return;
            }
            ssid = connectedSsid;
            connectedSsid = null;
        }
        for (NetworkCallback callback : networkCallbacks) {
            callback.onDisconnect(ssid);
        }
    }

    // ---- work profile

    private static int getUserId() {
        return android.os.Process.myUid() / PER_USER_RANGE;
    }

    /**
     * This app runs in a profile other than the owner's.
     */
    public static boolean isWorkProfile() {
        return getUserId() > 0;
    }

    /**
     * This app runs in the owner's (personal) profile.
     */
    public static boolean isPersonalProfile() {
        return getUserId() == 0;
    }

    /**
     * The device user has more than one profile (a work profile is set up).
     */
    public static boolean isWorkProfileConfigured() {
        if (appContext == null) {
            return false;
        }
        UserManager userManager = (UserManager) appContext.getSystemService(Context.USER_SERVICE);
        // The list includes this profile, so more than one means another profile exists.
        return userManager != null && userManager.getUserProfiles().size() > 1;
    }

    /**
     * Asks the app in the other profile for its state (its AfwSocketServer, over UDP on this
     * device). The request and answer are encrypted with keys derived from the SDK's work-profile
     * key; without that key, or without an answer in time, onError is called. The callback runs
     * on the main thread.
     */
    public static void requestZiapProfile(final ZiapProfileRequestIF callback) {
        // The context is taken when the request is made, not when the thread runs.
        final Context context = appContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this background thread for up to ZIAP_TIMEOUT_MS.
                    final ProfileState state = fetchProfileState(context);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProfileLoaded(state);
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, a timeout included, reaches onError on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }, "ZiapProfileRequest").start();
    }

    private static ProfileState fetchProfileState(Context context) throws Exception {
        if (context == null) {
            throw new IllegalStateException("No application context");
        }
        String packageName = context.getPackageName();
        // Without this native config value no keys can be derived, so the request fails before
        // anything is sent.
        String configKey = ZIAPInterface.getConfigValueFromNative("WorkManager");
        if (TextUtils.isEmpty(configKey)) {
            throw new IllegalStateException("No work-profile key");
        }
        NativeCrypto.SecretKeyPair keys =
                NativeCrypto.deriveKeys(configKey, Base64.encode(packageName.getBytes(), Base64.DEFAULT));
        if (keys == null) {
            throw new IllegalStateException("No work-profile keys");
        }
        JSONObject request = new JSONObject();
        request.put("package", packageName);
        // The request is sent as the text form of the encrypted result.
        byte[] data = NativeCrypto.encrypt(request.toString(), keys).toString().getBytes();

        // An unbound socket gets a free local port, and the answer comes back to it.
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(ZIAP_TIMEOUT_MS);
            // The request goes to the other profile's server: the owner's port from a work
            // profile, the work profile's port from the owner.
            int port = isWorkProfile() ? OWNER_PROFILE_PORT : WORK_PROFILE_PORT;
            // Sent over loopback, so it never leaves the device.
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));
            // 65507 bytes is the largest UDP payload over IPv4, so any single answer fits without
            // being cut.
            byte[] buffer = new byte[65507];
            DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
            // Throws SocketTimeoutException when no answer arrives within ZIAP_TIMEOUT_MS.
            socket.receive(reply);
            // Only the received length of the buffer is decoded.
            String plain = decrypt(new String(reply.getData(), 0, reply.getLength()), keys);
            return ProfileState.fromJson(new JSONObject(plain));
        } finally {
            // The socket is closed on every path, a timeout included.
            socket.close();
        }
    }

    /**
     * Verifies and decrypts an answer "iv:mac:ciphertext" (base64 parts) the way AfwSocketServer
     * does: HMAC-SHA256 over iv + ciphertext, then AES/CBC.
     */
    private static String decrypt(String blob, NativeCrypto.SecretKeyPair keys) throws Exception {
        String[] parts = blob.split(":");
        // Base64 never contains a colon, so a well-formed answer splits into exactly three parts.
        if (parts.length != 3) {
            throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
        }
        byte[] iv = Base64.decode(parts[0], Base64.NO_WRAP);
        byte[] mac = Base64.decode(parts[1], Base64.NO_WRAP);
        byte[] ciphertext = Base64.decode(parts[2], Base64.NO_WRAP);

        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(keys.macKey);
        // The MAC covers the IV and the ciphertext and is checked before decryption, so altered
        // data never reaches the cipher.
        byte[] expected = hmac.doFinal(NativeCrypto.KeyMaterial.concat(iv, ciphertext));
        // MessageDigest.isEqual compares in time that does not depend on where the bytes first
        // differ.
        if (!java.security.MessageDigest.isEqual(expected, mac)) {
            throw new GeneralSecurityException("The answer's MAC does not match");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is the one sent with the answer.
        cipher.init(Cipher.DECRYPT_MODE, keys.encKey, new IvParameterSpec(iv));
        // Wrong padding throws here, and that too ends in onError.
        return new String(cipher.doFinal(ciphertext), "UTF-8");
    }
}
