package com.prinevia.zdetection.api.v1;

import z9.Loader;

/**
 * Reports malicious URL events. Both methods are instance methods, so a reporter instance is
 * needed.
 */
public class ZThreatReporter {

    static {
        Loader.l(1457258345);
    }

    /**
     * Reports a malicious URL that the user has opened.
     */
    public native void maliciousUrlOpened(String maliciousUrl);

    /**
     * Reports a malicious URL that the user may have visited.
     */
    public native void maliciousUrlVisited(String maliciousUrl);
}
