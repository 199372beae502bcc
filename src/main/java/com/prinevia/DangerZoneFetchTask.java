/*
 * Fetches Wi-Fi danger-zone records from a server on a background thread and hands them to a
 * DangerZoneRequestListener. The constructor fixes the request type, filter mode and listener and
 * reads the base URL. The caller must then set the fields its request type needs before execute().
 * doInBackground scans for nearby access points, builds the URL, sends an authenticated GET over a
 * connection using the pinned certificate store, and parses the JSON array into
 * DangerZoneWifiPoint objects in zones, setting failed on any error. onPostExecute then reports
 * either the failure or the collected zones on the main thread.
 */
package com.prinevia;

import android.content.Context;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.prinevia.dangerzone.DangerZoneWifiPoint;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneRequestListener;
import com.prinevia.zdetection.api.v1.dangerzone.WifiNetworkInfo;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DangerZoneFetchTask extends AsyncTask<Void, Void, Void> {
    /**
     * Read only for CURRENT requests; the constructor leaves it empty, so the caller must assign
     * it before execute().
     */
    public String bssid;
    public String baseUrl;
    /**
     * fromLocation and toLocation are the two corners of a REGION query; buildUrl dereferences
     * both, so leaving either null ends in the catch in doInBackground and a failed request.
     */
    public DangerZoneLocation fromLocation;
    /**
     * latitude and longitude are read only for NEAR requests and otherwise stay 0.0.
     */
    public double latitude;
    public DangerZoneRequestListener listener;
    public double longitude;
    public com.prinevia.dangerzone.FilterMode requestParams;
    public DangerZoneRequestListener.DZ_REQUEST_TYPE requestType;
    public DangerZoneLocation toLocation;
    /**
     * Set when the base URL is missing or any step of the fetch throws; onPostExecute reads it to
     * choose which listener method to call.
     */
    public boolean failed = false;
    /**
     * Filled by doInBackground and handed to the listener on success; it is cleared just before
     * the response is parsed.
     */
    public List<WifiNetworkInfo> zones = new ArrayList();

    public DangerZoneFetchTask(DangerZoneRequestListener.DZ_REQUEST_TYPE requestType, com.prinevia.dangerzone.FilterMode requestParams, DangerZoneRequestListener listener) {
        this.bssid = "";
        this.listener = listener;
        this.requestParams = requestParams;
        this.requestType = requestType;
        this.bssid = "";
        String regionUrl = UrlConfig.getUrl("STAT_DANGERZONE_URL");
        this.baseUrl = regionUrl;
        // TextUtils.isEmpty also covers a null URL, so a missing setting marks the task failed up
        // front: doInBackground returns at once and the listener gets onRequestFailed.
        if (TextUtils.isEmpty(regionUrl)) {
            this.failed = true;
        }
    }

    /**
     * Appends the endpoint path and query straight onto baseUrl, which must therefore already end
     * with a separator. For NEAR with latitude 1.5 and longitude 2.0, the result is baseUrl +
     * "near/?lat1=1.5&lon1=2.0&mode=" + the filter mode's toString(). Any type other than REGION,
     * CURRENT or NEAR gets the bare baseUrl.
     */
    public final String buildUrl(DangerZoneRequestListener.DZ_REQUEST_TYPE requestType) {
        if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.REGION) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.baseUrl);
            sb.append("grid/?lat1=");
            sb.append(this.fromLocation.getLatitude());
            sb.append("&lon1=");
            sb.append(this.fromLocation.getLongitude());
            sb.append("&lat2=");
            sb.append(this.toLocation.getLatitude());
            sb.append("&lon2=");
            sb.append(this.toLocation.getLongitude());
            sb.append("&mode=");
            sb.append(this.requestParams.toString());
            return sb.toString();
        }
        if (requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.CURRENT) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(this.baseUrl);
            sb2.append("current/?bssid=");
            sb2.append(this.bssid);
            sb2.append("&mode=");
            sb2.append(this.requestParams.toString());
            return sb2.toString();
        }
        if (requestType != DangerZoneRequestListener.DZ_REQUEST_TYPE.NEAR) {
            return this.baseUrl;
        }
        StringBuilder sb3 = new StringBuilder();
        sb3.append(this.baseUrl);
        sb3.append("near/?lat1=");
        sb3.append(this.latitude);
        sb3.append("&lon1=");
        sb3.append(this.longitude);
        sb3.append("&mode=");
        sb3.append(this.requestParams.toString());
        return sb3.toString();
    }

    /**
     * The opt helpers return a fixed default when the key is absent or its value cannot be
     * converted: "" for strings, 0.0 for doubles, false for booleans and -1 for ints. This way one
     * malformed field never aborts the whole record.
     */
    public final String optString(String key, JSONObject wifiObj) {
        try {
            if (wifiObj.has(key)) {
                return wifiObj.getString(key);
            }
            return "";
        } catch (JSONException e) {
            String str = "\tException: " + e;
            return "";
        }
    }

    public final double optDouble(String key, JSONObject wifiObj) {
        try {
            if (wifiObj.has(key)) {
                return wifiObj.getDouble(key);
            }
            return 0.0d;
        } catch (JSONException e) {
            String str = "\tException: " + e;
            return 0.0d;
        }
    }

    public final boolean optBoolean(String key, JSONObject wifiObj) {
        try {
            if (wifiObj.has(key)) {
                return wifiObj.getBoolean(key);
            }
            return false;
        } catch (JSONException e) {
            String str = "\tException: " + e;
            return false;
        }
    }

    /**
     * Unlike the other helpers the default is -1, so a missing count or threatId reaches addDetail
     * as -1 rather than 0.
     */
    public final int optInt(String key, JSONObject threatObj) {
        try {
            if (threatObj.has(key)) {
                return threatObj.getInt(key);
            }
            return -1;
        } catch (JSONException e) {
            String str = "\tException: " + e;
            return -1;
        }
    }

    /**
     * Left empty; once a task is cancelled AsyncTask skips onPostExecute, so the listener is told
     * neither success nor failure.
     */
    @Override // android.os.AsyncTask
    public void onCancelled() {
    }

    @Override // android.os.AsyncTask
    public Void doInBackground(Void... params) {
        // A task that is already cancelled, or one whose URL was missing, skips both the scan and
        // the request.
        if (isCancelled() || this.failed) {
            return null;
        }
        WifiHolder wifiHolder = new WifiHolder(ZDetectionInternal.getAppContext());
        ArrayList<String> bssids = new ArrayList<>();
        ConditionVariable connectedLocker = new ConditionVariable(false);
        ArrayList<ScanResult> scanList = new ArrayList<>();
        // When a new scan starts, a receiver for scan-result broadcasts is registered and this
        // thread waits at most 15 seconds on connectedLocker before unregistering it. If startScan
        // refuses, the last cached scan results are used instead.
        if (wifiHolder.wifiManager.startScan()) {
            ScanResultsReceiver receiver = new ScanResultsReceiver(wifiHolder, scanList, connectedLocker);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.SCAN_RESULTS");
            wifiHolder.context.getApplicationContext().registerReceiver(receiver, filter);
            connectedLocker.block(15000L);
            wifiHolder.context.getApplicationContext().unregisterReceiver(receiver);
        } else {
            List<ScanResult> results = wifiHolder.wifiManager.getScanResults();
            scanList.addAll(results);
        }
        String str = "\treturning: " + scanList.size();
        Iterator<ScanResult> it = scanList.iterator();
        while (it.hasNext()) {
            ScanResult sr = it.next();
            // Null entries and empty BSSIDs are dropped. BSSIDs are upper-cased here and again
            // when matched below, so the match is case-insensitive.
            if (sr != null && !TextUtils.isEmpty(sr.BSSID)) {
                bssids.add(sr.BSSID.toUpperCase());
            }
        }
        String token = ZDetectionInternal.getAppContext().getSharedPreferences("zcloud", Context.MODE_PRIVATE).getString("AUTH_TOKEN", null);
        HttpsURLConnection urlConnection = null;
        try {
            try {
                PinnedCertStore certStore = PinnedCertStore.getInstance();
                TrafficStats.setThreadStatsTag(10004);
                String url = buildUrl(this.requestType);
                String str2 = "\turl:" + url;
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                // The socket factory comes from PinnedCertStore's SSL context, so the connection
                // uses that store's trust setup instead of the platform default.
                urlConnection.setSSLSocketFactory(certStore.getContext().getSocketFactory());
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Authorization", "Token " + token);
                urlConnection.connect();
                // Any status other than 200 is turned into an exception so that it reaches the
                // shared catch and marks the task failed.
                if (urlConnection.getResponseCode() != 200) {
                    throw new Exception("Invalid server response code - " + urlConnection.getResponseCode());
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder output = new StringBuilder();
                // Lines are joined without separators, which leaves valid JSON intact because
                // newlines are only whitespace between tokens.
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    output.append(line);
                }
                br.close();
                this.zones.clear();
                String str3 = "\tResponse: " + output.toString();
                // The body must be a top-level JSON array; an object or malformed text throws and
                // fails the whole request.
                JSONArray arr = new JSONArray(output.toString());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject object = arr.getJSONObject(i);
                    String wifiName = optString("ssid", object);
                    String bssid = optString("bssid", object);
                    // True when the record's BSSID appeared in this device's scan list, which is
                    // all the code checks.
                    boolean isConnected = bssids.contains(bssid.toUpperCase());
                    String capabilities = optString("capabilities", object);
                    String id = optString("id", object);
                    // Coordinates are kept as strings, so a missing one becomes "0.0" because
                    // optDouble returns 0.0.
                    String latStr = Double.toString(optDouble("gpsLatitude", object));
                    String lonStr = Double.toString(optDouble("gpsLongitude", object));
                    boolean isOpen = optBoolean("isOpen", object);
                    DangerZoneWifiPoint wifiPoint = new DangerZoneWifiPoint(wifiName, bssid, capabilities, id, latStr, lonStr, isOpen, isConnected);
                    // Only CURRENT and NEAR set hasDetections: CURRENT copies the record's status
                    // flag and NEAR always sets true. REGION leaves whatever the point already
                    // holds.
                    if (this.requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.CURRENT) {
                        wifiPoint.hasDetections = optBoolean("status", object);
                    } else if (this.requestType == DangerZoneRequestListener.DZ_REQUEST_TYPE.NEAR) {
                        wifiPoint.hasDetections = true;
                    }
                    // Parsed in its own try, so a bad entry stops the remaining details from being
                    // added but the point itself is still kept.
                    if (object.has("groupDetails")) {
                        try {
                            JSONArray details = object.getJSONArray("groupDetails");
                            for (int x = 0; x < details.length(); x++) {
                                JSONObject o = details.getJSONObject(x);
                                int count = optInt("count", o);
                                String time = optString("time", o);
                                optString("threat", o);
                                int threatId = optInt("threatId", o);
                                wifiPoint.addDetail(count, time, threatId);
                            }
                        } catch (Exception e) {
                            String str4 = "\tException: " + e;
                        }
                    }
                    // Points failing isValid are skipped quietly and do not count as a failure.
                    if (wifiPoint.isValid()) {
                        this.zones.add(wifiPoint);
                    }
                }
            } catch (Exception e2) {
                String str5 = "Exception: " + e2;
                // Any exception sets failed, including a null location in buildUrl or a JSON
                // error. Points already added to zones stay there but are never delivered, because
                // onPostExecute then calls onRequestFailed.
                this.failed = true;
            }
            return null;
        } finally {
            // Runs on both success and failure; urlConnection is still null if the error came
            // before openConnection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Runs on the main thread after doInBackground and calls exactly one listener method, chosen
     * by failed.
     */
    @Override // android.os.AsyncTask
    public void onPostExecute(Void aVoid) {
        String str = "onPostExecute: type=" + this.requestType;
        if (this.failed) {
            this.listener.onRequestFailed(this.requestType);
        } else {
            this.listener.onRequestCompleted(this.requestType, this.zones);
        }
    }
}
