// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.application.ApplicationPolicy (the
// SDK can't be had). It records the application policies applied to it.
package com.samsung.android.knox.application;

import android.content.ComponentName;
import android.content.Intent;

import com.samsung.android.knox.AppIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationPolicy {

    /** The task of opening a URL, for setDefaultApplication. */
    public static final Intent OPEN_URL_TASK = new Intent(Intent.ACTION_VIEW);

    /** The runtime permission state that denies the permissions, for applyRuntimePermissions. */
    public static final int PERMISSION_POLICY_STATE_DENY = 2;

    private final Set<String> blockedPackages = new HashSet<>();
    private final List<String> forceStopBlackList = new ArrayList<>();
    private final List<String> batteryOptimizationWhiteList = new ArrayList<>();
    private final Set<String> disabledPackages = new HashSet<>();
    private final Map<String, ComponentName> defaultApplications = new HashMap<>();
    private final Map<String, List<String>> runtimePermissions = new HashMap<>();
    private final Set<String> uninstalledPackages = new HashSet<>();

    /**
     * Only records the package and returns true. keepData is ignored and nothing is removed,
     * unlike Knox, which uninstalls the application.
     */
    public synchronized boolean uninstallApplication(String packageName, boolean keepData) {
        uninstalledPackages.add(packageName);
        return true;
    }

    public synchronized boolean addAppPackageNameToBlackList(String packageName) {
        return blockedPackages.add(packageName);
    }

    public synchronized boolean removeAppPackageNameFromBlackList(String packageName) {
        return blockedPackages.remove(packageName);
    }

    public synchronized List<String> getPackagesFromForceStopBlackList() {
        return new ArrayList<>(forceStopBlackList);
    }

    public synchronized boolean addPackagesToForceStopBlackList(List<String> packageNames) {
        for (String packageName : packageNames) {
            if (!forceStopBlackList.contains(packageName)) {
                forceStopBlackList.add(packageName);
            }
        }
        return true;
    }

    /** Returns 0 (success). */
    public synchronized int addPackageToBatteryOptimizationWhiteList(AppIdentity appIdentity) {
        if (!batteryOptimizationWhiteList.contains(appIdentity.getPackageName())) {
            batteryOptimizationWhiteList.add(appIdentity.getPackageName());
        }
        return 0;
    }

    public synchronized List<String> getPackagesFromBatteryOptimizationWhiteList() {
        return new ArrayList<>(batteryOptimizationWhiteList);
    }

    /**
     * Only marks the package as disabled, and the app stays usable; Knox disables it on the
     * device.
     */
    public synchronized boolean setDisableApplication(String packageName) {
        disabledPackages.add(packageName);
        return true;
    }

    public synchronized boolean setEnableApplication(String packageName) {
        disabledPackages.remove(packageName);
        return true;
    }

    public synchronized boolean getApplicationStateEnabled(String packageName) {
        return !disabledPackages.contains(packageName);
    }

    public synchronized boolean setDefaultApplication(Intent task, ComponentName component) {
        defaultApplications.put(task.getAction(), component);
        return true;
    }

    /** Returns 0 (success). */
    public synchronized int applyRuntimePermissions(AppIdentity appIdentity, List<String> permissions, int state) {
        // The permissions are only stored, keyed by package and state, and are never granted or
        // denied on the device.
        runtimePermissions.put(appIdentity.getPackageName() + ":" + state, new ArrayList<>(permissions));
        return 0;
    }

    public synchronized boolean isApplicationBlackListed(String packageName) {
        return blockedPackages.contains(packageName);
    }

    public synchronized boolean wasUninstalled(String packageName) {
        return uninstalledPackages.contains(packageName);
    }

    public synchronized ComponentName getDefaultApplication(Intent task) {
        return defaultApplications.get(task.getAction());
    }

    public synchronized List<String> getAppliedRuntimePermissions(String packageName, int state) {
        return runtimePermissions.get(packageName + ":" + state);
    }
}
