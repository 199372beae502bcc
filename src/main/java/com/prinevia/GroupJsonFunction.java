/*
 * Exposes SafetyNetChecker.attest as a JSON command, passing the handler's context and the first
 * argument read through the handler's optString.
 */
package com.prinevia;

import org.json.JSONArray;
import org.json.JSONException;

public class GroupJsonFunction implements JsonCommand {
    public final SafetyNetChecker handler;
    public GroupJsonFunction(SafetyNetChecker handler) {
        this.handler = handler;
    }

    @Override
    public Object execute(JSONArray args) throws InterruptedException, JSONException {
        return SafetyNetChecker.attest(handler.context,handler.optString(args,0));
    }
}
