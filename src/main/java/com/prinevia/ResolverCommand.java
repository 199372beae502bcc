/*
 * Runs a JSON command by reading the first argument as a pid string through optString and
 * returning the resolver's readProcFile result for it.
 */
package com.prinevia;

import org.json.JSONArray;

public class ResolverCommand implements JsonCommand {

    public final KnoxPolicyManager resolver;

    public ResolverCommand(KnoxPolicyManager resolver) {
        this.resolver = resolver;
    }

    @Override
    public Object execute(JSONArray arguments){
        String pid = resolver.optString(arguments, 0);

        return this.resolver.readProcFile(pid);
    }
}
