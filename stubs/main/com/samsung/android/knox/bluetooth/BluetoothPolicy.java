// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.bluetooth.BluetoothPolicy (the SDK
// can't be had). It records the policy applied to it.
package com.samsung.android.knox.bluetooth;

public class BluetoothPolicy {

    private boolean bluetoothDataTransferAllowed = true;

    /**
     * Only stored here; Knox itself blocks the transfers.
     */
    public synchronized boolean setAllowBluetoothDataTransfer(boolean allow) {
        bluetoothDataTransferAllowed = allow;
        return true;
    }

    public synchronized boolean getAllowBluetoothDataTransfer() {
        return bluetoothDataTransferAllowed;
    }
}
