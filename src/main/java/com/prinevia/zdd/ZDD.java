/*
 * Bridges this Java layer and a native rules engine. The constructor stores the log callback,
 * registers functions, loads the saved bearer, picks a language code and asks native code to
 * create the rules controller; stop or finalize later destroys it, with the stopped flag keeping
 * that to one call. Most instance methods forward straight to native methods, while native code
 * calls back into evaluateJavaFunction to run registered JsonCommand or RequestHandler objects and
 * into onForensicLog. enableAndroidEvents and disableAndroidEvents set up and tear down the
 * receivers, network callbacks, file watcher and handler thread held in androidEvents.
 */
package com.prinevia.zdd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.HandlerThread;

import androidx.annotation.Keep;

import com.prinevia.AndroidEventHandler;
import com.prinevia.AndroidEventSource;
import com.prinevia.FileWatcher;
import com.prinevia.JsonCommand;
import com.prinevia.LogCallback;
import com.prinevia.RequestHandler;
import com.prinevia.ResponseSink;
import com.prinevia.StoragePermissionListener;
import com.prinevia.ZddRegistrar;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZDD {

    public static final String TAG = "DD_SDK";
    /**
     * Priority values for nativeRegisterFunc; the registerFunction overloads without a priority
     * pass FUNC_PRIORITY_DEFAULT.
     */
    public static final int FUNC_PRIORITY_HIGH = 200;
    public static final int FUNC_PRIORITY_LOW = 50;
    public static final int FUNC_PRIORITY_DEFAULT = 100;

    public final Context appContext;
    /**
     * Set by stop so that a later finalize skips destroyRulesController; finalize itself does not
     * set it.
     */
    public boolean stopped = false;
    @Keep
    public long jniPointer = 0;
    /**
     * Holds the value read from or written to the "bearer" preference; null when nothing has been
     * stored.
     */
    public String bearer;
    public final AndroidEventSource androidEvents = new AndroidEventSource();
    /**
     * Static, so each new ZDD overwrites it and the most recently constructed instance's callback
     * is the one onForensicLog checks.
     */
    public static LogCallback logCallback;

    public ZDD(Context appContext, String dataFile, String rulesUrl,LogCallback callback1) {
        this.appContext = appContext;
        this.logCallback = callback1;
        ZDeviceEvents.getInstance(); //initialize ZDeviceEvents
        ZddRegistrar.registerAll(appContext);
        loadBearer();
        String langCode = Locale.getDefault().getLanguage();//grab language code for use in rules text localization
        String javaLang = Locale.getDefault().toLanguageTag();//grab full language code information
        String javaLangExtra = langCode;
        // Both substrings must appear anywhere in the tag: "zh-Hant-TW" becomes "zh-rTW", while
        // "zh-CN" stays "zh" and "en-US" stays "en".
        if(javaLang.contains("zh") && javaLang.contains("Hant")){
            javaLangExtra = "zh-rTW";//traditional Chinese locales use the zh-rTW texts
        }

        // Receives the short code or "zh-rTW", not the full language tag.
        createRulesController(dataFile, rulesUrl,javaLangExtra);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (!stopped) {
            destroyRulesController();
        }
    }

    /**
     * Repeat calls do nothing because stopped is checked and set before destroying.
     */
    public void stop() {
        if (!stopped) {
            stopped = true;
            destroyRulesController();
        }
    }

    public native void createRulesController(String dataFile, String rulesUrl,String language);
    public native void destroyRulesController();

    /**
     * ref is the JsonCommand or RequestHandler itself, and isRequest tells which kind it is,
     * matching the branch evaluateJavaFunction later takes.
     */
    public static native void nativeRegisterFunc(int id, Object ref, int priority, boolean isRequest);

    public native String nativeGetLangJson(int id, String locale);
    public native String nativeGetAllRules();
    public native void nativeCheckRulesForUpdates();
    public native void nativeClearStoredUrls();
    public native void nativeAddUrlForMonitoring(String rulId, String url);
    public native void nativeAddWatchRule(String ruleId);
    public native void nativeRemoveWatchRule(String ruleId);
    public native void nativeAddMitigationWatcherForThreat(String ruleInternalName, String host, String path);
    public native void nativeRemoveMitigationWatcherForThreat(String ruleInternalName);

    public static native byte[] bzip2Decompress(byte[] input);

    public static void registerFunction(int id, JsonCommand cmd) {
        registerFunction(id, cmd, FUNC_PRIORITY_DEFAULT);
    }

    /**
     * Obtains the ZDeviceEvents instance before registering, as the constructor does, so it exists
     * even if no ZDD has been built yet.
     */
    public static void registerFunction(int id, JsonCommand cmd, int priority) {
        ZDeviceEvents.getInstance();
        nativeRegisterFunc(id, cmd, priority, false);
    }

    public static void registerFunction(int id, RequestHandler handler) {
        registerFunction(id, handler, FUNC_PRIORITY_DEFAULT);
    }

    public static void registerFunction(int id, RequestHandler handler, int priority) {
        ZDeviceEvents.getInstance();
        nativeRegisterFunc(id, handler, priority, true);
    }

    @Keep
    public static Object evaluateJavaFunction(Object ref, Object payload, Object cast) {
        if (ref instanceof JsonCommand) {
            final JsonCommand fn = (JsonCommand) ref;
            final JSONArray payloadObj = (JSONArray) payload;
            try {
                final Object result = fn.execute(payloadObj);
                return JSON.put("result", result).asObj();
            } catch (Error | Exception e) {
                return JSON.put("error", e.toString()).asObj();
            }
        } else if (ref instanceof RequestHandler) {
            final RequestHandler fn = (RequestHandler) ref;
            final JSONArray payloadObj = (JSONArray) payload;
            // cast is the String handed to the ResponseSink the handler may write to.
            final ResponseSink rs = new ResponseSink((String) cast);
            try {
                final Object result = fn.handle(payloadObj, rs);
                return JSON.put("result", result).asObj();
            } catch (Error | Exception e) {
                return JSON.put("error", e.toString()).asObj();
            } finally {
                // Runs whether handle returns or throws, so the sink stops listening in both
                // cases.
                rs.stopListening();
            }
        } else {
            return JSON.put("error", "invalid func").asObj();
        }
    }

    public String getAllRulesAsJson() {
        return nativeGetAllRules();
    }

    public void checkRulesForUpdates() {
        nativeCheckRulesForUpdates();
    }

    public void clearStoredUrls() {
        nativeClearStoredUrls();
    }

    public void addUrlForMonitoring(String ruleId, String url) {
        nativeAddUrlForMonitoring(ruleId,url);
    }

    public void addWatchRule(String internalName) {
        nativeAddWatchRule(internalName);
    }
    public void removeWatchRule(String internalName) {
        nativeRemoveWatchRule(internalName);
    }

    public void addMitigationWatcherForThreat(String internalName,String mitigationData,String localizedDescription) {
        nativeAddMitigationWatcherForThreat(internalName, mitigationData, localizedDescription);
    }

    public void removeMitigationWatcherForThreat(String internalName) {
        nativeRemoveMitigationWatcherForThreat(internalName);
    }

    /**
     * An empty string and unparsable JSON both give null; only the empty case is logged, with the
     * key and locale.
     */
    public JSONObject getLangJson(int langKey, String langString) {
        String response = nativeGetLangJson(langKey, langString);
        try {
            if (response.equals("")) {
                ZLog.i("No getLangJson result for " + langKey + " : " + langString);
                return null;
            }
            return new JSONObject(response);
        } catch (JSONException e) {
            return null;
        }
    }

    public void enableAndroidEvents() {
        AndroidEventSource androidEvents = this.androidEvents;
        Context appContext = this.appContext;
        // The thread is created and started only when missing, so repeated calls reuse it; it must
        // be started before getLooper, which returns null for a thread that has not started.
        if (androidEvents.handlerThread == null) {
            androidEvents.handlerThread = new HandlerThread("AndroidEvents:HandlerThread");
            androidEvents.handlerThread.start();
        }
        if (androidEvents.handler == null) {
            androidEvents.handler = new AndroidEventHandler(androidEvents, androidEvents.handlerThread.getLooper());
        }
        androidEvents.startFileWatcher();
        // Passes androidEvents to a listener for the permissions-granted event.
        ZDeviceEvents.getInstance().listen("com.prinevia.permissions.granted", new StoragePermissionListener(androidEvents));

        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction("android.net.wifi.STATE_CHANGE");
        appContext.registerReceiver(androidEvents.wifiStateReceiver, wifiFilter);

        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package added and removed broadcasts carry a "package:" data URI, and an IntentFilter
        // with no data scheme does not match intents that have data, so without this the receiver
        // would get nothing.
        packageFilter.addDataScheme("package");
        appContext.registerReceiver(androidEvents.packageReceiver, packageFilter);

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
        // BATTERY_CHANGED is sticky, so registerReceiver also returns the last battery intent;
        // that return value is discarded here.
        appContext.registerReceiver(androidEvents.batteryReceiver, batteryFilter);

        IntentFilter proxyFilter = new IntentFilter();
        proxyFilter.addAction("android.intent.action.PROXY_CHANGE");
        appContext.registerReceiver(androidEvents.proxyReceiver, proxyFilter);

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction("android.intent.action.LOCALE_CHANGED");
        appContext.registerReceiver(androidEvents.localeReceiver, localeFilter);

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Two separate callbacks: one for any network with internet capability, one for any Wi-Fi
        // transport, whether or not it reaches the internet.
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), androidEvents.internetCallback);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), androidEvents.wifiCallback);
        ZLog.i("AndroidEvents", "registered");
    }

    public void disableAndroidEvents() {
        AndroidEventSource androidEvents = this.androidEvents;
        Context appContext = this.appContext;
        // receivers may not be registered; failures are ignored
        BroadcastReceiver wifiStateReceiver = androidEvents.wifiStateReceiver;
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, which is why each call has its own try.
            appContext.unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {}
        BroadcastReceiver packageReceiver = androidEvents.packageReceiver;
        try {
            appContext.unregisterReceiver(packageReceiver);
        } catch (Exception e) {}
        BroadcastReceiver batteryReceiver = androidEvents.batteryReceiver;
        try {
            appContext.unregisterReceiver(batteryReceiver);
        } catch (Exception e) {}
        BroadcastReceiver proxyReceiver = androidEvents.proxyReceiver;
        try {
            appContext.unregisterReceiver(proxyReceiver);
        } catch (Exception e) {}
        BroadcastReceiver localeReceiver = androidEvents.localeReceiver;
        try {
            appContext.unregisterReceiver(localeReceiver);
        } catch (Exception e) {}

        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Unlike the receivers above, network callback failures are caught as Throwable and
            // logged as warnings.
            connectivityManager.unregisterNetworkCallback(androidEvents.internetCallback);
        } catch (Throwable e) {
            ZLog.w("AndroidEventsderegisterConnectivityChange: exception=" + e);
        }
        try {
            connectivityManager.unregisterNetworkCallback(androidEvents.wifiCallback);
        } catch (Throwable e) {
            ZLog.w("AndroidEventsderegisterConnectivityChange: exception=" + e);
        }

        ZLog.i("AndroidEvents stopFileWatcher()");
        FileWatcher fileWatcher = androidEvents.fileWatcher;
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
        }
        // Pending messages are removed by the ordinal of each WifiState, so message "what" codes
        // must match the enum ordinals.
        if (androidEvents.handler != null) {
            for (AndroidEventSource.WifiState type : AndroidEventSource.WifiState.values()) {
                androidEvents.handler.removeMessages(type.ordinal());
            }
            // Clearing the handler and thread references lets a later enableAndroidEvents create
            // fresh ones.
            androidEvents.handler = null;
        }
        HandlerThread handlerThread = androidEvents.handlerThread;
        if (handlerThread != null) {
            // quitSafely lets messages already due be handled, then stops the looper.
            handlerThread.quitSafely();
            androidEvents.handlerThread = null;
        }
        ZLog.i("AndroidEvents", "unregistered");
    }

    @Keep
    public static void onForensicLog(String internalName, String forensicData) {
        LogCallback logCallback = ZDD.logCallback;
        if (logCallback != null) {
            if(internalName.equals("zmalware_installed_apps")) {
                forensicData = forensicData.trim();//make sure no extra spaces exist in data
                ZDetectionInternal.getDebugLogger().logScanEvent(forensicData);
            }
        }
    }

    private void loadBearer() {
        // Reads the private "zdd" preferences file, the same one setBearer writes.
        SharedPreferences preferences = appContext.getSharedPreferences("zdd", Context.MODE_PRIVATE);
        bearer = preferences.getString("bearer", null);
    }


    public void setBearer(String bearer) {
        // A non-empty token gains the prefix, e.g. "abc123" becomes "Bearer abc123"; null or "" is
        // stored unchanged. loadBearer adds no prefix, so the stored value is never prefixed
        // twice.
        if (bearer != null && bearer.length() > 0) {
            bearer = "Bearer " + bearer;
        }
        this.bearer = bearer;
        SharedPreferences preferences = appContext.getSharedPreferences("zdd", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously; this.bearer is already updated in memory.
        preferences.edit().putString("bearer", this.bearer).apply();
    }
}
