/*
 * Command that ignores its arguments and returns the result of the monitor's dumpAuditLog, letting
 * any IOException propagate.
 */
package com.prinevia;

import java.io.IOException;

import org.json.JSONArray;

public class MonitorStateFunction implements JsonCommand {

    public final KnoxPolicyManager monitor;

    public MonitorStateFunction(KnoxPolicyManager manager) {
        this.monitor = manager;
    }

    @Override
    public Object execute(JSONArray args) throws IOException {
        return monitor.dumpAuditLog();
    }

}
