/*
 * A Runnable that carries a URL list, a threat flag, a main-thread flag and a UrlScanResultIF
 * listener, matching the parameters of ZDetection.scanUrls plus the thread flag. The constructor
 * stores all four in final fields. It then passes them to a static native call and hands the
 * returned Object[], together with this object, to a second native call. run() is native.
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.siteinsight.UrlScanResultIF;

import java.util.List;

import z9.Loader;

public class ZDetectionClosure implements Runnable {
    public final List urls;
    public final boolean triggerThreat;
    public final UrlScanResultIF urlScanListener;
    public final boolean originatedOnMainThread;

    static {
        Loader.l(-852985340);
    }

    private static native Object[] $z9$B67047c20(List urls, boolean triggerThreat, boolean originatedOnMainThread, UrlScanResultIF urlScanListener);

    private static native void $z9$E67047c20(Object target, Object state);

    public ZDetectionClosure(List urls, boolean triggerThreat, boolean originatedOnMainThread, UrlScanResultIF urlScanListener) {
        this.urls = urls;
        this.triggerThreat = triggerThreat;
        this.urlScanListener = urlScanListener;
        this.originatedOnMainThread = originatedOnMainThread;
        Object[] state = $z9$B67047c20(urls, triggerThreat, originatedOnMainThread, urlScanListener);
        $z9$E67047c20(this, state);
    }

    @Override
    public native void run();
}
