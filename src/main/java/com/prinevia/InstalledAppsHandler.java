/*
 * Builds a JSON array describing installed packages. Each PackageInfo becomes an object holding
 * its name, APK path, versions, enabled and system flags, install times, installer, label and
 * first signature in Base64. System packages are skipped unless the first argument is true.
 * Regular apps come first, followed by system apps, each group in PackageManager order.
 */
package com.prinevia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstalledAppsHandler implements JsonCommand {
    public final PackageFilter installedApps;
    public InstalledAppsHandler(final PackageFilter installedApps){
        this.installedApps = installedApps;
    }

    @Override
    public Object execute(JSONArray args) throws JSONException{
        // A missing first argument means false, so system apps are excluded by default.
        boolean includeSystem = args.optBoolean(0,false);
        JSONArray result = new JSONArray();
        JSONArray apps = new JSONArray();
        final PackageManager pm = this.installedApps.context.getPackageManager();
        // GET_SIGNATURES is requested so that packageInfo.signatures is filled for the signature
        // array below.
        final List<PackageInfo> packs = pm.getInstalledPackages (PackageManager.GET_SIGNATURES);
        for (PackageInfo packageInfo : packs)
        {
            String apkPath =  null;
            String packageName =  null;
            final boolean isSystemPackage = this.installedApps.isSystemApp (packageInfo.applicationInfo);
            if(!includeSystem && isSystemPackage) {
                continue;
            }
            JSONObject packageInfoJson = new JSONObject();
            packageInfoJson.put("packageName", packageInfo.packageName);
            packageName= packageInfo.packageName;
            apkPath =  packageInfo.applicationInfo.sourceDir;
            packageInfoJson.put("apkPath", apkPath);
            // Falls back to the versionCode as text when versionName is null or empty; for
            // example, code 42 gives "42".
            packageInfoJson.put("versionName", TextUtils.isEmpty (packageInfo.versionName) ? Integer.toString (packageInfo.versionCode):packageInfo.versionName);
            packageInfoJson.put("versionCode", packageInfo.versionCode);
            packageInfoJson.put("enabled", packageInfo.applicationInfo.enabled);
            packageInfoJson.put("isSystemApp", isSystemPackage);
            packageInfoJson.put("firstInstallTime", packageInfo.firstInstallTime);
            packageInfoJson.put("lastUpdateTime", packageInfo.lastUpdateTime);
            String installer = null;
            try {
                // JSONObject.put with a null value removes the key, so a package with no recorded
                // installer has no installerSource field.
                installer = pm.getInstallerPackageName(packageInfo.packageName);
                packageInfoJson.put("installerSource", installer);
            } catch (Exception e) {
                // the installer source is optional
            }
            try {
                // loadLabel returns a CharSequence that is stored as is; any failure stores
                // "Unknown" instead.
                packageInfoJson.put("label", packageInfo.applicationInfo.loadLabel(pm));
            } catch (Exception e) {
                packageInfoJson.put("label", "Unknown");
            }

            JSONArray sigArr = new JSONArray();
            // Only the first signature is exported, even when a package has several.
            if(packageInfo.signatures.length > 0) {
                String signature = Base64.encodeToString(packageInfo.signatures[0].toByteArray(), Base64.NO_WRAP);
                sigArr.put(signature);
            }
            packageInfoJson.put("signatures", sigArr);

            // Despite its name, result holds only system entries here; apps is the array that is
            // returned.
            if (isSystemPackage) {
                result.put(packageInfoJson);
            } else {
                apps.put(packageInfoJson);
            }
        }
        // system apps are listed after the regular ones
        for(int i=0; i < result.length(); i++) {
            apps.put(result.get(i));
        }

        return apps;
    }
}
