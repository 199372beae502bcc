/*
 * Caches the installed package list lazily: the first getInstalledPackages call fills it through
 * refresh, and later calls reuse it until refresh runs again. Risk lookups are handed straight to
 * the shared AppRiskNotifier.
 */
package com.prinevia.zips;

import android.content.Context;

import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.apprisk.AppRiskNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages shown on the app risk screen, and the app risk lookups started for them.
 */
public class PackageMonitor {
    private final Context context;
    private final AppRiskNotifier notifier;
    /**
     * Null until the first read or refresh; only touched inside methods synchronized on this
     * object.
     */
    private List<String> packages;

    PackageMonitor(Context context, AppRiskNotifier notifier) {
        this.context = context;
        this.notifier = notifier;
    }

    /**
     * A copy the caller may change and sort.
     */
    public synchronized List<String> getInstalledPackages() {
        if (packages == null) {
            refresh();
        }
        // Copying under the lock keeps callers' changes and sorting away from the cache.
        return new ArrayList<>(packages);
    }

    public synchronized void refresh() {
        packages = ApkUtil.getInstalledPackages(context, false);
    }

    /**
     * Starts an app risk lookup for a package that has no cached risk; AppRiskNotifier.cancelLookup
     * stops the lookups still running.
     */
    public void checkPackage(String packageName) {
        notifier.lookup(packageName);
    }
}
