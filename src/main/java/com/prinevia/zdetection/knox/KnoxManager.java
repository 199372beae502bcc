/*
 * Wraps the Knox enterprise SDK for license handling and device policy enforcement, with all state
 * kept in static fields and in the private "knox" SharedPreferences file. A key is stored
 * encrypted through setApiKey/storeApiKey and later read back by activateLicense, so the key must
 * be stored before activation is requested. Activation itself is asynchronous: mReceiver gets the
 * license broadcast and only then writes the knox_mtd_enabled or knox_standard_enabled flags, and
 * every policy method checks those flags through isActivated before calling
 * EnterpriseDeviceManager. Data loss prevention runs in two phases:
 * updateDataLossPreventionActions records the wanted restrictions as knox_mtd_restrict_* flags,
 * and applyDataLossPreventionActions or mitigateDataLossPreventionActions later reads those flags
 * to block or unblock each interface.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.samsung.android.knox.AppIdentity;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.firewall.FirewallRule;
import com.samsung.android.knox.net.nap.NetworkAnalytics;
import com.samsung.android.knox.net.wifi.WifiAdminProfile;
import com.samsung.android.knox.restriction.RestrictionPolicy;
import com.prinevia.CertVerifier;
import com.prinevia.zcloud.common.Zcloud.event_type;
import com.prinevia.zcloud.common.Zcloud.generic_event_names;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventHeader;
import com.prinevia.zcloud.common.Zcloud.zEventKnoxMtdStateUpdate;
import com.prinevia.zcloud.common.Zcloud.zEventKnoxMtdStateUpdate.KnoxStateType;
import com.prinevia.zcloud.common.Zcloud.zGeneralEvent;
import com.prinevia.zdetection.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZBatteryManager;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud.zCommandAdvDetectionAndDataLossPrevention;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every caller in the process shares one receiver, one cached device
 * check and one stored Context.
 */
public class KnoxManager {
  public static final String DEVICEADMIN_ANDROID_PERMISSION =
      "prinevia.mock.permission.deviceadmin";
  public static final String KNOX_ANDROID_PERMISSION = "prinevia.mock.permission.knox";
  /**
   * Prefix used by info and by the ZLog.e calls in isKnoxMtdSupported and initNetworkCollection.
   */
  public static final String TAG = "ZKNOX";
  /**
   * Set by activateLicense and setApiKey before they call registerReceiver; registerReceiver does
   * nothing while this is still null.
   */
  public static Context context = null;
  /**
   * Together with isKnoxDevice, memoizes the result of the first isKnoxDevice() probe so that
   * checkClasses runs at most once.
   */
  public static boolean checkedClasses = false;
  public static boolean isKnoxDevice = false;
  // Receives Knox license, audit log and network analytics broadcasts
  public static BroadcastReceiver mReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          final String action = intent.getAction();
          String actionSummary = "Received action : " + action;
          switch (intent.getAction()) {
            case ("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS"):
              {
                Bundle bundle = intent.getExtras();
                // Missing extras fall back to -1 (or null for the status), so a broadcast without
                // them can never pass the success test below.
                final int errorCode =
                    bundle.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
                final String status =
                    bundle.getString("com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS");
                final int extraResult =
                    bundle.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
                actionSummary = "KLM Status=" + status + ", ErrorCode=" + errorCode;
                actionSummary += ", extraResult=" + extraResult;
                // - 101 : Parameter Error
                // - 102 : Unknown Error
                // - 201 : Invalid License
                // - 203 : License Terminated
                // - 204 : Invalid Package Name
                // - 205 : Date Error
                // - 301 : Internal Error
                // - 401 : Internal Server Error
                // - 501 : Network Disconnected
                // - 502 : Network Error
                // - 601 : KLM EULA rejected by user
                // - 800 : KNOX License Activated
                // - 801 : KNOX is already activated
                // - 802 : KNOX has been deactivated

                if (errorCode == 0 && status.equals("success") && extraResult == 800) {
                  // The network analytics profile is registered before the enabled flags are
                  // written, and without regard to the stored key type.
                  if (isKnoxMtdSupported()) {
                    initNetworkCollection(context);
                    // An MTD key sets the MTD flag and clears the standard one, so isMtdActivated
                    // is true afterwards and the data loss prevention methods, which check only
                    // that flag, take effect.
                    if (getKeyType(context).equals(KnoxKeyType.ADVANCED_MTD)) {
                      getPrefs(context).edit().putBoolean("knox_mtd_enabled", true).apply();
                      ZipsStatistics.setBooleanStat("STAT_KNOX_ADVANCED_MTD_ENABLED", true);
                      getPrefs(context).edit().putBoolean("knox_standard_enabled", false).apply();
                      // The license update event is submitted only while device admin is enabled;
                      // otherwise the flag change is stored without the event.
                      if (ZDetectionInternal.getDeviceAdminCallback().isDeviceAdminEnabled()) {
                        ZDeviceEvents.getInstance().submit("com.prinevia.knox.license_update");
                      }
                    } else {
                      getPrefs(context).edit().putBoolean("knox_standard_enabled", true).apply();
                    }
                    // apply() updates the in-memory preferences at once, so the flag written above
                    // is already visible when applyDataLossPreventionActions checks isMtdActivated
                    // inside this call.
                    applyActionsForActiveThreats(context);
                  } else {
                    // Without MTD support the standard flag is set even when the stored key type
                    // is ADVANCED_MTD.
                    getPrefs(context).edit().putBoolean("knox_standard_enabled", true).apply();
                  }
                  // Both calls return early unless isActivated is true, so they have to follow the
                  // flag writes above to take effect.
                  addPackageToForceStopBlackList(context, context.getPackageName());
                  addPackageToBatteryOptimizationWhiteList(context, context.getPackageName());
                } else {
                  // activation failed, so ask for the battery optimization permission if still needed
                  ZBatteryManager whitelist = new ZBatteryManager(context);
                  // On any failed or non-800 result, the battery permission is requested only if
                  // whitelisting is needed and the app is not already whitelisted.
                  if (whitelist.shouldWhitelistBattery() && !whitelist.isWhitelisted()) {
                    ZDetectionInternal.notifyPermissionsRequired(
                        "prinevia.mock.permission.battery");
                  }
                }
                // Reports deactivation (extraResult 802) on any MTD-capable device, whatever the
                // stored key type; the enabled flags are not cleared here, only in
                // deActivateLicense.
                if (isKnoxMtdSupported() && (extraResult == 802)) {
                  sendKnoxStateEvent(
                      context,
                      zEventKnoxMtdStateUpdate.KnoxStateType.DEACTIVATED,
                      "");
                }
                // Detailed state reporting happens only for an MTD key on an MTD-capable device; a
                // standard key sends no state event from this block.
                if (isKnoxMtdSupported()
                    && getKeyType(context).equals(KnoxKeyType.ADVANCED_MTD)) {
                  // With errorCode 0, only 800 and 801 produce ACTIVATED; 802 with errorCode 0
                  // sends nothing here because it was already reported above.
                  if (errorCode == 0) {
                    if (extraResult == 800 || extraResult == 801) {
                      sendKnoxStateEvent(
                          context,
                          zEventKnoxMtdStateUpdate.KnoxStateType.ACTIVATED,
                          "");
                    }
                  } else {
                    // Maps the numeric error to a description while keeping state ERROR. For
                    // example, errorCode 501 is sent as ERROR with "Network Disconnected". Only
                    // 601 changes the state, to EULA_REJECTED, and 102 or any code not listed
                    // falls to "Unknown Error".
                    String errorDescription;
                    zEventKnoxMtdStateUpdate.KnoxStateType state =
                        zEventKnoxMtdStateUpdate.KnoxStateType.ERROR;
                    switch (errorCode) {
                      case (101):
                        errorDescription = "Parameter Error";
                        break;
                      case (201):
                        errorDescription = "Invalid License";
                        break;
                      case (203):
                        errorDescription = "License Terminated";
                        break;
                      case (204):
                        errorDescription = "Invalid Package Name";
                        break;
                      case (205):
                        errorDescription = "Date Error";
                        break;
                      case (301):
                        errorDescription = "Internal Error";
                        break;
                      case (401):
                        errorDescription = "Internal Server Error";
                        break;
                      case (501):
                        errorDescription = "Network Disconnected";
                        break;
                      case (502):
                        errorDescription = "Network Error";
                        break;
                      case (601):
                        errorDescription = "User disagrees with KNOX license EULA";
                        state = zEventKnoxMtdStateUpdate.KnoxStateType.EULA_REJECTED;
                        break;
                      case (102):
                      default:
                        errorDescription = "Unknown Error";
                        break;
                    }
                    sendKnoxStateEvent(context, state, errorDescription);
                  }
                }
              }
              break;
            case ("com.samsung.android.knox.intent.action.NPA_STATUS"):
              {
                Bundle bundle = intent.getExtras();
                // Defaults to 1 when the extra is missing, so only an explicit 0 starts
                // collection.
                final int registrationStatus =
                    bundle.getInt(
                        "com.samsung.android.knox.intent.extra.REGISTRATION_STATUS",
                        1);
                if (registrationStatus == 0) {
                  NetworkAnalytics network =
                      EnterpriseKnoxManager.getInstance(context).getNetworkAnalytics();
                  try {
                    // Record type 1 is passed as-is in the start parameters; the meaning of the
                    // value is defined by the Knox network analytics API.
                    Bundle flow_params = new Bundle();
                    flow_params.putInt("record_type", 1);
                    // The profile name must match the one used by initNetworkCollection and by the
                    // unregister call below, or start and unregister act on a different profile.
                    int ret_val = network.start("Z_NETWORK_COLLECTION", flow_params);
                    String startMessage = "NPA start return value: " + ret_val;
                    // For this return value the existing profile is unregistered and then
                    // registered again through initNetworkCollection; start is not called again in
                    // this branch.
                    if (ret_val == -19) {
                      // drop the stale profile and register it again
                      network.unregisterNetworkMonitorProfile("Z_NETWORK_COLLECTION");
                      initNetworkCollection(context);
                    }
                  } catch (SecurityException e) {
                    String errorMessage = "SecurityException: " + e;
                  }
                }
              }
              break;
            case ("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT"):
              {
                Bundle bundle = intent.getExtras();
                final int errorCode = bundle.getInt("com.samsung.android.knox.intent.extra.AUDIT_RESULT", -1);
                String message = "Received dump status " + action + " " + bundle.getString("com.samsung.android.knox.intent.extra.AUDIT_RESULT")
                + " : " + errorCode;

                  // copy the audit dump to app-private storage and remove the original copy
                  InputStream in = null;
                  OutputStream out = null;
                  // getFileStreamPath resolves the name inside the app's files directory, so the
                  // source and the destination both sit under getFilesDir().
                  File fromFile = context.getFileStreamPath("dump.gz");
                  File toFile = new File(context.getFilesDir(), "dump_audit.gz");
                  String fromFilename = fromFile.getAbsolutePath();
                  String toFilename = toFile.getAbsolutePath();
                  try {
                    in = new FileInputStream(fromFilename);
                    // Opening without append truncates any earlier dump_audit.gz, so each result
                    // broadcast replaces the previous copy.
                    out = new FileOutputStream(toFilename);

                    byte[] buffer = new byte[1024];
                    int length;
                    // Copies in 1024-byte chunks until read returns -1; writing only the first
                    // length bytes keeps a short final chunk from carrying stale buffer bytes.
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.flush();

                    // The source is deleted only after the whole copy has been written and
                    // flushed; any exception during the copy jumps to the catch blocks, so dump.gz
                    // survives a failed copy.
                    File file = new File(fromFilename);
                    file.delete();
                  } catch (FileNotFoundException e5) {
                      String errorMessage = e5.getMessage();
                  } catch (IOException e6) {
                      String errorMessage = e6.getMessage();
                  } finally {
                      // Each stream is closed in its own try, so a failure closing the output
                      // still lets the input be closed.
                      if (out != null) {
                        try {
                          out.close();
                        } catch (IOException e) {
                        }
                      }
                      if (in != null) {
                        try {
                          in.close();
                        } catch (IOException e) {
                        }
                      }
                  }
                }
              break;
          }
        }
      };

  /** Activates the knox license. */
  public static void activateLicense(Context c) {

    // Stored before registerReceiver because registerReceiver returns without registering while
    // context is null.
    context = c;

    // Registering before activation ensures the KNOX_LICENSE_STATUS broadcast that reports this
    // activation has a receiver.
    registerReceiver();

    try {

      // Null when no key was stored or decryption failed; the null case is turned into an
      // exception below so that it reaches the same failure handling as an SDK error.
      final String apikey = getApiKey(c);
      String logmessage;
      if (getKeyType(context).equals(KnoxKeyType.STANDARD)) {
        logmessage = "activating KNOX with STANDARD key: " + apikey;
      } else if (getKeyType(context).equals(KnoxKeyType.ADVANCED_MTD)) {
        logmessage = "activating KNOX with MTD key: " + apikey;
      }

      if (apikey != null) {
        // The request is asynchronous: this call sets no enabled flag, and the outcome arrives
        // later in mReceiver.
        KnoxEnterpriseLicenseManager.getInstance(c).activateLicense(apikey);
      } else {
        throw new NullPointerException("No license");
      }

      // For an MTD key, the license update event is submitted as soon as the request is made,
      // before the broadcast has reported success or failure.
      if (getKeyType(context).equals(KnoxKeyType.ADVANCED_MTD)) {
        ZDeviceEvents.getInstance().submit("com.prinevia.knox.license_update");
      }
    } catch (Throwable e) {
      String errorMessage = "error activating KNOX license with apikey : " + e.toString();
      ZBatteryManager whitelist = new ZBatteryManager(context);
      if (whitelist.shouldWhitelistBattery()) {
        ZDetectionInternal.notifyPermissionsRequired("prinevia.mock.permission.battery");
      }
    }
  }

  /** Deactivates the knox license. */
  public static void deActivateLicense(Context c) {
    try {
      final String apikey = getApiKey(c);
      String logmessage;
      if (getKeyType(c).equals(KnoxKeyType.STANDARD)) {
        logmessage = "deactivating KNOX with STANDARD key: " + apikey;
      } else if (getKeyType(c).equals(KnoxKeyType.ADVANCED_MTD)) {
        logmessage = "deactivating KNOX with MTD key: " + apikey;
      }
      if (apikey != null) {
        // Deactivation is requested only when a key can be decrypted; the MTD statistic is cleared
        // only in that case.
        KnoxEnterpriseLicenseManager.getInstance(c).deActivateLicense(apikey);
        ZipsStatistics.setBooleanStat("STAT_KNOX_ADVANCED_MTD_ENABLED", false);
      }
      // The flags and the license type are cleared at once, even when no key was found, so every
      // policy method becomes a no-op right away. With license_type gone, getKeyType falls back to
      // STANDARD; the encrypted "key" entry itself is kept.
      getPrefs(c).edit().putBoolean("knox_mtd_enabled", false).apply();
      getPrefs(c).edit().putBoolean("knox_standard_enabled", false).apply();
      getPrefs(c).edit().remove("license_type").apply();
      ZDeviceEvents.getInstance().submit("com.prinevia.knox.license_update");

    } catch (Throwable e) {
      String errorMessage = "error deactivating KNOX license with apikey : " + e.toString();
    }
  }

  /**
   * Uninstalls the application from the device
   *
   * @param c
   * @param packageName
   * @param shouldBackup
   */
  public static void uninstallApplication(Context c, String packageName, boolean shouldBackup) {
    String message = "uninstallApplication: " + packageName;

    // Like every policy method below, this does nothing unless one of the enabled flags is set;
    // SDK failures are caught, so callers get no error back.
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        final ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();

        // The backup flag is passed straight to the Knox uninstall call; the boolean result is
        // only logged.
        final boolean result = appPolicy.uninstallApplication(packageName, shouldBackup);
        if (result) {
          ZLog.i("Knox uninstallApplication success");
        } else {
          ZLog.i("Knox uninstallApplication fail");
        }

      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }
  }

  public static void allowApp(Context c, String packageName) {
    String message = "allowApp: " + packageName;

    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Reverses blockApp by removing the package name from the Knox application blacklist.
        mEDM.getApplicationPolicy().removeAppPackageNameFromBlackList(packageName);
      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }
  }

  public static void blockApp(Context c, String packageName) {
    String message = "blockApp: " + packageName;

    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Adds the package name to the Knox application blacklist; allowApp undoes it.
        mEDM.getApplicationPolicy().addAppPackageNameToBlackList(packageName);
      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }
  }

  /**
   * Adds the package to the force stop blacklist, so it can't be force-stopped.
   *
   * @param c the context
   * @param packageName the package to prevent from force-stopping
   */
  public static void addPackageToForceStopBlackList(Context c, String packageName) {
    String message = "addPackageToForceStopBlackList: " + packageName;

    if (isActivated(c)) {
      EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

      try {
        // Reads the current list first so that an already listed package is not added again.
        List<String> packageNames =
            mEDM.getApplicationPolicy().getPackagesFromForceStopBlackList();
        if (!packageNames.contains(packageName)) {
          // A new single-element list is built instead of appending to the returned one, so only
          // this package is passed to the add call.
          packageNames = new ArrayList<>();
          packageNames.add(packageName);
          mEDM.getApplicationPolicy().addPackagesToForceStopBlackList(packageNames);
        }
      } catch (Exception e) {
        message = "Exception: " + e;
      }
    }
  }

  /**
   * Adds the package to the battery optimization whitelist.
   *
   * @param c the context
   * @param packageName the package to whitelist
   */
  public static boolean addPackageToBatteryOptimizationWhiteList(Context c, String packageName) {
    String message = "addPackageToBatteryOptimizationWhiteList: " + packageName;

    if (isActivated(c)) {
      try {
        final EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        final ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
        // The identity carries no signature, so the whitelist entry is keyed by package name only.
        final AppIdentity appIdentity = new AppIdentity(packageName, null);

        final int result = appPolicy.addPackageToBatteryOptimizationWhiteList(appIdentity);
        String resultMessage = "\tResult: " + result;

        // True only when the SDK returns 0; any other code, an exception or a non-activated state
        // gives false. The receiver calls this and ignores the result.
        return result == 0;

      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }

    return false;
  }

  public static boolean removePackageFromBatteryOptimizationWhiteList(
      Context c, String packageName) {
    String message = "removePackageFromBatteryOptimizationWhiteList: " + packageName;

    if (isActivated(c)) {
      try {
        final EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        final AppIdentity appIdentity =
            new AppIdentity(packageName, ApkUtil.getSignature(c, packageName));

      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }

    return false;
  }

  public static boolean isBatteryOptimizationWhiteListed(Context c, String packageName) {
    String message = "isInOptimizationWhiteList: " + packageName;

    if (isActivated(c)) {
      try {
        final EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        final ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
        final List<String> whitelist = appPolicy.getPackagesFromBatteryOptimizationWhiteList();

        // False is also returned when not activated or when the lookup throws, so false does not
        // prove the package is missing from the whitelist.
        return whitelist.contains(packageName);

      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }

    return false;
  }

  public static void disableApplication(Context c, String packageName) {
    String message = "disableApplication: " + packageName;

    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Threats are marked only after the disable call succeeds; if it throws, the catch skips
        // the whole loop.
        mEDM.getApplicationPolicy().setDisableApplication(packageName);
        // Only these three threat types are considered for mitigation after a disable.
        final List<ThreatType> threatTypes = new ArrayList<>();
        threatTypes.add(ThreatType.APK_SUSPECTED);
        threatTypes.add(ThreatType.OUT_OF_COMPLIANCE_APP);
        threatTypes.add(ThreatType.SIDELOADED_APP);
        final List<Threat> activeThreats = ThreatUtil.getActiveThreats(threatTypes);
        for (Threat threat : activeThreats) {
          // Threats whose malware path lies in the download directory are left active even when
          // the package matches.
          if (threat.getPackageName().equals(packageName)
              && !ApkUtil.isInDownloadDirectory(threat.getMalwarePath())) {
            threat.setAppMitigated(c, Threat.AppMitigationReason.UNINSTALLED);
          }
        }

      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }
  }

  public static void enableApp(Context c, String packageName) {
    String message = "enableApp: " + packageName;

    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Only re-enables the package; threats marked as mitigated by disableApplication stay
        // marked.
        mEDM.getApplicationPolicy().setEnableApplication(packageName);
      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }
  }

  public static void blockSMS(Context c) {
    if (isActivated(c)) {
      try {
        final EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // The four calls share one try block, so a failure on one skips the remaining ones without
        // any report.
        mEDM.getPhoneRestrictionPolicy().allowIncomingSms(false);
        mEDM.getPhoneRestrictionPolicy().allowIncomingMms(false);
        mEDM.getPhoneRestrictionPolicy().allowOutgoingSms(false);
        mEDM.getPhoneRestrictionPolicy().allowOutgoingMms(false);
      } catch (Exception e) {
      }
    }
  }

  public static void unblockSMS(Context c) {
    if (isActivated(c)) {
      try {
        final EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Mirrors blockSMS with true for each direction; an exception part way leaves the later
        // settings unchanged.
        mEDM.getPhoneRestrictionPolicy().allowIncomingSms(true);
        mEDM.getPhoneRestrictionPolicy().allowIncomingMms(true);
        mEDM.getPhoneRestrictionPolicy().allowOutgoingSms(true);
        mEDM.getPhoneRestrictionPolicy().allowOutgoingMms(true);
      } catch (Exception e) {
      }
    }
  }

  public static void blockPhonecalls(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Emergency-call-only mode is the phone call block; unblockPhonecalls turns it off.
        mEDM.getPhoneRestrictionPolicy().setEmergencyCallOnly(true);
      } catch (Exception e) {
      }
    }
  }

  public static void unblockPhonecalls(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        mEDM.getPhoneRestrictionPolicy().setEmergencyCallOnly(false);
      } catch (Exception e) {
      }
    }
  }

  public static void forceDataEncrypted(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // External storage is requested first; if that call throws, internal encryption is not
        // requested.
        mEDM.getDeviceSecurityPolicy().setExternalStorageEncryption(true);
        mEDM.getDeviceSecurityPolicy().setInternalStorageEncryption(true);
      } catch (Exception e) {
      }
    }
  }

  public static void allowDataUnencrypted(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
      } catch (Exception e) {
      }
    }
  }

  public static void blockVpns(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Applies a device-wide VPN restriction through the restriction policy; allowVpns reverses
        // it.
        mEDM.getRestrictionPolicy().allowVpn(false);
      } catch (Exception e) {
      }
    }
  }

  public static void allowVpns(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        mEDM.getRestrictionPolicy().allowVpn(true);
      } catch (Exception e) {
      }
    }
  }

  public static void firewallIP(Context c, String ip_address) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        Firewall firewall = mEDM.getFirewall();
        // Builds an IPv4 DENY rule for the single given address.
        FirewallRule firewallRule =
            new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
        firewallRule.setIpAddress(ip_address);
        firewall.addRules(new FirewallRule[] {firewallRule});
        // The firewall is enabled after the rule is added, so the rule is enforced even if the
        // firewall was off before.
        firewall.enableFirewall(true);
      } catch (Exception e) {
      }
    }
  }

  public static void unfirewallIP(Context c, String ip_address) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        Firewall firewall = mEDM.getFirewall();
        // The rule is built with the same type, address type and address as in firewallIP, so the
        // removal targets that rule; the firewall stays enabled.
        FirewallRule firewallRule =
            new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
        firewallRule.setIpAddress(ip_address);
        firewall.removeRules(new FirewallRule[] {firewallRule});
      } catch (Exception e) {
      }
    }
  }

  public static void blockWifiSSID(Context c, String ssid) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Adds the SSID to the Knox Wi-Fi policy's blocked network list; unblockWifiSSID removes
        // it.
        mEDM.getWifiPolicy().addBlockedNetwork(ssid);
      } catch (Exception e) {
      }
    }
  }

  public static void unblockWifiSSID(Context c, String ssid) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        mEDM.getWifiPolicy().removeBlockedNetwork(ssid);
      } catch (Exception e) {
      }
    }
  }

  public static void blockAllNetworkWithFirewall(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        Firewall firewall = mEDM.getFirewall();
        // Unlike firewallIP and denyPackageTraffic, this DENY rule has neither an address nor an
        // application set.
        firewall.addRules(
            new FirewallRule[] {
              new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4)
            });
        firewall.enableFirewall(true);
      } catch (Exception e) {
      }
    }
  }

  public static void unblockAllNetworkWithFirewall(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        Firewall firewall = mEDM.getFirewall();
        // Removes a DENY rule built the same way as in blockAllNetworkWithFirewall; the firewall
        // itself is not disabled.
        firewall.removeRules(
            new FirewallRule[] {
              new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4)
            });
      } catch (Exception e) {
      }
    }
  }

  public static void denyPackageTraffic(Context c, String packageName) {
    String message = "denyPackageTraffic: " + packageName;

    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        Firewall firewall = mEDM.getFirewall();
        // An IPv4 DENY rule scoped to the application by package name only, with a null signature.
        FirewallRule firewallRule =
            new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
        firewallRule.setApplication(new AppIdentity(packageName, null));
        firewall.addRules(new FirewallRule[] {firewallRule});
        firewall.enableFirewall(true);
      } catch (Exception e) {
        message = "\tException: " + e;
      }
    }
  }

  public static void allowPackageTraffic(Context c, String packageName) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        Firewall firewall = mEDM.getFirewall();
        // Built the same way as in denyPackageTraffic so that removeRules targets that per-app
        // rule.
        FirewallRule firewallRule =
            new FirewallRule(FirewallRule.RuleType.DENY, Firewall.AddressType.IPV4);
        firewallRule.setApplication(new AppIdentity(packageName, null));
        firewall.removeRules(new FirewallRule[] {firewallRule});
      } catch (Exception e) {
      }
    }
  }

  public static boolean getApplicationStateEnabled(Context c, String packageName) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        ApplicationPolicy appPolicy = mEDM.getApplicationPolicy();
        return appPolicy.getApplicationStateEnabled(packageName);
      } catch (Exception e) {
      }
    }
    // Reports enabled when not activated or when the query throws, so callers treat an unknown
    // state as enabled.
    return true;
  }

  public static void forceMinimumWifiSecurity(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        // Sets the minimum Wi-Fi security level to 3; allowMinimumWifiSecurity sets it to 0.
        mEDM.getWifiPolicy().setMinimumRequiredSecurity(3);
      } catch (Exception e) {
      }
    }
  }

  public static void allowMinimumWifiSecurity(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        mEDM.getWifiPolicy().setMinimumRequiredSecurity(0);
      } catch (Exception e) {
      }
    }
  }

  public static void enforceSiteInsight(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        // Makes the named activity in this context's package the default handler for the open-URL
        // task, so URL opens are routed through it.
        mEDM.getApplicationPolicy()
            .setDefaultApplication(
                ApplicationPolicy.OPEN_URL_TASK,
                new ComponentName(
                    c, "com.prinevia.zips.insight.SIDefaultCheckActivity"));
      } catch (Exception e) {
      }
    }
  }

  public static void setWifiProfile(Context c, String ssid) {
    String message = "setWifiProfile: " + ssid;
    if (isActivated(c)) {
      // The manager is obtained outside the try, and only SecurityException is caught, so other
      // exceptions reach the caller.
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        WifiAdminProfile profile = new WifiAdminProfile();
        profile.ssid = ssid;
        profile.security = "PSK";
        // The passphrase is a fresh random 16-character alphanumeric string on each call, and this
        // class never stores or returns it.
        profile.psk = CertVerifier.randomAlphanumeric(16);
        edm.getWifiPolicy().setWifiProfile(profile);
      } catch (SecurityException e) {
        String smessage = "SecurityException: " + e;
      }
    }
  }

  public static void blockBeamInterface(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      // The policy object is fetched outside the try; only SecurityException is caught, so any
      // other exception from here propagates to the caller. In applyDataLossPreventionActions that
      // would skip every later step.
      RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
      try {
        restrictionPolicy.allowSBeam(false);
      } catch (SecurityException e) {
        String smessage = "blockBeamInterface SecurityException: " + e;
      }
    }
  }

  public static void unblockBeamInterface(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
      try {
        restrictionPolicy.allowSBeam(true);
      } catch (SecurityException e) {
        String smessage = "unblockBeamInterface SecurityException: " + e;
      }
    }
  }

  public static void blockScreenCapture(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        // Screen capture is turned off through the restriction policy; unblockScreenCapture turns
        // it back on.
        edm.getRestrictionPolicy().setScreenCapture(false);
      } catch (SecurityException e) {
        String smessage = "blockScreenCapture SecurityException: " + e;
      }
    }
  }

  public static void unblockScreenCapture(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        edm.getRestrictionPolicy().setScreenCapture(true);
      } catch (SecurityException e) {
        String smessage = "unblockScreenCapture SecurityException: " + e;
      }
    }
  }

  public static void blockBluetoothSharing(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        // Blocks only Bluetooth data transfer; blockAllBluetooth is the separate method that
        // disallows Bluetooth entirely.
        edm.getBluetoothPolicy().setAllowBluetoothDataTransfer(false);
      } catch (SecurityException e) {
        String smessage = "blockBluetoothSharing SecurityException: " + e;
      }
    }
  }

  public static void unblockBluetoothSharing(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        edm.getBluetoothPolicy().setAllowBluetoothDataTransfer(true);
      } catch (SecurityException e) {
        String smessage = "unblockBluetoothSharing SecurityException: " + e;
      }
    }
  }

  public static void blockSdCardTransfer(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        // The SD card is disabled first and writes are disallowed second; if the first call throws
        // SecurityException the second is skipped.
        edm.getRestrictionPolicy().setSdCardState(false);
        edm.getRestrictionPolicy().allowSDCardWrite(false);
      } catch (SecurityException e) {
        String smessage = "blockSdCardTransfer SecurityException: " + e;
      }
    }
  }

  public static void unblockSdCardTransfer(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        edm.getRestrictionPolicy().setSdCardState(true);
        edm.getRestrictionPolicy().allowSDCardWrite(true);
      } catch (SecurityException e) {
        String smessage = "unblockSdCardTransfer SecurityException: " + e;
      }
    }
  }

  public static void blockClipboard(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        edm.getRestrictionPolicy().setClipboardEnabled(false);
      } catch (SecurityException e) {
        String smessage = "blockClipboard SecurityException: " + e;
      }
    }
  }

  public static void unblockClipboard(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        edm.getRestrictionPolicy().setClipboardEnabled(true);
      } catch (SecurityException e) {
        String smessage = "unblockClipboard SecurityException: " + e;
      }
    }
  }

  public static void blockNfcInterface(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        // NFC is switched off first and then the user is prevented from changing its state.
        edm.getNfcPolicy().startNFC(false);
        edm.getNfcPolicy().allowNFCStateChange(false);
      } catch (SecurityException e) {
        String smessage = "blockNfcInterface SecurityException: " + e;
      }
    }
  }

  public static void unblockNfcInterface(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      try {
        // Only lifts the state-change lock; NFC is not switched back on.
        edm.getNfcPolicy().allowNFCStateChange(true);
      } catch (SecurityException e) {
        String smessage = "unblockNfcInterface SecurityException: " + e;
      }
    }
  }

  public static void blockWifiInterface(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
      try {
        // Wi-Fi is turned off through WifiManager before the Knox restriction is set, so the radio
        // is off as well as locked.
        WifiManager wifiManager =
            (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        restrictionPolicy.allowWiFi(false);
      } catch (SecurityException e) {
        String smessage = "blockWifiInterface SecurityException: " + e;
      }
    }
  }

  public static void unblockWifiInterface(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      RestrictionPolicy restrictionPolicy = edm.getRestrictionPolicy();
      try {
        // Only lifts the restriction; Wi-Fi is not turned back on.
        restrictionPolicy.allowWiFi(true);
      } catch (SecurityException e) {
        String smessage = "unblockWifiInterface SecurityException: " + e;
      }
    }
  }

  public static void blockAllBluetooth(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        // Restriction-policy Bluetooth block, distinct from the transfer-only block in
        // blockBluetoothSharing.
        mEDM.getRestrictionPolicy().allowBluetooth(false);
      } catch (Exception e) {
      }
    }
  }

  public static void unblockAllBluetooth(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        mEDM.getRestrictionPolicy().allowBluetooth(true);
      } catch (Exception e) {
      }
    }
  }

  public static void blockCellularData(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        // Turns off cellular data through the restriction policy; unblockCellularData turns it
        // back on.
        mEDM.getRestrictionPolicy().setCellularData(false);
      } catch (Exception e) {
      }
    }
  }

  public static void unblockCellularData(Context c) {
    if (isActivated(c)) {
      try {
        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);
        mEDM.getRestrictionPolicy().setCellularData(true);
      } catch (Exception e) {
      }
    }
  }

  public static void wipeDevice(Context c) {
    if (isActivated(c)) {
      EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(c);
      DeviceSecurityPolicy devicePolicy = edm.getDeviceSecurityPolicy();
      try {
        // Passes the wipe flag value 3 to the device security policy; the wipe cannot be undone,
        // and applyDataLossPreventionActions calls this when knox_mtd_wipe_device is set.
        devicePolicy.wipeDevice(3);
      } catch (SecurityException e) {
        String smessage = "SecurityException: " + e;
      }
    }
  }

  public static void removeRuntimePermissions(Context c, String packageName) {
    if (isActivated(c)) {
      try {
        // Reads every permission the package declares. For a package that declares none the array
        // is null, Arrays.asList then throws, and the catch below swallows it, so nothing is
        // changed.
        final String[] requestedPermissions =
            c.getPackageManager()
                .getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
                .requestedPermissions;

        AppIdentity identity = new AppIdentity(packageName, null);

        EnterpriseDeviceManager mEDM = EnterpriseDeviceManager.getInstance(c);

        // Applies the DENY state to every requested permission in a single call; the returned code
        // is not checked.
        int response =
            mEDM.getApplicationPolicy()
                .applyRuntimePermissions(
                    identity,
                    Arrays.asList(requestedPermissions),
                    ApplicationPolicy.PERMISSION_POLICY_STATE_DENY);
      } catch (Exception e) {
        String message = "\tException: " + e;
      }
    }
  }

  public static String getApiKey(Context c) {
    String apikey;
    // The key is stored encrypted under "key"; a missing entry and a decryption failure both give
    // null, so callers cannot tell the two apart.
    String key = getPrefs(c).getString("key", null);
    if (key != null) {
      try {
        apikey = ZDetectionInternal.getThreatResponseManager().decrypt(key);
        String message = "Loaded Knox Key: " + apikey;
        return apikey;
      } catch (Exception e) {
        String errMessage = e.toString();
      }
    }

    return null;
  }

  public static KnoxKeyType getKeyType(Context c) {
    // Maps the stored string "standard" or "mtd" to its type; a missing entry or any other value
    // yields STANDARD, which is also the result after deActivateLicense removes the entry.
    String key = getPrefs(c).getString("license_type", null);
    if (key != null) {
      try {
        if (key.equals("standard")) {
          return KnoxKeyType.STANDARD;
        } else if (key.equals("mtd")) {
          return KnoxKeyType.ADVANCED_MTD;
        }
      } catch (Exception e) {
        String message = e.toString();
      }
    }

    return KnoxKeyType.STANDARD;
  }

  public static void setApiKey(Context c, String apikey, KnoxKeyType type) {

    // Stored before registerReceiver for the same reason as in activateLicense; this method only
    // stores the key and does not request activation.
    context = c;

    registerReceiver();

    // Null or empty keys are dropped without storing anything.
    if (apikey != null && !apikey.isEmpty()) {

      if (type.equals(KnoxKeyType.STANDARD)) {
        // A STANDARD key never replaces a stored MTD key. An MTD key always overwrites, so once an
        // MTD key is stored the type stays MTD until deActivateLicense removes it.
        if (getKeyType(context).equals(KnoxKeyType.ADVANCED_MTD)) {
          // ignore. we already have an MTD key, so don't
          // store this STANDARD key
          return;
        }
        String message = "Received new STANDARD key: " + apikey;
      } else if (type.equals(KnoxKeyType.ADVANCED_MTD)) {
        String message = "Received new ADVANCED_MTD key: " + apikey;
      } else {
        return;
      }
    } else {
      // ignore invalid license keys
      return;
    }

    storeApiKey(c, apikey, type);
  }

  public static void registerReceiver() {
    // The filter is rebuilt on every call but is used only on the first successful registration.
    IntentFilter actions = new IntentFilter();
    actions.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
    actions.addAction("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT");
    actions.addAction("com.samsung.android.knox.intent.action.LOG_EXCEPTION");
    actions.addAction("com.samsung.android.knox.intent.action.AUDIT_CRITICAL_SIZE");
    actions.addAction("com.samsung.android.knox.intent.action.AUDIT_MAXIMUM_SIZE");
    actions.addAction("com.samsung.android.knox.intent.action.AUDIT_FULL_SIZE");
    actions.addAction("com.samsung.android.knox.intent.action.NPA_STATUS");

    // Registration happens at most once per process, and on the application context so the
    // receiver is not tied to a shorter-lived component; nothing in this class unregisters it.
    if (context != null && !receiverRegistered) {
      context.getApplicationContext().registerReceiver(mReceiver, actions);
      receiverRegistered = true;
    }
  }

  /**
   * Set once the receiver is registered; it keeps later calls from setActivity or activateLicense
   * from registering mReceiver a second time.
   */
  private static boolean receiverRegistered = false;

  public static void storeApiKey(Context c, String apikey, KnoxKeyType type) {
    if (apikey != null) {
      String message = "Saving Knox Key: " + apikey;
      try {
        // If encryption throws, neither the key nor the type is written. The key and the type are
        // saved in separate edits, so a type that is neither known value leaves an earlier
        // license_type in place next to the new key.
        String key = ZDetectionInternal.getThreatResponseManager().encrypt(apikey);
        getPrefs(c).edit().putString("key", key).apply();
        if (type.equals(KnoxKeyType.STANDARD)) {
          getPrefs(c).edit().putString("license_type", "standard").apply();
        } else if (type.equals(KnoxKeyType.ADVANCED_MTD)) {
          getPrefs(c).edit().putString("license_type", "mtd").apply();
        }
      } catch (Exception e) {
        String errMessage = e.toString();
      }
    }
  }

  public static boolean isActivated(Context c) {
    // True when either enabled flag is set. The receiver sets the flags and deActivateLicense
    // clears them, so this reflects the last license broadcast rather than a live SDK query.
    return isMtdActivated(c) || isStandardActivated(c);
  }

  public static boolean isMtdActivated(Context c) {
    return getPrefs(c).getBoolean("knox_mtd_enabled", false);
  }

  public static boolean isStandardActivated(Context c) {
    return getPrefs(c).getBoolean("knox_standard_enabled", false);
  }

  public static SharedPreferences getPrefs(Context c) {
    // All keys of this class (encrypted key, license type, enabled flags and restriction flags)
    // live in this one private file.
    return c.getSharedPreferences("knox", Context.MODE_PRIVATE);
  }

  public static boolean isKnoxDevice() {
    // The first call probes the SDK; a Throwable such as a missing class marks the device as
    // non-Knox, and later calls return the cached answer.
    if (!checkedClasses) {
      checkedClasses = true;
      try {
        checkClasses();
        isKnoxDevice = true;
        return true;
      } catch (Throwable e) {
        isKnoxDevice = false;
        return false;
      }
    }
    return isKnoxDevice;
  }

  public static void checkClasses() {

    // Called only for its side effect: the call throws when the Knox SDK classes are absent, which
    // isKnoxDevice relies on.
    EnterpriseDeviceManager.getAPILevel();
  }

  public static void info(String message, Object... objects) {
    // Prefixes the message with TAG and passes the format arguments through to ZLog.i.
    ZLog.i(TAG + ": " + message, objects);
  }

  public static void applyActionsForActiveThreats(Context c) {
    // Scans all active threats, but data loss prevention is device-wide, so the loop stops at the
    // first threat whose responses include KNOX_DATA_LOSS_PREVENTION and applies the actions only
    // once.
    final List<Threat> activeThreats = ThreatUtil.getAllActiveThreats();
    for (Threat threat : activeThreats) {
      final List<ThreatResponse> responses = threat.getResponseList();
      String message = "looking up active threat : " + threat.getThreatType();
      for (ThreatResponse response : responses) {
        String responseMessage = "  - response : " + response;
      }
      if (responses.contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
        applyDataLossPreventionActions(c);
        break;
      }
    }
  }

  public static boolean isKnoxMtdSupported() {
    boolean isKnoxMtdAvail = false;
    try {
      // The SDK API level must be at least 29; missing-method, missing-class and other exceptions
      // are logged and leave the result false.
      isKnoxMtdAvail = (EnterpriseDeviceManager.getAPILevel() >= 29);
    } catch (NoSuchMethodError | NoClassDefFoundError e) {
      ZLog.e(TAG, "getInstance: exception occurred=" + e.getMessage());
    } catch (Exception e) {
      ZLog.e(TAG, "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
    }
    return isKnoxMtdAvail;
  }

  /** Applies data loss prevention actions for mtd */
  public static void applyDataLossPreventionActions(Context c) {
    // Runs only for an MTD activation; each step depends on a flag written by
    // updateDataLossPreventionActions. For example, with only the wifi and clipboard flags true,
    // just blockWifiInterface and blockClipboard run.
    if (isMtdActivated(c)) {
      if (getPrefs(c).getBoolean("knox_mtd_restrict_wifi", false)) {
        blockWifiInterface(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_nfc", false)) {
        blockNfcInterface(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_bluetooth", false)) {
        blockAllBluetooth(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_cellular", false)) {
        blockCellularData(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_beam", false)) {
        blockBeamInterface(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_bluetooth_sharing", false)) {
        blockBluetoothSharing(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_clipboard", false)) {
        blockClipboard(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_sdcard", false)) {
        blockSdCardTransfer(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_screen_capture", false)) {
        blockScreenCapture(c);
      }
      // The wipe is checked last, after every interface restriction has been applied.
      if (getPrefs(c).getBoolean("knox_mtd_wipe_device", false)) {
        wipeDevice(c);
      }
    }
  }

  public static void mitigateDataLossPreventionActions(Context c) {
    // Reverses each restriction whose flag is still set. The flags are left unchanged, so a later
    // applyDataLossPreventionActions applies the same set again, and the wipe has no reverse step.
    if (isMtdActivated(c)) {
      if (getPrefs(c).getBoolean("knox_mtd_restrict_wifi", false)) {
        unblockWifiInterface(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_nfc", false)) {
        unblockNfcInterface(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_bluetooth", false)) {
        unblockAllBluetooth(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_cellular", false)) {
        unblockCellularData(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_beam", false)) {
        unblockBeamInterface(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_bluetooth_sharing", false)) {
        unblockBluetoothSharing(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_clipboard", false)) {
        unblockClipboard(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_sdcard", false)) {
        unblockSdCardTransfer(c);
      }
      if (getPrefs(c).getBoolean("knox_mtd_restrict_screen_capture", false)) {
        unblockScreenCapture(c);
      }
    }
  }

  public static void initNetworkCollection(Context c) {
    try {
      NetworkAnalytics network =
          EnterpriseKnoxManager.getInstance(c).getNetworkAnalytics();
      // Registration is attempted for any value other than 1; for 1 the method does nothing.
      int isProfActive = network.isProfileActivated("Z_NETWORK_COLLECTION");

      if (isProfActive != 1) {

        // Uses the first signing certificate of this app as a string, which goes into the profile
        // attributes next to the package name.
        String signature =
            c.getPackageManager()
                .getPackageInfo(c.getPackageName(), PackageManager.GET_SIGNATURES)
                .signatures[0]
                .toCharsString();

        String packageMessage = "NPA using package " + c.getPackageName();
        // Builds the nested JSON {"NETWORK_ANALYTICS_PARAMETERS": {"profile_attribute":
        // {profile_name, package_name, package_signature, flags}}} that is passed to the register
        // call.
        JSONObject profile_attribute = new JSONObject();
        // This profile name must match the one used by start and unregister in the NPA_STATUS case
        // of mReceiver.
        profile_attribute.put("profile_name", "Z_NETWORK_COLLECTION");
        profile_attribute.put("package_name", c.getPackageName());
        profile_attribute.put("package_signature", signature);
        profile_attribute.put("flags", 0);
        JSONObject network_params = new JSONObject();
        network_params.put("profile_attribute", profile_attribute);
        JSONObject npa_params = new JSONObject();
        npa_params.put("NETWORK_ANALYTICS_PARAMETERS", network_params);
        int result = network.registerNetworkMonitorProfile(npa_params.toString());
        String resultMessage = "NPA return value: " + result;
      }
    } catch (JSONException je) {
      String message = "JSONException: " + je;
    } catch (SecurityException se) {
      String message = "SecurityException: " + se;
    } catch (NoSuchMethodError nse) {
      ZLog.e(TAG, "NoSuchMethodErrors: " + nse);
    } catch (PackageManager.NameNotFoundException ne) {
      String message = "NameNotFoundException: " + ne;
    } catch (Throwable t) {
      String message = "Throwable: " + t;
    }
  }

  public static void updateDataLossPreventionActions(
      Context c, zCommandAdvDetectionAndDataLossPrevention request) {

    // Records the time of the request before any flag is changed.
    ZipsStatistics.setStat(
        "STAT_KNOX_ADVANCED_MTD_ENABLED_DATE", System.currentTimeMillis());
    // Collects display labels of every restriction this request enables; the set drops duplicates
    // if an interface appears twice in the list.
    HashSet<String> restrictions = new HashSet<String>();

    // first restrict the communication interfaces
    List<zCommandAdvDetectionAndDataLossPrevention.ToggleInterface> interfaces =
        request.getToggleInterfacesList();
    for (zCommandAdvDetectionAndDataLossPrevention.ToggleInterface iface : interfaces) {
      // interfaces by ordinal: 0 bluetooth, 1 wifi, 2 cellular, 3 nfc, 4 beam
      switch (iface.getIface().ordinal()) {
        case 0:
          if (iface.getRestrictIt()) {
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_bluetooth", true).apply();
            restrictions.add(c.getString(R.string.knox_dlp_bluetooth));
          } else {
            if (getPrefs(c).getBoolean("knox_mtd_restrict_bluetooth", false)) {
              unblockAllBluetooth(c);
            }
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_bluetooth", false).apply();
          }
          break;
        case 2:
          if (iface.getRestrictIt()) {
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_cellular", true).apply();
            restrictions.add(c.getString(R.string.knox_dlp_cellular));
          } else {
            if (getPrefs(c).getBoolean("knox_mtd_restrict_cellular", false)) {
              unblockCellularData(c);
            }
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_cellular", false).apply();
          }
          break;
        case 1:
          if (iface.getRestrictIt()) {
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_wifi", true).apply();
            restrictions.add(c.getString(R.string.knox_dlp_wifi));
          } else {
            if (getPrefs(c).getBoolean("knox_mtd_restrict_wifi", false)) {
              unblockWifiInterface(c);
            }
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_wifi", false).apply();
          }
          break;
        case 3:
          if (iface.getRestrictIt()) {
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_nfc", true).apply();
            restrictions.add(c.getString(R.string.knox_dlp_nfc));
          } else {
            if (getPrefs(c).getBoolean("knox_mtd_restrict_nfc", false)) {
              unblockNfcInterface(c);
            }
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_nfc", false).apply();
          }
          break;
        case 4:
          if (iface.getRestrictIt()) {
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_beam", true).apply();
            restrictions.add(c.getString(R.string.knox_dlp_beam));
          } else {
            if (getPrefs(c).getBoolean("knox_mtd_restrict_beam", false)) {
              unblockBeamInterface(c);
            }
            getPrefs(c).edit().putBoolean("knox_mtd_restrict_beam", false).apply();
          }
          break;
        // Ordinals outside 0 to 4 are ignored and change no flag.
        default:
          // nothing to do
          break;
      }
    }
    // now handle the restrictions
    if (request.getRestrictBluetooth()) {
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_bluetooth_sharing", true).apply();
      restrictions.add(c.getString(R.string.knox_dlp_bluetooth_sharing));
    } else {
      if (getPrefs(c).getBoolean("knox_mtd_restrict_bluetooth_sharing", false)) {
        unblockBluetoothSharing(c);
      }
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_bluetooth_sharing", false).apply();
    }

    if (request.getRestrictClipboard()) {
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_clipboard", true).apply();
      restrictions.add(c.getString(R.string.knox_dlp_clipboard));
    } else {
      if (getPrefs(c).getBoolean("knox_mtd_restrict_clipboard", false)) {
        unblockClipboard(c);
      }
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_clipboard", false).apply();
    }

    if (request.getRestrictSdCard()) {
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_sdcard", true).apply();
      restrictions.add(c.getString(R.string.knox_dlp_sdcard));
    } else {
      if (getPrefs(c).getBoolean("knox_mtd_restrict_sdcard", false)) {
        unblockSdCardTransfer(c);
      }
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_sdcard", false).apply();
    }

    if (request.getRestrictScreenCapture()) {
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_screen_capture", true).apply();
      restrictions.add(c.getString(R.string.knox_dlp_screen_capture));
    } else {
      if (getPrefs(c).getBoolean("knox_mtd_restrict_screen_capture", false)) {
        unblockScreenCapture(c);
      }
      getPrefs(c).edit().putBoolean("knox_mtd_restrict_screen_capture", false).apply();
    }

    // A wipe has no reverse action, so false only clears the flag.
    if (request.getWipeData()) {
      getPrefs(c).edit().putBoolean("knox_mtd_wipe_device", true).apply();
      restrictions.add(c.getString(R.string.knox_dlp_wipe_device));
    } else {
      getPrefs(c).edit().putBoolean("knox_mtd_wipe_device", false).apply();
    }

    // The statistic holds the labels of the restrictions enabled by this request, replacing the
    // set from any earlier request.
    ZipsStatistics.setStat("STAT_KNOX_ADVANCED_MTD_DATA_LOSS_PREVENTION",
                           restrictions);
  }

  public static void sendKnoxStateEvent(
      Context c, KnoxStateType type, String description) {
    String message = "sendKnoxStateEvent " + type + " - " + description;
    try {
      // Wraps the state and description in a state update, places that inside a general event, and
      // pairs it with a header marking a generic event of kind EVENT_KNOX_MTD_STATE_UPDATE before
      // building the final event. Success paths pass an empty description.
      final zEventKnoxMtdStateUpdate updateEvent = zEventKnoxMtdStateUpdate.newBuilder().setKnoxState(type).setErrorMessage(description).build();
      final zGeneralEvent genEvent = zGeneralEvent.newBuilder().setKnoxMtdStateUpdate(updateEvent).build();
      final zEventHeader eventHeader = zEventHeader.newBuilder().setType(event_type.GENERIC_EVENT).setGenericEvent(generic_event_names.EVENT_KNOX_MTD_STATE_UPDATE).build();
      final zEvent event = zEvent.newBuilder().setHeader(eventHeader).setGeneralEvent(genEvent).build();

      // Build or send failures are caught and only put into an unused message, so callers never
      // see them.
      Zcloud.notifyEventObj(event);
    } catch (Exception e) {
      String errorMessage = "Error creating MTD acceptance message : " + e.toString();
    }
  }

  /**
   * Persisted as the strings "standard" and "mtd" by storeApiKey, not by constant name, and read
   * back by getKeyType, which treats anything else as STANDARD.
   */
  public enum KnoxKeyType {
    STANDARD,
    ADVANCED_MTD
  }
}
