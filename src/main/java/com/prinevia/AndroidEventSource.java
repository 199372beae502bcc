/*
 * Turns Android system broadcasts and network callbacks into device events. Wi-Fi connection
 * changes are debounced and posted to handler as messages whose what code is a WifiState ordinal
 * and whose object is the SSID. Package, charger, proxy and locale broadcasts, and internet
 * availability, are submitted straight to ZDeviceEvents. handler must be set before
 * wifiStateReceiver gets a network-state broadcast, because every connect and disconnect branch
 * posts to it. wifiCallback keeps NetworkHolder.wifiNetwork current, and HttpFetcher reads that
 * for wifi-only requests.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import java.util.Locale;

public class AndroidEventSource {
    public HandlerThread handlerThread;
    public Handler handler;
    public FileWatcher fileWatcher;
    /**
     * The ordinals serve as Message.what codes on handler, so reordering or inserting constants
     * changes the codes the receiving side sees.
     */
    public static enum WifiState {
        UNKNOWN,
        WIFI_CONNECTING,
        WIFI_CONNECTED,
        WIFI_DISCONNECTED,
        APK_CREATED,
        APK_DELETED;
    }

    /**
     * SSID of the last network reported as connecting, without quotes. It is also sent with
     * disconnect messages and is never cleared, so reconnecting to the same network posts no new
     * WIFI_CONNECTING.
     */
    public String lastSsid = "";

    /**
     * A changed SSID is posted at once as WIFI_CONNECTING. A confirmed connection is held back 5 s
     * and a disconnect 500 ms, and each new state drops the pending opposite message. For example,
     * CONNECTED at 0 s then DISCONNECTED at 1 s removes the CONNECTED due at 5 s, so only
     * WIFI_DISCONNECTED is delivered, at 1.5 s.
     */
    public BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZLog.i("AndroidEvents", "AndroidEvents: mWifiReceiver - " + intent.getAction());
            String action = intent.getAction();
            if (action == null) return;
            else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null) return;
                ZLog.i("AndroidEvents","\t: getState: " + networkInfo.getState());
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    String ssid;
                    // the SSID comes from the intent if present, otherwise from the WifiManager
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if (null != wifiInfo) {
                        // getSSID wraps a readable name in double quotes. Removing them keeps this
                        // form equal to the one from currentSsid when compared with lastSsid.
                        ssid = wifiInfo.getSSID().replace("\"", "");
                        ZLog.i("AndroidEvents", "\t" + "WifiInfo - " + ssid + " from intent");
                    } else {
                        ssid = currentSsid(AndroidEventSource.this, context);
                    }
                    if (!TextUtils.equals(lastSsid, ssid)) {
                        lastSsid = ssid;
                        handler.sendMessage(handler.obtainMessage(WifiState.WIFI_CONNECTING.ordinal(), ssid));
                    }
                    // Pending CONNECTED messages are removed before rescheduling, so a burst of
                    // CONNECTED broadcasts yields one WIFI_CONNECTED, 5 s after the last of them.
                    handler.removeMessages(WifiState.WIFI_DISCONNECTED.ordinal());
                    handler.removeMessages(WifiState.WIFI_CONNECTED.ordinal());
                    handler.sendMessageDelayed(handler.obtainMessage(WifiState.WIFI_CONNECTED.ordinal(), ssid), 5000);
                } else if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                    handler.removeMessages(WifiState.WIFI_DISCONNECTED.ordinal());
                    handler.removeMessages(WifiState.WIFI_CONNECTED.ordinal());
                    handler.sendMessageDelayed(handler.obtainMessage(WifiState.WIFI_DISCONNECTED.ordinal(), lastSsid), 500);
                } else if (networkInfo.getState() == NetworkInfo.State.CONNECTING) {
                    String ssid;
                    // the SSID comes from the intent if present, otherwise from the WifiManager
                    WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    if (null != wifiInfo) {
                        ssid = wifiInfo.getSSID().replace("\"", "");
                        ZLog.i("AndroidEvents", "\t" + "WifiInfo - " + ssid + " from intent");
                    } else {
                        ssid = currentSsid(AndroidEventSource.this, context);
                    }

                    // A connect attempt within 500 ms of a disconnect cancels it, so a brief drop
                    // and reconnect posts no WIFI_DISCONNECTED.
                    handler.removeMessages(WifiState.WIFI_DISCONNECTED.ordinal());

                    if (!TextUtils.equals(lastSsid, ssid)) {
                        lastSsid = ssid;
                        // A pending CONNECTED belongs to the previous network, so it is dropped
                        // only when the SSID changes; for the same SSID it still fires.
                        handler.removeMessages(WifiState.WIFI_CONNECTED.ordinal());
                        handler.sendMessage(handler.obtainMessage(WifiState.WIFI_CONNECTING.ordinal(), ssid));
                    }
                }
            }
            else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // Wi-Fi enable and disable changes are only logged and post nothing.
                ZLog.i("AndroidEvents","\t: Wifi State: "+intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            }
        }
    };

    /**
     * Watches the root of external storage on Android 11 (API R) and later, and the public
     * Downloads folder on older versions. The new watcher replaces whatever fileWatcher held.
     */
    public void startFileWatcher () {
        ZLog.i("AndroidEvents startFileWatcher()");

        FileWatcher.FileWatchListener listener = new AndroidEventsFileListener();

        String downloadFolder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            downloadFolder = Environment.getExternalStorageDirectory().getPath();
        }
        else {
            downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        this.fileWatcher = new FileWatcher(downloadFolder, 3976, listener);
        this.fileWatcher.startWatching();
    }

    /**
     * Named so FileWatcher can cast to it and post APK events to this source's handler.
     */
    public class AndroidEventsFileListener implements FileWatcher.FileWatchListener {
        public final AndroidEventSource owner = AndroidEventSource.this;
    }

    /**
     * Reads the SSID from WifiManager's current connection info through the application context.
     * Returns an empty string when there is no WifiManager or no connection info.
     */
    public static String currentSsid(AndroidEventSource thi, Context context) {
        final Context application = context.getApplicationContext();
        WifiManager wifi = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        // Quotes are removed here, as from SSIDs taken from the intent, so one form is
        // compared against lastSsid.
        if (wifi != null && wifi.getConnectionInfo() != null) return wifi.getConnectionInfo().getSSID().replace("\"", "");
        else return "";
    }


    /**
     * The package name comes from the data URI's scheme-specific part, so
     * "package:com.example.app" gives {"package_name":"com.example.app"}. Intents without that
     * part, and other actions, are ignored.
     */
    public BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (null == intent.getData() || null == intent.getData().getEncodedSchemeSpecificPart()) return;


            String jsonData = JSON.put("package_name", intent.getData().getEncodedSchemeSpecificPart()).toString();

            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                ZDeviceEvents.getInstance().submit("com.prinevia.app.installed", jsonData);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                ZDeviceEvents.getInstance().submit("com.prinevia.app.uninstalled", jsonData);
            }

        }
    };

    /**
     * Sends charger_connected only when the plug state changes to AC, USB or wireless and more
     * than an hour has passed since the last sent event. The state lives in this receiver object,
     * so it persists between broadcasts. For example, plugging in at 0 min sends the event, and
     * plugging in again at 20 min sends nothing, since 20 min is under the hour.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        // Starts at 0, the unplugged value, so a first broadcast showing a charger counts as a
        // change. A lastChargeTime of 0 makes the hour check pass for that broadcast.
        public int lastPlugState = 0;
        public long lastChargeTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) return;

            // AC, USB and wireless charging all give a non-zero value
            int plugState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // A broadcast without the extra is ignored and leaves the stored state untouched.
            if (plugState == -1) return;

            // If the state is different from the previous state, then a plug/unplug has happened
            if (plugState != lastPlugState) {
                lastPlugState = plugState;

                // If the new state is a charge, and an hour has passed since the last charge,
                // then send the event
                if ((plugState == BatteryManager.BATTERY_PLUGGED_AC ||
                        plugState == BatteryManager.BATTERY_PLUGGED_USB ||
                        plugState == BatteryManager.BATTERY_PLUGGED_WIRELESS) &&
                        System.currentTimeMillis() - lastChargeTime > (1000 * 60 * 60)) {
                    ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.charger_connected");
                    // Updated only when an event is sent, so the hour is measured from the last
                    // event, not from the last plug-in.
                    lastChargeTime = System.currentTimeMillis();
                }
            }
        }
    };



    /**
     * Any broadcast delivered here submits proxy_changed; the intent is not inspected.
     */
    public BroadcastReceiver proxyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZDeviceEvents.getInstance().submit("com.prinevia.wifi.proxy_changed");
        }
    };

    /**
     * Sends the default locale's language code. For example, zh-Hant-TW becomes "zh-rTW", while
     * zh-Hans-CN gives "zh" and en-US gives "en".
     */
    public BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String langCode = Locale.getDefault().getLanguage();

            // Traditional Chinese is reported as zh-rTW

            if ( Locale.getDefault().toLanguageTag().contains("zh") &&
                    Locale.getDefault().toLanguageTag().contains("Hant")) {
                langCode = "zh-rTW";
            }

            String data = JSON.put("langCode", langCode).toString();
            ZDeviceEvents.getInstance().submit("com.prinevia.lang.update", data);
        }
    };


    /**
     * Submits reachability_changed each time a network becomes available for this callback's
     * request; a loss is only logged.
     */
    public ConnectivityManager.NetworkCallback internetCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            ZLog.i("networkCallback", "onAvailable");
            ZDeviceEvents.getInstance().submit("com.prinevia.wifi.reachability_changed");
        }

        @Override
        public void onLost(Network network) {
            ZLog.i("networkCallback", "onLost");
        }
    };

    /**
     * Holds the latest network this callback reports as available and clears it on loss.
     * HttpFetcher refuses wifi-only requests while it is null.
     */
    public ConnectivityManager.NetworkCallback wifiCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            ZLog.i("wifiNetworkCallback", "onAvailable");
            NetworkHolder.wifiNetwork = network;
        }

        @Override
        public void onLost(Network network) {
            ZLog.i("wifiNetworkCallback", "onLost");
            NetworkHolder.wifiNetwork = null;
        }
    };
}
