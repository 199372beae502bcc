/*
 * Event carrying the name of a deleted APK. The private constructor forces creation through of(),
 * and with no setters the name stays fixed.
 */
package com.prinevia.zips.events.model;

public class ApkDeletedEvent {
    private String apkName;

    private ApkDeletedEvent(String apkName) {
        this.apkName = apkName;
    }

    public static ApkDeletedEvent of(String apkName) {
        return new ApkDeletedEvent(apkName);
    }

    public String getApkName() {
        return apkName;
    }

    @Override
    public String toString() {
        return "ApkDeletedEvent: " + apkName;
    }
}
