/*
 * One check, implemented in ZDetectionInternal.getDeviceAdminCallback through DeviceAdminChecker.
 */
package com.prinevia.zdetection.internal;

/**
 * Answers whether this app is an active device administrator.
 */
public interface DeviceAdminCallback {
    boolean isDeviceAdminEnabled();
}
