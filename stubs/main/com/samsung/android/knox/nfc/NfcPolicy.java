// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.nfc.NfcPolicy (the SDK can't be
// had). It records the policies applied to it.
package com.samsung.android.knox.nfc;

public class NfcPolicy {

    private boolean nfcStarted = true;
    private boolean nfcStateChangeAllowed = true;

    public synchronized boolean startNFC(boolean start) {
        nfcStarted = start;
        return true;
    }

    public synchronized boolean allowNFCStateChange(boolean allow) {
        nfcStateChangeAllowed = allow;
        return true;
    }

    public synchronized boolean isNFCStarted() {
        return nfcStarted;
    }

    public synchronized boolean isNFCStateChangeAllowed() {
        return nfcStateChangeAllowed;
    }
}
