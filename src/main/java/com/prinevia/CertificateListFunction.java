/*
 * Lists certificates from a device keystore as a JSON array of subject distinguished names.
 * execute ignores its arguments and reads the certificates through the EnterpriseDeviceManager for
 * the provider's context. It logs each certificate's preloaded and enabled flags, then returns the
 * array.
 */
package com.prinevia;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.prinevia.zlog.ZLog;

import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONArray;

public class CertificateListFunction implements JsonCommand {
    public final KnoxPolicyManager provider;

    public CertificateListFunction(KnoxPolicyManager provider) {
        this.provider = provider;
    }

    @Override
    public Object execute(JSONArray args) {
        JSONArray certs = new JSONArray();
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(this.provider.context);
        List<CertificateInfo> certificates = edm.getCertificateProvisioning().getCertificatesFromKeystore(7);
        // A null or empty list still yields an empty array, and the result log then reports 0.
        if (certificates != null && !certificates.isEmpty()) {
            for (CertificateInfo info : certificates) {
                X509Certificate cert = (X509Certificate)info.getCertificate();
                ZLog.d("ZKNOX", "Preloaded : " + info.getSystemPreloaded() + ". Enabled : " + info.getEnabled() + ". Name :" + cert.getSubjectX500Principal().getName());
                certs.put(cert.getSubjectX500Principal().getName());
            }
        }

        ZLog.i("ZKNOX","Cert Results: " + certs.length());
        return certs;
    }
}
