/*
 * An eagerly created singleton that forwards each certificate query to Zcloud.readCerts. Nothing
 * is cached here, so every call asks Zcloud anew.
 */
package com.prinevia.zips;

/**
 * The certificates the detection layer accepts, as the cloud library holds them.
 */
public class CertificateConfig {
    private static final CertificateConfig INSTANCE = new CertificateConfig();

    private CertificateConfig() {
    }

    public static CertificateConfig getInstance() {
        return INSTANCE;
    }

    public String getSupportedCertificates() {
        return Zcloud.readCerts();
    }
}
