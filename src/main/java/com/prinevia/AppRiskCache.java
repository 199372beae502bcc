/*
 * Keeps one AppRiskInfo per key in three tiers. The first is a static map shared by every
 * instance, the second a bounded LruCache, and the third a serialized file named key + ".lookup"
 * in the app's files directory. The constructor resolves the risk once, checking the map, then the
 * LRU, then the file. saveRisk picks a tier from the package's state. deleteCache clears all three
 * tiers and the instance's own risk, so getRisk then returns null.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class AppRiskCache {
    /**
     * Shared across all instances and never bounded; it holds entries that were written to disk or
     * read back from it.
     */
    public static final HashMap<String, AppRiskInfo> cache = new HashMap<>();
    /**
     * Holds risks for packages that are neither installed nor flagged, with capacity 100 as passed
     * to LruCache.
     */
    public static final LruCache memoryCache = new LruCache(100);
    public final String key;
    public Context context;
    public AppRiskInfo risk;

    public AppRiskCache(Context ctx, String key) {
        this.context = ctx;
        String ll = "LookupCache: " + key;
        this.key = key;

        // The order matters: a hit in the map or the LRU skips disk I/O. Only a disk hit is
        // promoted into the map, so the next instance built for the same key never reopens the
        // file.
        if (this.cache.containsKey(key)) {
            risk = this.cache.get(key);
        } else if(memoryCache.contains(key)){
            risk = (AppRiskInfo) memoryCache.get(key);
        } else {
            risk = readInstalledCache(key);
            if(risk != null)
                cache.put(key, risk);
        }
    }

    /**
     * Reads a single serialized object from the same path that getCacheFile builds. Any failure,
     * such as a truncated file or a class that no longer matches, deletes the file so later
     * lookups stop retrying it, and the method returns null.
     */
    public final com.prinevia.AppRiskInfo readInstalledCache(String key) {
        String ll = "readInstalledCache: " + key;
        File file = getCacheFile();
        if (file.exists()) {
            ll = "\tFile exists: " + getCacheFile().getPath();
            try {
                FileInputStream fis = context.openFileInput(key + ".lookup");
                ObjectInputStream ois = new ObjectInputStream(fis);
                com.prinevia.AppRiskInfo riskInfo = (com.prinevia.AppRiskInfo) ois.readObject();
                ois.close();
                fis.close();
                return riskInfo;
            } catch (Exception ex) {
                ll = "\tException: " + ex;
                file.delete();
            }
        }
        return null;
    }

    public void saveRisk(AppRiskInfo riskInfo) {
        String ll = "save: " + key;
        // Installed packages, or packages with an active APK_SUSPECTED threat, go to disk and the
        // shared map. Anything else lives only in the bounded LRU and can be evicted.
        if (ApkUtil.isPackageInstalled(riskInfo.getPackageName()) || ThreatUtil.getActiveAppThreat(riskInfo.getPackageName(), ThreatType.APK_SUSPECTED) != null) {
            { // the file is rewritten every time, so newer risk data replaces the old
                ll = "saveInstalledCache: " + key;
                try {
                    // Mode 0 is Context.MODE_PRIVATE, which truncates any existing file. A write
                    // failure is swallowed, so the map below still gets the entry even when no
                    // file was written.
                    FileOutputStream fos = context.openFileOutput(key + ".lookup", 0);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(riskInfo);
                    oos.close();
                    fos.close();
                } catch (Exception ex) {
                    ll = "\tException: " + ex;
                }
            }
            this.cache.put(key, riskInfo);
            risk = riskInfo;
        } else {
            // The containsValue check stops the same object from being inserted twice. Only the
            // value is passed to put.
            if (!memoryCache.containsValue((com.prinevia.AppRiskInfo) riskInfo))
                memoryCache.put((com.prinevia.AppRiskInfo) riskInfo);
        }
    }

    public boolean deleteCache() {
        boolean deleted = false;
        // cache.remove always runs first, because || evaluates left to right. The method returns
        // true only when a file was actually deleted, so a key that was only in the map or the LRU
        // yields false.
        if (cache.remove(key) != null || getCacheFile().exists()) {
            File f = getCacheFile();
            deleted = f.delete();
            String ll = "delete(" + f.getPath() + "): " + deleted;
        }
        if(memoryCache.contains(key)){
            memoryCache.remove(key);
        }
        risk = null;
        return deleted;
    }

    /**
     * Builds the same path that openFileInput and openFileOutput use for key + ".lookup". For
     * example, key "abc" maps to getFilesDir() + "/abc.lookup".
     */
    public final File getCacheFile() {
        return new File(context.getFilesDir() + "/" + key + ".lookup");
    }

    /**
     * This is the value resolved in the constructor or set by saveRisk. It is null after a miss or
     * after deleteCache.
     */
    public AppRiskInfo getRisk() {
        String ll = "getRisk: " + key;
        return risk;
    }

}
