// Stand-in for the engine's malware file scan behind ZDetectionInternal.startMalwareFileScan (the build has no scan
// engine): a file is malicious when its SHA-256 is in the list of known-malicious hashes in the data file
// known-malware-sha256.txt (src/test/resources/com/prinevia/shadows). Only this method is replaced.
package com.prinevia.shadows;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.malware.MaliciousAppInfo;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.Sha256;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@DoNotInstrument
@Implements(ZDetectionInternal.class)
public class ShadowZDetectionInternal {

    static final String HASH_FILE = "known-malware-sha256.txt";

    /**
     * The known-malicious hashes (lower-case hex) with their malware names, read once from HASH_FILE.
     */
    static synchronized Map<String, String> knownMalware() {
        if (knownMalware == null) {
            Map<String, String> hashes = new HashMap<>();
            try (InputStream in = ShadowZDetectionInternal.class.getResourceAsStream(HASH_FILE)) {
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.isEmpty() || line.startsWith("#")) {
                            continue;
                        }
                        String[] parts = line.split("\\s+", 2);
                        hashes.put(parts[0].toLowerCase(), parts.length > 1 ? parts[1] : "");
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + HASH_FILE, e);
            }
            knownMalware = hashes;
        }
        return knownMalware;
    }

    private static Map<String, String> knownMalware;

    /**
     * Hashes each file in turn on a background thread: onScanStart(number of files), onMaliciousApp for a file whose
     * hash is known, onScanProgress(files done, file name) after each file, then onScanComplete. Files that can't be
     * read (no hash) are not flagged. After stopScan nothing more is reported.
     */
    @Implementation
    protected static MalwareScanController startMalwareFileScan(final Context context, final MalwareScanCallback callback,
                                                                final List<File> files, ScanType scanType,
                                                                boolean reportToCloud) {
        final AtomicBoolean stopped = new AtomicBoolean();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> known = knownMalware();
                int total = files == null ? 0 : files.size();
                if (stopped.get()) {
                    return;
                }
                callback.onScanStart(total);
                for (int i = 0; i < total; i++) {
                    if (stopped.get()) {
                        return;
                    }
                    File file = files.get(i);
                    String hash = Sha256.convertToHex(Sha256.sha256(file));
                    if (known.containsKey(hash)) {
                        callback.onMaliciousApp(toInfo(context, file, hash, known.get(hash)));
                    }
                    callback.onScanProgress(i + 1, file.getName());
                }
                if (!stopped.get()) {
                    callback.onScanComplete();
                }
            }
        }, "MalwareFileScan").start();
        return new MalwareScanController() {
            @Override
            public void stopScan() {
                stopped.set(true);
            }
        };
    }

    private static MaliciousAppInfo toInfo(Context context, File file, String hash, String malwareName) {
        MaliciousAppInfo info = new MaliciousAppInfo();
        info.appPath = file.getPath();
        info.apkHash = hash;
        info.appName = file.getName();
        info.malwareName = malwareName;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            if (packageInfo != null) {
                info.packageName = packageInfo.packageName;
            }
        } catch (RuntimeException e) {
            // not a readable APK: no package name
        }
        return info;
    }
}
