/*
 * Answers network questions from Android system services reached through the inherited context,
 * returning Java lists or org.json values. getScanResults either reads the last wifi scan or
 * starts a new one. For a new scan it blocks the calling thread on a ConditionVariable that a
 * ScanResultsReceiver opens when results arrive. The other methods query WifiManager,
 * LocationManager or ConnectivityManager once and build JSON. A JSONException from put is
 * swallowed, so a caller always gets an object, possibly with keys missing.
 */
package com.prinevia;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.ConditionVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host of the network functions: wifi scans, name lookup, address formatting and network state.
 */
public class NetworkInfoHost extends JsonArgumentBase {

    public NetworkInfoHost(Context context) {
        super(context);
    }

    /**
     * Scan results need a location permission.
     */
    public boolean hasScanPermission() {
        // Either fine or coarse location counts. Context.checkSelfPermission exists from API 23.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wifi scan results; with activeScan a new scan is started and its results are waited for (at
     * most 15 s), as DangerZoneFetchTask does. Empty without the scan permission.
     */
    public List<ScanResult> getScanResults(boolean activeScan) {
        // A new list is made on every call, so callers may keep or change it.
        ArrayList<ScanResult> results = new ArrayList<>();
        WifiHolder wifiHolder = new WifiHolder(context);
        // A missing wifi service or a missing permission both give the empty list, without
        // starting a scan.
        if (wifiHolder.wifiManager == null || !hasScanPermission()) {
            return results;
        }
        // When startScan returns false, this reads the results already cached instead of waiting.
        if (activeScan && wifiHolder.wifiManager.startScan()) {
            // The condition starts closed. block therefore waits until the receiver opens it or
            // 15000 ms pass.
            ConditionVariable done = new ConditionVariable(false);
            ScanResultsReceiver receiver = new ScanResultsReceiver(wifiHolder, results, done);
            // Registered on the application context, so the unregister call below uses the same
            // context.
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            // The receiver runs on the main thread. Calling this method from the main thread would
            // hold up that delivery and always wait the full 15 s.
            done.block(15000L);
            // Runs after the wait, whether the receiver ended it or the timeout did. On a timeout
            // the list holds whatever the receiver has added, which may be nothing.
            context.getApplicationContext().unregisterReceiver(receiver);
        } else {
            results.addAll(wifiHolder.wifiManager.getScanResults());
        }
        return results;
    }

    /**
     * Whether wifi, location and the network are on: {"wifi_enabled", "location_enabled",
     * "network_connected"}.
     */
    public Object getServiceStatus() {
        JSONObject status = new JSONObject();
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            status.put("wifi_enabled", wifi != null && wifi.isWifiEnabled());
            LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // isLocationEnabled exists from API 28, so older devices always report false here,
            // even with location on.
            status.put("location_enabled", location != null && Build.VERSION.SDK_INT >= 28 && location.isLocationEnabled());
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Counts any active network as connected, without checking that it reaches the
            // internet.
            status.put("network_connected", connectivity != null && connectivity.getActiveNetwork() != null);
        } catch (JSONException ignore) {
        }
        return status;
    }

    /**
     * The active network: {"transport": "wifi"|"cellular"|"ethernet"|"vpn"|"other"|"none",
     * "ssid", "bssid", "ip_address"} (the wifi fields only on wifi).
     */
    public Object collectNetworkInfo() {
        JSONObject info = new JSONObject();
        try {
            String transport = "none";
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = connectivity == null ? null : connectivity.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : connectivity.getNetworkCapabilities(network);
            if (caps != null) {
                // VPN is tested first, so a network that has both VPN and wifi transports reports
                // "vpn".
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    transport = "vpn";
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    transport = "wifi";
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    transport = "cellular";
                } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    transport = "ethernet";
                } else {
                    transport = "other";
                }
            }
            info.put("transport", transport);
            // ssid, bssid and ip_address appear only for transport wifi. A VPN running over wifi
            // gets none of them.
            if ("wifi".equals(transport)) {
                WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifi == null ? null : wifi.getConnectionInfo();
                if (wifiInfo != null) {
                    // getSSID wraps a UTF-8 name in double quotes. Removing every quote turns
                    // "\"home\"" into home.
                    info.put("ssid", wifiInfo.getSSID().replace("\"", ""));
                    info.put("bssid", wifiInfo.getBSSID());
                    // For example, 0x0100A8C0 gives 192.168.0.1.
                    info.put("ip_address", intToIpString(wifiInfo.getIpAddress()));
                }
            }
        } catch (JSONException ignore) {
        }
        return info;
    }

    /**
     * All addresses of the host name as text; an unknown name gives an empty array.
     */
    public static Object resolveHost(NetworkInfoHost host, String hostname) {
        // host is not read; only hostname matters.
        JSONArray addresses = new JSONArray();
        try {
            // getAllByName performs a blocking lookup, so this must not run on the main thread. An
            // IP literal comes back without any lookup.
            for (InetAddress address : InetAddress.getAllByName(hostname)) {
                addresses.put(address.getHostAddress());
            }
        } catch (UnknownHostException ignore) {
        }
        return addresses;
    }

    /**
     * An IPv4 address as Android's DhcpInfo and WifiInfo give it (lowest byte first) in dotted
     * form.
     */
    public static String intToIpString(int address) {
        // Masking with 0xff after each shift drops the sign bits the shift copies in, so -1
        // (0xFFFFFFFF) gives 255.255.255.255.
        return (address & 0xff) + "." + ((address >> 8) & 0xff) + "." + ((address >> 16) & 0xff) + "." + ((address >> 24) & 0xff);
    }

    /**
     * Gives the same result as intToIpString.
     */
    public static String formatIpAddress(int address) {
        return intToIpString(address);
    }
}
