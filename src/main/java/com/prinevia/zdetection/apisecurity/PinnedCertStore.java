/*
 * A lazily created singleton with no state besides its instance. Every method rereads the pins
 * from two sources: hashes from Zcloud.readPublicKeyHashes, with null and empty entries dropped,
 * and certificates parsed from the configuration's PEM text. getContext chooses between default
 * trust and a ZTrustManager by whether either list is non-empty. isPublicKeyHashValid is an exact
 * string match. isCertValid checks a chain against a key store that holds only the pinned
 * certificates.
 */
package com.prinevia.zdetection.apisecurity;

import com.prinevia.zdetection.internal.DetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZTrustManager;
import com.prinevia.zips.Zcloud;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS trust for the app's own servers. The pins are the certificates of
 * DetectionConfiguration.getSupportedCertificates() (PEM) and the public-key hashes
 * (base64 SHA-256) the cloud library holds (Zcloud.readPublicKeyHashes). With pins, a server is
 * trusted only through them (ZTrustManager); with none, the platform's default trust applies.
 * The pins are read again for every context, so pins received later take effect.
 */
public class PinnedCertStore {
    private static PinnedCertStore instance;

    private PinnedCertStore() {
    }

    /**
     * synchronized ensures only one instance is created even when threads race on the first call.
     */
    public static synchronized PinnedCertStore getInstance() {
        if (instance == null) {
            instance = new PinnedCertStore();
        }
        return instance;
    }

    /**
     * @return a TLS context that checks the pins, or the platform's default trust when no pins
     * are configured
     * @throws IllegalStateException when the platform offers no TLS
     */
    public SSLContext getContext() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Both lists are built just to test emptiness, so the PEM text is parsed on every
            // call. Either kind of pin alone is enough to switch to ZTrustManager.
            if (getPublicKeyHashes().isEmpty() && getPinnedCertificates().isEmpty()) {
                // Null managers and a null random source make init use the platform's default
                // trust, no client keys and the default SecureRandom.
                context.init(null, null, null);
            } else {
                // No key managers are given, so no client certificate is offered.
                context.init(null, new TrustManager[]{new ZTrustManager()}, null);
            }
            return context;
        } catch (GeneralSecurityException e) {
            // Only the algorithm lookup and init can throw here. Both are wrapped so callers need
            // not handle checked exceptions.
            throw new IllegalStateException("TLS is not available", e);
        }
    }

    /**
     * @param b64Sha256 base64 of the SHA-256 of a certificate's public key
     */
    public boolean isPublicKeyHashValid(String b64Sha256) {
        // Case-sensitive match on the base64 text. A null argument gives false, because the list
        // never holds null.
        return getPublicKeyHashes().contains(b64Sha256);
    }

    /**
     * Whether the chain leads to one of the pinned certificates.
     */
    public boolean isCertValid(X509Certificate[] chain)
            throws KeyStoreException, KeyManagementException, IOException, NoSuchAlgorithmException {
        List<X509Certificate> pinned = getPinnedCertificates();
        // Without certificate pins no chain passes here, whereas getContext then falls back to
        // default trust.
        if (pinned.isEmpty() || chain == null || chain.length == 0) {
            return false;
        }
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // Loading with null creates an empty in-memory store, so the platform's CAs are absent
            // and only chains that reach a pinned certificate can pass.
            keyStore.load(null, null);
        } catch (CertificateException e) {
            throw new KeyStoreException(e);
        }
        for (int i = 0; i < pinned.size(); i++) {
            // The aliases pin0, pin1 and so on only need to differ within this fresh store.
            keyStore.setCertificateEntry("pin" + i, pinned.get(i));
        }
        // Each call builds a new store and factory, so changed pins apply at once, at the cost of
        // a rebuild per check.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                try {
                    ((X509TrustManager) trustManager).checkServerTrusted(chain, chain[0].getPublicKey().getAlgorithm());
                    return true;
                } catch (CertificateException e) {
                    return false;
                }
            }
        }
        // Reached only when the factory offers no X509TrustManager.
        return false;
    }

    /**
     * Whether the key belongs to an intercepting proxy the policy allows. No such list is
     * received in this build, so no key is.
     */
    public boolean isCertInProxyWhitelist(String b64Sha256) {
        return false;
    }

    private List<String> getPublicKeyHashes() {
        // A null array from the cloud library yields an empty list, meaning no hash pins.
        String[] hashes = Zcloud.readPublicKeyHashes();
        List<String> result = new ArrayList<>();
        if (hashes != null) {
            for (String hash : hashes) {
                if (hash != null && hash.length() > 0) {
                    result.add(hash);
                }
            }
        }
        return result;
    }

    private List<X509Certificate> getPinnedCertificates() {
        List<X509Certificate> result = new ArrayList<>();
        DetectionConfiguration configuration = ZDetectionInternal.getConfiguration();
        // No configuration, or blank PEM text, means no certificate pins.
        String pem = configuration == null ? null : configuration.getSupportedCertificates();
        if (pem == null || pem.trim().length() == 0) {
            return result;
        }
        try {
            Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509")
                    .generateCertificates(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            for (Certificate certificate : certificates) {
                // Entries that are not X.509 are skipped.
                if (certificate instanceof X509Certificate) {
                    result.add((X509Certificate) certificate);
                }
            }
        } catch (CertificateException e) {
            // text that holds no certificate pins nothing
        }
        return result;
    }
}
