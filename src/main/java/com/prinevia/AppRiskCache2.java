/*
 * Caches app-risk result lists per query string in one static map shared by all instances. Each
 * instance only fixes which key it reads and writes.
 */
package com.prinevia;

import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-memory cache of app-risk search results, keyed by the query text. Like AppRiskCache's memory
 * cache it lives as long as the process.
 */
public class AppRiskCache2 {
    public static final HashMap<String, List<AppRiskInfo>> cache = new HashMap<>();
    public final String query;

    public AppRiskCache2(String query) {
        this.query = query;
    }

    /**
     * The cached results for the query, or null when the query has not been answered yet.
     */
    public List<AppRiskInfo> getRisks() {
        // Returns a copy, so a caller may change the list without touching the cached one.
        synchronized (cache) {
            List<AppRiskInfo> risks = cache.get(query);
            return risks == null ? null : new ArrayList<>(risks);
        }
    }

    /**
     * Replaces any earlier list for the same query. The list is copied on the way in, and a null
     * list throws NullPointerException from the ArrayList constructor.
     */
    public void save(List<AppRiskInfo> risks) {
        synchronized (cache) {
            cache.put(query, new ArrayList<>(risks));
        }
    }
}
