/*
 * Event carrying the package name of an uninstalled app. It is created through of() because the
 * constructor is private, and toString includes the package name for tracing.
 */
package com.prinevia.zips.events.model;

public class AppUninstalledEvent {
    private String packageName;

    private AppUninstalledEvent(String packageName) {
        this.packageName = packageName;
    }

    public static AppUninstalledEvent of(String packageName) {
        return new AppUninstalledEvent(packageName);
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return "AppUninstalledEvent: " + packageName;
    }
}
