/*
 * Finds the risk record for one package and reports it to a list of AppRiskListener callbacks.
 * getRisks looks for a record already stored in AppRiskCache. getLookupKey builds the remote query
 * URL, or returns an empty string when remote scans are blocked or no URL is set. parseRisks turns
 * the JSON reply into at most one record, and falls back to one built from local package details.
 * onResult caches the chosen record and passes it to every listener.
 */
package com.prinevia;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppRiskScanTask extends AsyncTaskBase {

   // Namespace of the application to
   // scan for potential application threats
   public String namespace;

   // Application risk listener callbacks
   public List<AppRiskListener> callbacks = new ArrayList<>();

   /**
    * Returns a one-item list when AppRiskCache holds a record for namespace. Otherwise it returns
    * null rather than an empty list, so callers must tell the two cases apart.
    */
   @Override
   public List<AppRiskInfo> getRisks() {
      // check if we have risk already
      AppRiskInfo risk = new AppRiskCache(context, this.namespace).getRisk();
      if (risk != null) {
         List<AppRiskInfo> _risk = new ArrayList<>();
         _risk.add(risk);
         return _risk;
      }
      return null;
   }

   @Override
   public void onError(Exception exception) {
      for (AppRiskListener callback : callbacks) {
         callback.onError(exception);
      }
   }

   @Override
   public void onResult(List<AppRiskInfo> risks) {
      AppRiskInfo item;
      // With a non-empty list, only the first item is used and cached. An empty list leads to a
      // record built from the local label, package detail and whitelist state. That record is
      // cached only if it carries a package name, but the listeners below receive it either way.
      if (risks.size() >= 1) {
         item = risks.get(0);
         new AppRiskCache(context, namespace).saveRisk(item);
      } else {
         com.prinevia.AppRiskInfo detail = com.prinevia.AppRiskInfo.fromJson(com.prinevia.AppRiskInfo.createJson(
                 this.namespace,
                 ApkUtil.getApkLabel(this.namespace),
                 ApkUtil.getApkDetail(
                         ZDetectionInternal.getAppContext(),
                         this.namespace),
                 ZDetectionInternal.isAppWhiteListed(
                         this.namespace,
                         false)));
         item = detail;
         if (detail.hasPackageName()) {
            new AppRiskCache(context, namespace).saveRisk(item);
         }

      }
      for (AppRiskListener callback : callbacks) {
         callback.onAppRisk(item);
      }
   }

   @Override
   public String getLookupKey() {
      // A remote lookup needs STAT_BLOCK_REMOTE_SCAN to read false (it is read with true as its
      // second argument) and APPRISK_URL to be non-empty. For namespace a.b the key is that URL
      // followed by apprisk?namespace=a.b&platform=ANDROID.
      if (!ZipsStatistics.getBooleanStat("STAT_BLOCK_REMOTE_SCAN", true) && UrlConfig.getUrl("APPRISK_URL").length() > 0) {
         return UrlConfig.getUrl("APPRISK_URL") + "apprisk?namespace=" + this.namespace + "&platform=ANDROID";

      } else {
         return "";
      }
   }

   @Override
   public List<AppRiskInfo> parseRisks(String raw) {
      List<AppRiskInfo> toret = new ArrayList<>();
      try {
         // If raw is not a JSON array, the outer catch skips the whole loop. Then only the local
         // fallback below can produce a record.
         JSONArray body = new JSONArray(raw);
         for (int i = 0; i < raw.length(); i++) {
            // An entry that cannot be read as a JSON object throws JSONException here and is
            // skipped.
            try {
               com.prinevia.AppRiskInfo risk = com.prinevia.AppRiskInfo.fromJson(body.getJSONObject(i));
               if (risk.hasPackageName()) {
                  // Only an entry whose package name equals namespace is taken. The break stops at
                  // the first such entry, so the list holds at most one remote record.
                  if ( TextUtils.equals(risk.packageName, this.namespace)) {
                     // The whitelist flag, the label and the scan-date stat are refreshed only
                     // when the package is installed on this device. An empty local label leaves
                     // the label from the reply in place.
                     if (ApkUtil.isPackageInstalled(this.namespace)) {
                        risk.setWhitelisted(ZDetectionInternal.isAppWhiteListed(this.namespace, false));
                        String label = ApkUtil.getApkLabel(this.namespace);
                        if (!TextUtils.isEmpty(label)) {
                           risk.setAppLabel(label);
                        }
                        ZipsStatistics.setStat("STAT_APPRISK_SCAN_DATE", System.currentTimeMillis());
                     }
                     toret.add(risk);
                     break;
                  }
               }
            } catch (JSONException e) {
               // skip entries that cannot be parsed
            }
         }
      } catch (JSONException e) {
         // ignore
      }

      // This runs when no entry matched or the reply was unreadable. If the package is installed,
      // a record is built from local details instead. An uninstalled package yields an empty list.
      if ((toret.size() == 0) && ApkUtil.isPackageInstalled(this.namespace)) {
         com.prinevia.AppRiskInfo appRisk = com.prinevia.AppRiskInfo.fromJson(com.prinevia.AppRiskInfo.createJson(
                 this.namespace,
                 ApkUtil.getApkLabel(this.namespace),
                 ApkUtil.getApkDetail(
                         ZDetectionInternal.getAppContext(),
                         this.namespace), ZDetectionInternal.isAppWhiteListed(
                 this.namespace,
                 false)));
         if (appRisk.hasPackageName()) {
            toret.add(appRisk);
         }
      }
      return toret;
   }

   /**
    * The listeners are copied into this task's own list, so later changes to the caller's list do
    * not reach the task. A null list throws NullPointerException in addAll.
    */
   public AppRiskScanTask(Context context, String namespace, List<AppRiskListener> callbacks) {
      super(context);
      this.namespace = namespace;
      this.callbacks.addAll(callbacks);
   }
}
