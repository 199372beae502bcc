// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy
// (the SDK can't be had). It records the policies applied to it; a wipe is only recorded.
package com.samsung.android.knox.devicesecurity;

public class DeviceSecurityPolicy {

    private boolean externalStorageEncryption;
    private boolean internalStorageEncryption;
    private int wipeRequested = -1;

    public synchronized void setExternalStorageEncryption(boolean encrypt) {
        externalStorageEncryption = encrypt;
    }

    public synchronized void setInternalStorageEncryption(boolean encrypt) {
        internalStorageEncryption = encrypt;
    }

    /**
     * Only stores the flags and returns true; Knox wipes the device.
     */
    public synchronized boolean wipeDevice(int flags) {
        wipeRequested = flags;
        return true;
    }

    public synchronized boolean isExternalStorageEncrypted() {
        return externalStorageEncryption;
    }

    public synchronized boolean isInternalStorageEncrypted() {
        return internalStorageEncryption;
    }

    public synchronized int getWipeRequested() {
        return wipeRequested;
    }
}
