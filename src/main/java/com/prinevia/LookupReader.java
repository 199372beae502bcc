/*
 * Resolves the hostname in args[0] through NetworkInfoHost.resolveHost and returns its result.
 */
package com.prinevia;

import org.json.JSONArray;

public class LookupReader implements JsonCommand {
    public final NetworkInfoHost host;

    @Override
    public Object execute(JSONArray args) {
        String hostname = this.host.optString(args, 0);
        return NetworkInfoHost.resolveHost(this.host, hostname);
    }

    public LookupReader(NetworkInfoHost host) {
        this.host = host;
    }
}
