/*
 * Answers a JSON command with KnoxPolicyManager.isThreatApiAvailable for the held manager, without
 * reading the argument array.
 */
package com.prinevia;

import org.json.JSONArray;

public class ProviderJsonFunction implements JsonCommand {
    public final KnoxPolicyManager provider;

    public ProviderJsonFunction(KnoxPolicyManager provider) {
        this.provider = provider;
    }

    @Override
    public Object execute(JSONArray args) {
        return KnoxPolicyManager.isThreatApiAvailable(provider);
    }
}
