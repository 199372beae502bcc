// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.deviceinfo.DeviceInventory (the SDK
// can't be had). No SIM change has happened on the stand-in device: the answer holds no SIMs.
package com.samsung.android.knox.deviceinfo;

public class DeviceInventory {

    /**
     * Always empty here; Knox reports the device's last SIM change.
     */
    public SimChangeInfo getLastSimChangeInfo() {
        return new SimChangeInfo();
    }
}
