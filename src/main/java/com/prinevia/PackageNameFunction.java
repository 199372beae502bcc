/*
 * Command that ignores its arguments and returns the package name of the filter's context.
 */
package com.prinevia;

import org.json.JSONArray;

public class PackageNameFunction implements JsonCommand {

    public final PackageFilter host;

    public PackageNameFunction(PackageFilter filter) {
        this.host = filter;
    }

    @Override
    public Object execute(JSONArray args) {
        return host.context.getPackageName();
    }

}
