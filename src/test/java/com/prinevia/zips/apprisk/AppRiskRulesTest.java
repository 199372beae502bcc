/*
 * Checks three rules of the app-risk lookup under Robolectric. The disk cache returns the last
 * saved risk once the static memory map is cleared. The LruCache replaces an entry with the same
 * label and evicts the least recently used one when full. A scan task with remote lookups blocked
 * answers its listeners from local package data without sending any request. The first and third
 * tests set the application context on ZDetectionInternal before building any cache or task
 * object, and install a package through AppRiskListTest so that its label can be resolved.
 */
package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prinevia.AppRiskCache;
import com.prinevia.AppRiskInfo;
import com.prinevia.AppRiskScanTask;
import com.prinevia.LruCache;
import com.prinevia.UrlConfig;
import com.prinevia.shadows.AppRiskServer;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules the app-risk lookup rests on: the cache keeps the newest result, the memory cache evicts the least used. */
@RunWith(RobolectricTestRunner.class)
public class AppRiskRulesTest {

    /**
     * Builds an AppRiskInfo from a JSON object carrying only the package name and a privacy score,
     * so each test varies just the score.
     */
    private static AppRiskInfo risk(String packageName, int privacy) throws Exception {
        return AppRiskInfo.fromJson(new JSONObject().put("namespace", packageName).put("privacy_risk", privacy));
    }

    @Test
    public void newerLookupReplacesCachedRisk() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZDetectionInternal.setAppContext(context);
        AppRiskListTest.install("com.example.notes", "Simple Notes");

        // Two separate cache objects write the same package, and the second save, with score 90,
        // is the one that must survive.
        new AppRiskCache(context, "com.example.notes").saveRisk(risk("com.example.notes", 10));
        new AppRiskCache(context, "com.example.notes").saveRisk(risk("com.example.notes", 90));

        AppRiskCache.cache.clear(); // as after a restart: read from the file
        // The score of 90 is expected to read back as HIGH; a read that returned the first save of
        // 10 would fail here.
        assertEquals(AppRiskLevel.HIGH, new AppRiskCache(context, "com.example.notes").getRisk().getPrivacyRisk());
    }

    @Test
    public void memoryCacheReplacesSameLabelAndEvictsLeastUsed() throws Exception {
        // Capacity two, so a third distinct label forces an eviction.
        LruCache cache = new LruCache(2);
        AppRiskInfo a = risk("a", 1);
        AppRiskInfo newerA = risk("a", 2);
        cache.put(a);
        // Putting label "a" twice must leave one entry; if it made two, the cache would already be
        // full and "b" would push an "a" out.
        cache.put(newerA);
        cache.put(risk("b", 1));
        assertTrue(cache.contains("a") && cache.contains("b"));
        assertSame(newerA, cache.get("a")); // a is now the most recently used

        // Trace: after get("a"), "b" is the least recently used of the two, so adding "c" evicts
        // "b" and keeps "a".
        cache.put(risk("c", 1));
        assertFalse(cache.contains("b"));
        assertTrue(cache.contains("a") && cache.contains("c"));
    }

    @Test
    public void blockedRemoteLookupBuildsLocalDetailWithoutAskingServer() throws Exception {
        // The local server records every request it receives, and the empty request list after the
        // scan is what shows the server was never asked.
        AppRiskServer server = AppRiskServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            ZDetectionInternal.setAppContext(context);
            UrlConfig.setUrl("APPRISK_URL", server.baseUrl());
            AppRiskListTest.install("com.example.flashlight", "Bright Flashlight");
            final List<com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo> results = new ArrayList<>();
            AppRiskListener listener = new AppRiskListener() {
                @Override
                public void onError(Exception ex) {
                }

                @Override
                public void onAppRisk(com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo appRisk) {
                    results.add(appRisk);
                }
            };

            // STAT_BLOCK_REMOTE_SCAN is not set: remote lookups are blocked by default.
            new AppRiskScanTask(context, "com.example.flashlight", Collections.singletonList(listener)).call();

            assertTrue(server.requests.isEmpty());
            // call() runs the task on this thread, so the listener has already been called once;
            // the label comes from the installed package and the privacy risk stays UNKNOWN
            // because no server answer was fetched.
            assertEquals("Bright Flashlight", results.get(0).getAppLabel());
            assertEquals(AppRiskLevel.UNKNOWN, results.get(0).getPrivacyRisk());
        } finally {
            // Stopping in finally frees the server even when an assertion above fails.
            server.stop();
        }
    }
}
