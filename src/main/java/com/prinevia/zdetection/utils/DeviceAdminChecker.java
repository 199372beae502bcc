/*
 * Scans every active device admin and matches on package name only, so any admin receiver this app
 * declares counts.
 */
package com.prinevia.zdetection.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Tells whether any device-admin receiver of this app is active.
 */
public class DeviceAdminChecker {

    public static boolean isDeviceAdmin(Context context) {
        if (context == null) {
            return false;
        }
        DevicePolicyManager devicePolicyManager =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // getActiveAdmins returns null rather than an empty list when no admin is active, hence
        // the check.
        List<ComponentName> admins = devicePolicyManager == null ? null : devicePolicyManager.getActiveAdmins();
        if (admins != null) {
            for (ComponentName admin : admins) {
                if (context.getPackageName().equals(admin.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
