/*
 * Orders the scan lifecycle from initial, through scanning and timeout, to complete, each with a
 * found flag, then two error states.
 */
package com.prinevia.zips.services;

/**
 * The state of the manual malware scan run by MalwareScanService, as shown by ScanFragment.
 * While scanning and after a timeout the state also tells whether malicious apps were found.
 */
public enum ScanState {
    INITIAL,
    SCANNING_NOTHING_FOUND,
    SCANNING_MALICIOUS_FOUND,
    SCANNING_TIMEOUT_NOTHING_FOUND,
    SCANNING_TIMEOUT_MALICIOUS_FOUND,
    COMPLETE_NOTHING_FOUND,
    COMPLETE_MALICIOUS_FOUND,
    /**
     * The two error states carry no found flag, unlike the states above.
     */
    CONNECTION_ERROR,
    SERVER_ERROR
}
