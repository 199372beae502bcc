/*
 * Validates an X.509 certificate chain supplied as JSON strings and can also check it against a
 * hostname. verifyCertChainForHost parses every chain entry into one CertPath and validates it
 * with PKIX, using either the platform CA store or a store built from the given roots. It then
 * matches the first certificate's subject CN and subject alternative names against the host. Two
 * static helpers build random uppercase alphanumeric strings and strip leading zero bytes.
 */
package com.prinevia;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CertVerifier extends JsonArgumentBase {
    public CertVerifier(Context context) {
        super(context);
    }

    /**
     * Each of the count characters is drawn independently from the 36 digits and uppercase
     * letters; count 0 gives an empty string, and a negative count fails when the StringBuilder is
     * sized.
     */
    public static String randomAlphanumeric(int count) {
        SecureRandom rnd = new SecureRandom();
        StringBuilder result = new StringBuilder(count);
        // 26 characters A - Z + 10 digits 0 - 9 ==> 36 characters total
        for (int i = 0; i < count; i++) {
            // Add a random character from the character set
            result.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(rnd.nextInt(36)));
        }
        return result.toString();
    }

    /**
     * Returns null unchanged and the same array when its first byte is non-zero; otherwise returns
     * a copy without the leading zeros, e.g. {0, 0, 5} becomes {5} and an all-zero array becomes
     * empty.
     */
    public static byte[] stripLeadingZeros(byte[] bytes) {
        if (bytes != null) {
            int i;
            for (i = 0; i < bytes.length && bytes[i] == (byte) 0; i++) {
            }
            if (i > 0) {
                bytes = Arrays.copyOfRange(bytes, i, bytes.length);
            }
        }
        return bytes;
    }

    public final boolean verifyCertChainForHost(String hostname, JSONArray certChain, JSONArray rootCerts)
        throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException {
        // All chain strings go into one buffer, using the platform default charset, so that one
        // generateCertificates call reads them in order; the first parsed certificate is treated
        // as the leaf.
        ByteArrayOutputStream certDataOut = new ByteArrayOutputStream();
        for (int i = 0; i < certChain.length(); i++) {
            certDataOut.write(certChain.getString(i).getBytes());
        }

        ByteArrayInputStream certDataIn = new ByteArrayInputStream(certDataOut.toByteArray());
        CertificateFactory certFact = CertificateFactory.getInstance("X509");
        // A parse error here is thrown to the caller, whereas a chain that parses but fails
        // validation returns false.
        CertPath certPath = certFact.generateCertPath(new ArrayList<Certificate>(certFact.generateCertificates(certDataIn)));
        KeyStore trustStore;
        // With no roots, the device CA store anchors the path; otherwise an empty store filled
        // under aliases root0, root1 and so on is the only anchor set.
        if (rootCerts == null) {
            trustStore = KeyStore.getInstance("AndroidCAStore");
            trustStore.load(null, null);
        } else {
            trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            for (int i = 0; i < rootCerts.length(); i++) {
                trustStore.setCertificateEntry("root" + i, certFact.generateCertificate(new ByteArrayInputStream(rootCerts.getString(i).getBytes())));
            }
        }

        PKIXParameters params = new PKIXParameters(trustStore);
        params.setRevocationEnabled(false);
        try {
            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            validator.validate(certPath, params);
        } catch (Exception e) {
            return false;
        }

        X509Certificate cert = (X509Certificate)certPath.getCertificates().get(0);
        // A null hostname means only the chain is checked.
        if (hostname == null) {
            return true;
        }

        hostname = hostname.toLowerCase(Locale.US);
        boolean ok = false;
        ArrayList<String> altNames = new ArrayList<String>();
        // The RFC 2253 subject is cut from the first CN= to the next comma or the end, e.g.
        // CN=a.example,O=Org gives a.example.
        String subjName = cert.getSubjectX500Principal().getName();
        // parse the common name portion of the certificate subject
        int dn = subjName.indexOf("CN=");
        if (dn != -1) {
            int dc = subjName.indexOf(",", dn);
            if (dc == -1) {
                dc = subjName.length();
            }
            String commonName = subjName.substring(dn + 3, dc);
            altNames.add(commonName);
        }
        try {
            // The second element of each SAN entry is added whatever its type, and an error keeps
            // the names gathered so far.
            Collection<List<?>> altNameObjs = cert.getSubjectAlternativeNames();
            if (altNameObjs != null) {
                for (Object obj : altNameObjs) {
                    if (obj instanceof List) {
                        altNames.add(((List<?>) obj).get(1).toString());
                    }
                }
            }
        } catch (Exception ignored) {
        }

        for (String altName : altNames) {
            if (hostname != null && hostname.length() != 0 && !hostname.startsWith(".") && !hostname.endsWith("..") && altName != null && altName.length() != 0 && !altName.startsWith(".") && !altName.endsWith("..")) {
                // Both names gain a trailing dot, so example.com equals example.com.; hostname
                // keeps its dot for later candidates.
                if (!hostname.endsWith(".")) {
                    hostname = hostname + ".";
                }

                if (!altName.endsWith(".")) {
                    altName = altName + ".";
                }

                altName = altName.toLowerCase(Locale.US);
                if (!altName.contains("*")) {
                    ok = hostname.equals(altName);
                } else if (altName.startsWith("*.") && altName.indexOf(42, 1) == -1 && hostname.length() >= altName.length() && !"*.".equals(altName)) {
                    altName = altName.substring(1);
                    if (!hostname.endsWith(altName)) {
                        ok = false;
                    } else {
                        int suffixStart = hostname.length() - altName.length();
                        // The star covers one label: a.example.com. has its suffix at index 1 with
                        // no dot before it, so it matches, while b.a.example.com. has its suffix
                        // at 3 with a dot at 1, so it fails.
                        if (suffixStart > 0 && hostname.lastIndexOf('.', suffixStart - 1) != -1) {
                            ok = false;
                        } else {
                            ok = true;
                        }
                    }
                } else {
                    ok = false;
                }
            } else {
                ok = false;
            }
            if (ok) {
                return true;
            }
        }

        return false;
    }
}
