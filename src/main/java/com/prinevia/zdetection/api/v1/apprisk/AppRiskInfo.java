/*
 * Read-only view of one app's risk data: identity, version, installer, install time, UID and
 * privacy and security risk levels. The two permission getters are the only members that need a
 * Context.
 */
package com.prinevia.zdetection.api.v1.apprisk;

import android.content.Context;

import java.util.List;

public interface AppRiskInfo {
    String getPackageName();

    String getAppLabel();

    AppRiskLevel getPrivacyRisk();

    AppRiskLevel getSecurityRisk();

    int getTargetSdk();

    List<String> getPermissions(Context context);

    String getInstallerPackage();

    List<String> getPrivacyPermissions(Context context);

    int getUid();

    String getVersionCode();

    String getVersionName();

    long getInstallTime();

}
