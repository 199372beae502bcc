/*
 * Where a scan runs: locally, on the server, or both.
 */
package com.prinevia.zdetection.api.v1.enums;

public enum ScanType {
    LOCAL,
    SERVER,
    LOCAL_AND_SERVER
}
