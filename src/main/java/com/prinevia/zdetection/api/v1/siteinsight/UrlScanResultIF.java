/*
 * Callback for URL scans; each result arrives as two lists, one of safe and one of flagged URLs.
 */
package com.prinevia.zdetection.api.v1.siteinsight;

import java.util.List;

public interface UrlScanResultIF {
    /**
     * Receives the result of ZDetection.scanUrl(s): the scanned URLs split into safe and flagged.
     */
    void onUrlScanResult(List<String> safeUrls, List<String> flaggedUrls);
}
