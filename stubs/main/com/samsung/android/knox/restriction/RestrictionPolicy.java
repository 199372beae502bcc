// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.restriction.RestrictionPolicy (the
// SDK can't be had). It records the restrictions applied to it.
package com.samsung.android.knox.restriction;

/**
 * Setters always return true and change nothing on the device, with no permission check; Knox
 * applies each restriction, for example turning Wi-Fi off, and throws SecurityException for a
 * caller without the needed permission.
 */
public class RestrictionPolicy {

    private boolean vpnAllowed = true;
    private boolean sBeamAllowed = true;
    private boolean screenCaptureEnabled = true;
    private boolean sdCardEnabled = true;
    private boolean sdCardWriteAllowed = true;
    private boolean clipboardEnabled = true;
    private boolean wifiAllowed = true;
    private boolean bluetoothAllowed = true;
    private boolean cellularDataEnabled = true;

    public synchronized boolean allowVpn(boolean allow) {
        vpnAllowed = allow;
        return true;
    }

    public synchronized boolean allowSBeam(boolean allow) {
        sBeamAllowed = allow;
        return true;
    }

    public synchronized boolean setScreenCapture(boolean enable) {
        screenCaptureEnabled = enable;
        return true;
    }

    public synchronized boolean setSdCardState(boolean enable) {
        sdCardEnabled = enable;
        return true;
    }

    public synchronized boolean allowSDCardWrite(boolean allow) {
        sdCardWriteAllowed = allow;
        return true;
    }

    public synchronized boolean setClipboardEnabled(boolean enable) {
        clipboardEnabled = enable;
        return true;
    }

    public synchronized boolean allowWiFi(boolean allow) {
        wifiAllowed = allow;
        return true;
    }

    public synchronized boolean allowBluetooth(boolean allow) {
        bluetoothAllowed = allow;
        return true;
    }

    public synchronized boolean setCellularData(boolean enable) {
        cellularDataEnabled = enable;
        return true;
    }

    public synchronized boolean isVpnAllowed() {
        return vpnAllowed;
    }

    public synchronized boolean isSBeamAllowed() {
        return sBeamAllowed;
    }

    public synchronized boolean isScreenCaptureEnabled() {
        return screenCaptureEnabled;
    }

    public synchronized boolean isSdCardEnabled() {
        return sdCardEnabled;
    }

    public synchronized boolean isSDCardWriteAllowed() {
        return sdCardWriteAllowed;
    }

    public synchronized boolean isClipboardEnabled() {
        return clipboardEnabled;
    }

    public synchronized boolean isWiFiAllowed() {
        return wifiAllowed;
    }

    public synchronized boolean isBluetoothAllowed() {
        return bluetoothAllowed;
    }

    public synchronized boolean isCellularDataAllowed() {
        return cellularDataEnabled;
    }
}
