/*
 * Answers a JSON command with the held NetworkInfoHost's getServiceStatus result, without reading
 * the arguments.
 */
package com.prinevia;

import org.json.JSONArray;

public class ServiceStatusHandler implements JsonCommand {
    public final NetworkInfoHost service;
    public ServiceStatusHandler(final NetworkInfoHost service){
        this.service = service;
    }
    @Override
    public Object execute(JSONArray args){
        return this.service.getServiceStatus();
    }
}
