/*
 * Callback that receives the device integrity check's single pass or fail result.
 */
package com.prinevia.zdetection.api.v1;

public interface DeviceCheckCallback {
    /**
     * Receives the result of ZDetection.checkDeviceIntegrity.
     */
    void onDeviceCheckComplete(boolean passed);
}
