/*
 * Decides whether a TLS peer certificate covers a requested host name. getHostNames gathers
 * candidate names from the subject's CN entries and from DNS-type subject alternative names.
 * verify compares the requested name with each candidate of the first peer certificate only. It
 * accepts an exact case-insensitive match, or a dotted suffix that leaves exactly one extra
 * leading label. extractCommonName separately returns the first CN value of any principal.
 */
package com.prinevia;

import com.prinevia.zlog.ZLog;

import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Hostname verification based on the certificate subject and alternative names
 */
public class CertificateHostVerifier implements HostnameVerifier {

    /**
     * Splits the principal's string form on commas and returns the text after CN= in the first
     * trimmed item that starts with it, or null when no item does.
     */
    public static String extractCommonName(Principal principal) {
        final String principalCN = "CN=";
        final String[] principalItems = principal.toString().split(",");
        for(final String item: principalItems) {
            final String itemEntry = item.trim();
            if(itemEntry.startsWith(principalCN)) {
                final String certificateCN = itemEntry.substring(principalCN.length(), itemEntry.length());
                ZLog.d("getCNFromSubject: " + principalCN +certificateCN);
                return certificateCN;
            }
        }
        return null;
    }

    public static List<String> getHostNames(Certificate cert) {
        final ArrayList<String> hosts = new ArrayList<String>();

        // The cast throws ClassCastException for a non-X.509 certificate, outside the try below,
        // which is why verify checks the type first.
        final X509Certificate x509Certificate = (X509Certificate) cert;
        final String subject  = x509Certificate.getSubjectDN().toString();

        // Getting CN and DN:
        final String[] fields = subject.split(",");
        try {
            for (final String field : fields) {
                if (Pattern.compile("( )*CN=").matcher(field).find()) {
                    // Removes leading spaces, CN= and any asterisks, so a CN of *.example.com is
                    // stored as .example.com, which verify treats as a wildcard suffix.
                    String host = field.replaceFirst("( )*CN=(\\*)*", "");
                    ZLog.d("getHostFromCertificates: " + "CN=" + host);
                    hosts.add(host);
                }
            }

            // Getting the DNS in the extentions:
            Collection <List<?>> subjectAltNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAltNames!=null) {
                for (final List<?> subjectAltName : subjectAltNames) {
                    // Type 2 is a DNS name according to RFC 5280
                    if (((Integer) subjectAltName.get(0)).intValue() == 2 && subjectAltName.get(1) instanceof String) {
                        String altHost = (String) subjectAltName.get(1);
                        // The leading asterisk is stripped only for this duplicate check, so a SAN
                        // *.example.com is skipped when the CN already gave .example.com; a new
                        // name is stored with its asterisk.
                        if (!hosts.contains(altHost.replaceFirst("^\\*", "")) ) {
                            hosts.add( (String) subjectAltName.get(1));
                            ZLog.d("getHostFromCertificates: " + "DNS=" + subjectAltName.get(1));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception while reading names ends collection, and the names gathered so far are
            // still returned.
            ZLog.d("getHostFromCertificates: " + "can't get alternative names");
        }

        return hosts;
    }

    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        try {
            for (final Certificate certificate : sslSession.getPeerCertificates()) {
                // A first certificate that is not X.509 ends the loop, so verify returns false.
                if (!(certificate instanceof X509Certificate)) {
                    break;
                }
                for (String host : getHostNames(certificate)) {
                    if (host.equalsIgnoreCase(hostname)) {
                        return true;
                    }
                    // a wildcard entry covers exactly one extra leading label
                    String suffix = host.startsWith("*") ? host.substring(1) : host;
                    // Example: host *.example.com gives suffix .example.com (12 chars); for
                    // a.example.com labelEnd is 1, the region matches and the first dot is at 1,
                    // so it passes, while b.a.example.com fails because its first dot is at 1, not
                    // 3.
                    int labelEnd = hostname.length() - suffix.length();
                    if (suffix.startsWith(".") && labelEnd > 0
                            && hostname.regionMatches(true, labelEnd, suffix, 0, suffix.length())
                            && hostname.indexOf('.') == labelEnd) {
                        return true;
                    }
                }
                // only the leaf certificate is matched against the host name
                break;
            }
        } catch (SSLPeerUnverifiedException e) {
            // An unverified peer yields false, the same result as no matching name.
            ZLog.d("verify: peer not verified");
        }
        return false;
    }
}
