/*
 * Holds one scan finding: the APK path as a File, a name, and a source tag.
 */
package com.prinevia.zips.services;

import java.io.File;

/**
 * One malicious app found by the manual scan: the APK file, the package (or file) name and where
 * it came from ("INSTALLED" or "DOWNLOADED").
 */
public class MaliciousApp {
    private final File file;
    private final String packageName;
    private final String source;

    public MaliciousApp(String path, String packageName, String source) {
        // The File is built once from the path; the path is not checked here.
        this.file = new File(path);
        this.packageName = packageName;
        this.source = source;
    }

    public File getFile() {
        return file;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSource() {
        return source;
    }

    public boolean fileExists() {
        // Checks the disk on every call, so the answer turns false once the APK is deleted after
        // the scan.
        return file.exists();
    }
}
