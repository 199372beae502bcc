/*
 * Callback pair for scan state changes and the running count of malicious findings.
 */
package com.prinevia.zips.services;

import com.prinevia.zdetection.api.v1.enums.ScanType;

/**
 * Receives the progress of the manual malware scan from MalwareScanService, on the main thread.
 */
public interface ScanListener {
    void onStateChanged(ScanState state, ScanType type);

    void onMaliciousCountChanged(int count);
}
