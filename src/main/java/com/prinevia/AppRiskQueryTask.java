/*
 * Queries a remote app-risk service for a search string and turns the JSON reply into AppRiskInfo
 * entries, with a cache keyed by that same string. getLookupKey builds the request URL from query
 * and maxResults, and parseRisks turns a response body into entries. onResult saves a list into
 * AppRiskCache2 under query before handing it to the listener. getRisks reads back from a cache
 * built for the same query, so the query string is the shared cache key between reads and writes.
 */
package com.prinevia;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListListener;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRiskQueryTask extends AsyncTaskBase {
  public String query;
  public AppRiskListListener listener;
  /**
   * Sent to the service as the n parameter of the request URL.
   */
  public final int maxResults;

  public AppRiskQueryTask(Context ctx, String q, int n, AppRiskListListener context) {
    super(ctx);
    maxResults = n;
    query = q;
    listener = context;
  }

  @Override
  public List<AppRiskInfo> getRisks() {
    String appRiskQuery = query;
    return (new AppRiskCache2(appRiskQuery)).getRisks();
  }

  @Override
  public void onError(Exception ex) {
    if (listener != null) {
      listener.onError(ex);
    }
  }

  @Override
  public void onResult(List<AppRiskInfo> risks) {
    String msg = "onCompleted: " + risks.size();
    AppRiskCache2 cache = new AppRiskCache2(query);
    // The cache is written before the listener runs, so a later getRisks for the same query sees
    // this list.
    cache.save(risks);
    if (listener != null) {
      msg = "\tCalling listener: " + risks.size();
      listener.onAppRisksList(risks);
    }
  }

  @Override
  public String getLookupKey() {
    // An empty configured base URL yields an empty key instead of a request URL.
    if (UrlConfig.getUrl("APPRISK_URL").length() <= 0) {
      return "";
    }
    final String urlEncodedQuery = URLEncoder.encode(query);
    // The base URL is joined directly, so it must already end where "apprisk" can follow; e.g.
    // query "mail app" with n 10 gives base + "apprisk?q=mail+app&n=10&platform=ANDROID", since
    // URLEncoder form-encodes the space as '+'.
    return UrlConfig.getUrl("APPRISK_URL").concat("apprisk?q=" + urlEncodedQuery + "&n=" + maxResults + "&platform=ANDROID");
  }

  @Override
  public List<AppRiskInfo> parseRisks(String resultBody) {
    ArrayList<AppRiskInfo> results = new ArrayList<AppRiskInfo>();
    try {
      // A body that is not a JSON array is swallowed by the outer catch and yields an empty list.
      final JSONArray risks = new JSONArray(resultBody);
      for (int i = 0; i < risks.length(); i++) {
        // A malformed element is skipped on its own, and the remaining elements still parse.
        try {
          final JSONObject risk = risks.getJSONObject(i);
          final com.prinevia.AppRiskInfo riskInfo = com.prinevia.AppRiskInfo.fromJson(risk);
          // Entries without a package name are dropped; entries for packages that are not
          // installed are kept but get no whitelist flag or local label.
          if (riskInfo.hasPackageName()) {
            if (ApkUtil.isPackageInstalled(riskInfo.packageName)) {
              riskInfo.setWhitelisted(ZDetectionInternal.isAppWhiteListed(riskInfo.packageName, false));
              String apkLabel = ApkUtil.getApkLabel(riskInfo.packageName);
              // The device's label replaces the server's only when it is non-empty.
              if (!TextUtils.isEmpty(apkLabel)) riskInfo.setAppLabel(apkLabel);
            }
            results.add(riskInfo);
          }
        } catch (JSONException ex) {
          String msg = "\tException: " + ex;
        }
      }
    } catch (JSONException e) {
    }
    String msg = "\tparsed " + results.size() + " results";
    return results;
  }
}
