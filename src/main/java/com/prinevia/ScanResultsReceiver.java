/*
 * Bridges a wifi-scan broadcast to a waiting thread. On the matching action it refills the shared
 * results list from the WifiHolder's manager and opens the ConditionVariable, which wakes
 * NetworkInfoHost.getScanResults.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.ConditionVariable;

import java.util.ArrayList;

/**
 * Receives the end of a wifi scan: adds the results to the list and opens the condition the
 * scanning thread waits on.
 */
public class ScanResultsReceiver extends BroadcastReceiver {
    public final WifiHolder wifiHolder;
    /**
     * This is the same list object the caller returns, so results are written into it directly and
     * no copy is handed back.
     */
    public final ArrayList<ScanResult> results;
    public final ConditionVariable done;

    public ScanResultsReceiver(WifiHolder wifiHolder, ArrayList<ScanResult> results, ConditionVariable done) {
        this.wifiHolder = wifiHolder;
        this.results = results;
        this.done = done;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. The intent filter NetworkInfoHost registers lets only this
        // action through.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            // A second broadcast replaces the results of the first.
            results.clear();
            results.addAll(wifiHolder.wifiManager.getScanResults());
            // open() leaves the condition open, so a broadcast that arrives before block() is
            // reached still lets block return at once.
            done.open();
        }
    }
}
