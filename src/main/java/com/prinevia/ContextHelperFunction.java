/*
 * JSON command whose result is KnoxPolicyManager.hasPackageRules for the stored manager; the
 * arguments are not read.
 */
package com.prinevia;

import org.json.JSONArray;

public class ContextHelperFunction implements JsonCommand {
    public final KnoxPolicyManager helper;

    public ContextHelperFunction(KnoxPolicyManager manager) {
        this.helper = manager;
    }

    @Override
    public Object execute(JSONArray jarray) {
        return KnoxPolicyManager.hasPackageRules(this.helper);
    }
}
