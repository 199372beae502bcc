/*
 * Lists the distinct package names that own a broadcast receiver for the action given as the first
 * argument. PackageManager returns one ResolveInfo per receiver, so a HashSet drops packages that
 * appear more than once. The JSON array follows the set's iteration order, which is unspecified.
 */
package com.prinevia;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class ReceiverPackageLister implements JsonCommand {
    public final PackageFilter packageSource;
    public ReceiverPackageLister(final PackageFilter packageSource){
        this.packageSource  =packageSource;
    }

    @Override
    public Object execute(JSONArray args) {
        String action  = this.packageSource.optString(args,0);
        Intent intent = new Intent(action, null);
        PackageManager pm = this.packageSource.context.getPackageManager();
        List<ResolveInfo> activities = pm.queryBroadcastReceivers(intent, 0);

        HashSet<String> packages = new HashSet<>();
        for (ResolveInfo i : activities) {
            packages.add(i.activityInfo.applicationInfo.packageName);
        }
        JSONArray array = new JSONArray();
        for (String pkgName : packages) {
            array.put(pkgName);
        }
        return array;
    }
}
