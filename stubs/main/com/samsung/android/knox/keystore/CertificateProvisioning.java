// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.keystore.CertificateProvisioning (the
// SDK can't be had). The stand-in device's Knox keystores hold no certificates.
package com.samsung.android.knox.keystore;

import java.util.ArrayList;
import java.util.List;

public class CertificateProvisioning {

    /**
     * Always empty, whatever the keystore; Knox lists its certificates.
     */
    public List<CertificateInfo> getCertificatesFromKeystore(int keystore) {
        return new ArrayList<>();
    }
}
