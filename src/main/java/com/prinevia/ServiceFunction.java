/*
 * JSON command that returns service.isVerifyAppsDisabled for the service's context and the first
 * argument.
 */
package com.prinevia;

import org.json.JSONArray;

public class ServiceFunction implements JsonCommand {
    public final SafetyNetChecker service;

    public ServiceFunction(SafetyNetChecker service) {
        this.service = service;
    }

    @Override
    public Object execute(JSONArray args) throws InterruptedException {
        // A missing or JSON-null first argument is passed on as null.
        return service.isVerifyAppsDisabled(service.context, service.optString(args, 0));
    }
}
