/*
 * Collects the server certificate chain during a TLS handshake. checkServerTrusted turns each
 * certificate into a PEM string, stores the resulting JSONArray in the shared AtomicReference, and
 * then throws. Client checks only log, and no issuers are accepted.
 */
package com.prinevia;

import android.util.Base64;

import com.prinevia.zlog.ZLog;

import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;

public class CertChainCollector implements X509TrustManager {
    // MARK: fields
    public final AppHost host;
    /**
     * Shared with the caller, which reads the chain from it after the handshake. It is left
     * unchanged if encoding a certificate fails.
     */
    public final AtomicReference certChain;

    public CertChainCollector(AppHost host, AtomicReference certChain) {
        this.host = host;
        this.certChain = certChain;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
        ZLog.i(host.tag, "checkClientTrusted called");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
        try {
            ZLog.i(host.tag, "checkServerTrusted called");
            JSONArray chainJson = new JSONArray();
            for (X509Certificate cert : chain) {
                // The Base64 body keeps the line breaks that Base64.DEFAULT inserts.
                chainJson.put(
                        "-----BEGIN CERTIFICATE-----\n" +
                                Base64.encodeToString(cert.getEncoded(), Base64.DEFAULT) +
                                "\n-----END CERTIFICATE-----\n"
                );
            }
            certChain.set(chainJson);
        } catch (Exception ignored) {
        }
        // the connection is always rejected; only the collected chain is of interest
        throw new RuntimeException();
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        ZLog.i(host.tag, "getAcceptedIssuers called");
        return new X509Certificate[0];
    }
}
