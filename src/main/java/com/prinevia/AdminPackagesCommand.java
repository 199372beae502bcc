/*
 * Answers a JSON command with the package names of the device's active admin components, read from
 * the DevicePolicyManager got through the context held by the PackageFilter; the arguments are
 * ignored.
 */
package com.prinevia;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;

public class AdminPackagesCommand implements JsonCommand {

    public final PackageFilter context;

    public AdminPackagesCommand(PackageFilter context) {
        this.context = context;
    }

    @Override
    public Object execute(JSONArray arguments) {
        DevicePolicyManager dpm = (DevicePolicyManager) this.context.context.getSystemService("device_policy");
        // requireNonNull throws NullPointerException if the service is absent, while a null admin
        // list yields an empty array.
        List<ComponentName> activeAdmins = ((DevicePolicyManager) Objects.requireNonNull(dpm)).getActiveAdmins();
        JSONArray out;

        if (activeAdmins == null) {
            out = new JSONArray();
        } else {
            // The set collapses duplicates, so components p/.A and p/.B give one entry "p"; output
            // order follows the HashSet.
            Set<String> admins = new HashSet<>();

            for (ComponentName component : activeAdmins) {
                admins.add(component.getPackageName());
            }

            out = new JSONArray();

            for (String admin : admins) {
                out.put(admin);
            }

        }

        return out;
    }
}
