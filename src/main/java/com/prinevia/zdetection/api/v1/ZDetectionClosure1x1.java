/*
 * A Runnable bound to one ZDDRuleResult and the ZDetectionClosure that owns it. Both are stored in
 * final fields before the same two-step native setup used by ZDetectionClosure runs, and run() is
 * native.
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdd.ZDDRuleResult;

import z9.Loader;

/**
 * Handles a single {@link ZDDRuleResult} on behalf of a {@link ZDetectionClosure}.
 */
public class ZDetectionClosure1x1 implements Runnable {
    public final ZDDRuleResult ruleResult;
    public final ZDetectionClosure outer;

    static {
        Loader.l(-2051158335);
    }

    private static native Object[] $z9$B9901482c(ZDetectionClosure outer, ZDDRuleResult ruleResult);

    private static native void $z9$E9901482c(Object target, Object state);

    public ZDetectionClosure1x1(ZDetectionClosure outer, ZDDRuleResult ruleResult) {
        this.ruleResult = ruleResult;
        this.outer = outer;
        Object[] state = $z9$B9901482c(outer, ruleResult);
        $z9$E9901482c(this, state);
    }

    @Override
    public native void run();
}
