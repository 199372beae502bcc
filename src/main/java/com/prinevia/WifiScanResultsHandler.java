/*
 * Turns Wi-Fi scan results into a JSON array with one object per result, holding ssid, bssid,
 * timestamp and capabilities. The optional args[0] says whether the scanner should perform an
 * active scan.
 */
package com.prinevia;

import android.net.wifi.ScanResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiScanResultsHandler implements JsonCommand {
    public final NetworkInfoHost scanner;

    public WifiScanResultsHandler(NetworkInfoHost scanner) {
        this.scanner = scanner;
    }

    @SuppressWarnings("UnusedVariable")
    @Override
    public Object execute(JSONArray args) throws JSONException {
        // Returns false when the argument is absent or cannot be coerced; org.json also accepts
        // the string "true".
        boolean activeScan = args.optBoolean(0, false);
        String ll = "getWifiScanResults() activeScan=" + activeScan;
        ArrayList<ScanResult> scanResults = (ArrayList<ScanResult>) scanner.getScanResults(activeScan);
        JSONArray scanResultsJson = new JSONArray();
        for(ScanResult scanResult : scanResults) {
            JSONObject scanResultJson = new JSONObject();
            // In org.json, putting a null value removes the key, so a result with a null field
            // produces an object without that key rather than a JSON null.
            scanResultJson.put("ssid", scanResult.SSID);
            scanResultJson.put("bssid", scanResult.BSSID);
            // ScanResult.timestamp is measured in microseconds since boot, not wall-clock
            // milliseconds.
            scanResultJson.put("timestamp", scanResult.timestamp);
            scanResultJson.put("capabilities", scanResult.capabilities);
            ll = "\tscan result: " + scanResultJson.toString();
            scanResultsJson.put(scanResultJson);
        }
        return scanResultsJson;
    }
}
