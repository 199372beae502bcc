/*
 * JSON command that reports install state and details for one package, with the package name from
 * opts[0] and an optional required version from opts[1]. It looks the package up with signatures
 * and decides isInstalled from the version match. Only for an installed match does it add path,
 * versions, flags, times, installer, label and the first signing certificate. An unknown package
 * gives just isInstalled false.
 */
package com.prinevia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageInfoQuery implements com.prinevia.JsonCommand {
  public final com.prinevia.PackageFilter contextHolder;

  public PackageInfoQuery(com.prinevia.PackageFilter context) {
    contextHolder = context;
  }

  @Override
  public Object execute(JSONArray opts) throws JSONException {
    String packageName = contextHolder.optString(opts, 0);
    String version = contextHolder.optString(opts, 1);

    final JSONObject result = new JSONObject();

    try {
      PackageManager pkgmgr = contextHolder.context.getPackageManager();
      // NameNotFoundException here jumps to the catch that reports isInstalled false.
      PackageInfo packageInfo = pkgmgr.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      boolean isinstalled = true;
      // Null, empty or "any" in any case accepts every version; otherwise versionName must match
      // exactly, e.g. required "2.1" against installed "2.1.0" gives isInstalled false and no
      // other fields.
      if (version != null && version.length() > 0 && !version.equalsIgnoreCase("any")) {
        isinstalled = version.equals(packageInfo.versionName);
      }
      result.put("isInstalled", isinstalled);
      if (isinstalled) {
        result.put("packageName", packageInfo.packageName);
        result.put("apkPath", packageInfo.applicationInfo.sourceDir);
        // An empty versionName is replaced by versionCode as text, so code 42 becomes "42".
        result.put("versionName",
            TextUtils.isEmpty(packageInfo.versionName) ?
                Integer.toString(packageInfo.versionCode) :
                packageInfo.versionName);
        result.put("versionCode", packageInfo.versionCode);
        result.put("enabled", packageInfo.applicationInfo.enabled);
        result.put("isSystemApp", contextHolder.isSystemApp(packageInfo.applicationInfo));
        result.put("firstInstallTime", packageInfo.firstInstallTime);
        result.put("lastUpdateTime", packageInfo.lastUpdateTime);

        // Installer lookup failures are swallowed and installerSource is left out.
        try {
          String installer = pkgmgr.getInstallerPackageName(packageInfo.packageName);

          result.put("installerSource", installer);
        } catch (Exception err) {
          String logMsg = "\tError: " + err;
        }

        try {
          result.put("label", packageInfo.applicationInfo.loadLabel(pkgmgr));
        } catch (Exception err) {
          // Label loading failures still produce a label key, with the value Unknown.
          result.put("label", "Unknown");
        }

        JSONArray signatures = new JSONArray();
        // Only the first signature is encoded, as Base64 without line breaks; none gives an empty
        // array.
        if (packageInfo.signatures.length > 0) {
          signatures.put(Base64.encodeToString(packageInfo.signatures[0].toByteArray(), Base64.NO_WRAP));
        }
        result.put("signatures", signatures);
      }
    } catch (PackageManager.NameNotFoundException e) {
      result.put("isInstalled", false);
    }
    return result;
  }
}
