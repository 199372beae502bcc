/*
 * Callable that narrows a list of package JSON objects to the ones a malware report call keeps. It
 * builds a compact JSON object per package (package, md5_hash, signature, name) from the input
 * fields and sends the array through MalwareReporter.sendMalwareReport with the filter and mode.
 * It then removes from the input list every package whose name is not in filteredResults after
 * that call, and returns the same list.
 */
package com.prinevia;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterScanTask implements Callable {
  public final MalwareReporter repository;
  public final List items;
  public final String queryFilter;
  public final String queryMode;

  public FilterScanTask(MalwareReporter instance, List data, String filter, String mode) {
    repository = instance;
    items = data;
    queryFilter = filter;
    queryMode = mode;
  }

  @Override
  public Object call() throws JSONException {
    List pkgInfos = items;

    JSONArray pkgs = new JSONArray();
    for (Object o : pkgInfos) {
      // Each element must be a JSONObject with package, filename, md5hash, signature and app_name;
      // any missing key throws JSONException out of call.
      JSONObject pkg = (JSONObject) o;
      String msg1 = "\tAPK: " + pkg.getString("package") + "," + pkg.getString("filename");
      JSONObject result = new JSONObject();
      result.put("package", pkg.getString("package"));
      result.put("md5_hash", pkg.getString("md5hash"));
      result.put("signature", pkg.getString("signature"));
      result.put("name", pkg.getString("app_name"));
      String msg2 = "\t" + result.toString();
      pkgs.put(result);
    }

    // Holds the package names the report call adds; if it adds none, every item is removed.
    ArrayList<String> filteredResults = new ArrayList<String>();
    try {

      MalwareReporter.sendMalwareReport(repository, queryFilter, queryMode, pkgs, filteredResults);
      for (int i = 0; i < items.size(); i++) {
        JSONObject pkg = (JSONObject) items.get(i);
        if (!filteredResults.contains(pkg.getString("package"))) {
          // items is pruned in place, so the caller's list changes too; i-- keeps the index on the
          // element that shifted down.
          items.remove(i);
          i--;
        }
      }
    } catch (final IOException e) {
      // When the report call throws, the pruning loop never runs and the full input list is
      // returned.
      String msg3 = "IO Error performing filter scan, assuming all unknown : " + e.getMessage();
    }

    return items;
  }
}
