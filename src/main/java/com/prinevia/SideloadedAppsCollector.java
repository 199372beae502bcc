/*
 * Collects the package names of installed apps judged sideloaded. args[0] is an array of trusted
 * installer package names, loaded into a set. Each installed package is checked: system apps are
 * skipped, and the installer is looked up through an API chosen by SDK level. A package is added
 * unless its installer is trusted or its first install time is at or before the cutoff. The result
 * is a JSONArray of package-name strings.
 */
package com.prinevia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class SideloadedAppsCollector implements JsonCommand {
    public final PackageFilter host;

    public SideloadedAppsCollector(PackageFilter host) {
        this.host = host;
    }

    @Override
    public Object execute(JSONArray args) throws JSONException{
        PackageFilter host = this.host;
        // Throws JSONException if the first argument is missing or is not an array. An empty array
        // trusts no installer.
        JSONArray trustedInstallers = args.getJSONArray(0);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        String ll = "\tOS Build Time: " + format.format(new Date(Build.TIME));
        HashSet<String> installers = new HashSet<>();
        for (int i = 0; i < trustedInstallers.length(); i++) {
            ll = "\t\t" + trustedInstallers.getString(i);
            installers.add(trustedInstallers.getString(i));
        }
        JSONArray appsArray = new JSONArray();
        for (PackageInfo info : host.context.getPackageManager().getInstalledPackages(0)) {
            ll = "\tInstalled Time: " + format.format(Long.valueOf(info.firstInstallTime));
            if (host.isSystemApp(info.applicationInfo)) {
                ll = "\t\tSystem App - skipping: " + info.packageName;
                continue;
            }
            String packageName = info.packageName;
            String installer = null;
            try {
                // API 29 and below use getInstallerPackageName, and later versions use
                // getInstallSourceInfo. A NameNotFoundException leaves installer null, so the
                // package is then judged only by install time.
                if (Build.VERSION.SDK_INT <= 29) {
                    installer = host.context.getPackageManager().getInstallerPackageName(packageName);
                } else {
                    installer = host.context.getPackageManager().getInstallSourceInfo(packageName).getInstallingPackageName();
                }
            } catch (PackageManager.NameNotFoundException e) {
                ll = "getInstallerPackage: " + packageName + "=" + e;
            }
            // && binds tighter than ||, so the test reads (trusted installer) OR (old install).
            // For example, installer null with firstInstallTime 1700000000000 is added, while
            // installer "x" present in the set is skipped whatever its time.
            ll = "getInstallerPackage: " + packageName + "=" + installer;
            // Apps from a trusted installer, or installed before 2009-01-01, are not counted as sideloaded
            if (installer != null && installers.contains(installer) || info.firstInstallTime <= 1230768000000L) {
                ll = "\t\tNot Sideloaded: " + info.packageName + " installer: " + installer;
            } else {
                appsArray.put(info.packageName);
                ll = "\t\tSideloaded: " + info.packageName + " installer: " + installer;
            }
        }
        return appsArray;
    }
}
