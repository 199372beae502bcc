package com.prinevia.zips.ui.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Parses the different URIs used by ZIPS:
 * activation URIs carrying a token, OAuth responses and encoded zips:// login URIs.
 */
@SuppressWarnings({"WeakerAccess","unused"})
public class ZipsUriParser {
    // Raw URI as received. The type checks and the token and MDM getters read this string, not the
    // decoded one.
    private String uri = "";
    // Both parts come from the decoded form. They stay "" when decoding throws or the decoded text
    // holds no '?'.
    private String query = "";
    private String baseUri = "";
    private Intent intent;

    public ZipsUriParser(String uri) {
        this.uri = uri;
        parseUri();
    }

    public ZipsUriParser(Intent intent) {
        // A missing intent or missing data gives "", so only the OPENID extra can make a type
        // check true.
        this.uri = ((intent != null) && (intent.getDataString() != null)) ? intent.getDataString() : "";
        this.intent = intent;
        parseUri();
    }

    private String buildAcceptorUrl(String domain) {
        // The domain may hold only letters, digits, dots and hyphens. The URL is then https on
        // port 443 with path "srx", and the host is the domain followed by "-acceptor".
        if (!TextUtils.isEmpty(domain) && domain.matches("[A-Za-z0-9.-]+")) {
            return "https" + "://" + domain + "-acceptor.vendor.example:" + "443" + "/" + "srx";
        } else {
            return "";
        }
    }

    private void parseUri() {
        if (!TextUtils.isEmpty(uri)) {
            try {
                String transformedUri = uri.startsWith("zips://") ? uri.substring(7) : uri;
                String decoded = StringTransformer.shiftLetters(transformedUri, 13);
                decoded = StringTransformer.shiftDigits(decoded);
                if (!TextUtils.isEmpty(decoded)) {
                    // The limit of 2 splits at the first '?' only: "a?b?c" gives base "a" and
                    // query "b?c".
                    String[] array = decoded.split("\\?", 2);
                    if (array.length == 2) {
                        baseUri = array[0];
                        query = array[1];
                    }
                }

            } catch (Exception e) {
                final String message = "\tException: " + e;
            }
        }
        final String base = "\tOriginal URI: " + uri;
        final String msg1 = "\tisActivationUri=" + isActivationUri();
        final String msg2 = "\tisOAuthResponseUri=" + isOAuthResponseUri();
        final String msg3 = "\tisLoginUri=" + isLoginUri();
    }

    public String getAcceptorUrl() {
        // The decoded query is used as the domain of the acceptor URL. A query that is empty or holds
        // anything but letters, digits, dots and hyphens gives an empty URL.
        return buildAcceptorUrl(query);
    }

    public String getToken() {
        String token = "";
        try {
            if (isActivationUri()) {
                Uri parsedUri = Uri.parse(uri);
                // Taken from the raw URI through Uri.getQueryParameter.
                return parsedUri.getQueryParameter("token");
            }
        } catch (Exception e) {
            final String message = "\tException:" + e;
        }
        return token;
    }
    public String getMdmId() {
        String mdmId = "";
        try {
            if (isActivationUri()) {
                Uri parsedUri = Uri.parse(uri);
                // Tries the upper-case parameter name first and falls back to the lower-case one.
                // The result is "" if neither is present or this is not an activation URI.
                String value = parsedUri.getQueryParameter("MDM_ID");
                if (TextUtils.isEmpty(value)) {
                    value = parsedUri.getQueryParameter("mdm_id");
                }
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }
        } catch (Exception e) {
            final String message = "\tException:" + e;
        }
        return mdmId;
    }

    public String getBaseUri() {
        return baseUri;
    }

    public boolean isActivationUri() {
        // Matches the text anywhere in the raw URI, not only in its path.
        return (uri.contains("activation?token="));
    }

    public boolean isLoginUri() {
        return !isActivationUri() && !isOAuthResponseUri()
                && uri.startsWith("zips://")
                && !TextUtils.isEmpty(query)
                && !TextUtils.isEmpty(baseUri);
    }

    public boolean isOAuthResponseUri() {
        return (uri.startsWith("zips://ping")
                || (intent != null && intent.getBooleanExtra("OPENID", false)));
    }
}
