/*
 * Handles a JSON command by passing the first string parameter to
 * KnoxPolicyManager.applyPackageRules with the delegate, then returns Boolean.TRUE whatever that
 * call did.
 */
package com.prinevia;

import org.json.JSONArray;

public class BooleanFlagCommandHandler implements JsonCommand {
    public final KnoxPolicyManager delegate;

    public BooleanFlagCommandHandler(KnoxPolicyManager delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object execute(JSONArray innerParams) {
        KnoxPolicyManager knoxPolicyManager = this.delegate;
        KnoxPolicyManager.applyPackageRules(knoxPolicyManager, knoxPolicyManager.optString(innerParams, 0));
        return Boolean.TRUE;
    }
}
