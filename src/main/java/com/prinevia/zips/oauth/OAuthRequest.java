/*
 * Builds and sends the OAuth 2.0 calls for one PingSession: the browser authorization URL carrying
 * a PKCE challenge, and the token, refresh, introspection, revocation and userinfo requests
 * against the session's base URL. Each request method reads values from the session, assembles a
 * URL or a form body, and passes it to doGet or doPost. Those helpers open an HttpsURLConnection
 * that uses the socket factory from PinnedCertStore and wrap the result in an OAuthResponse.
 * Neither helper throws: any failure yields a response with status -1, so callers test isSuccess()
 * instead of catching. Nothing here writes to the session, so the caller must store the PKCE pair
 * and state before calling buildAuthorizationUrl.
 */
package com.prinevia.zips.oauth;

import android.text.TextUtils;

import com.prinevia.zdetection.apisecurity.PinnedCertStore;

import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

class OAuthRequest {
    /**
     * Shared by exchangeCode and refreshTokens and appended directly to the base URL, which
     * setBaseUrl has already stripped of a trailing slash.
     */
    private final String tokenPath = "/as/token.oauth2";
    /**
     * The same value goes into the authorization URL and the code exchange, and the two must
     * match; PingManager accepts incoming redirects whose host is "ping".
     */
    private final String redirectUri = "zips://ping";
    private PingSession session;

    OAuthRequest(PingSession session) {
        this.session = session;
    }

    /**
     * Sends the Authorization header only when it is non-empty. Any exception, such as a malformed
     * URL, a TLS failure or a read error, leaves result null, so the caller gets status -1 instead
     * of an exception.
     */
    private OAuthResponse doGet(String url, String authHeader) {
        String logMessage = "\turl=" + url;
        logMessage += "\tauthHeader: " + authHeader;
        OAuthResponse result = null;
        try {
            PinnedCertStore certStore = PinnedCertStore.getInstance();
            URL urlObj = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) urlObj.openConnection();
            // Replaces the default socket factory for this connection only, so the TLS handshake
            // is checked against PinnedCertStore's context.
            conn.setSSLSocketFactory(certStore.getContext().getSocketFactory());
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            if (!TextUtils.isEmpty(authHeader)) {
                conn.setRequestProperty("Authorization", authHeader);
            }
            conn.connect();
            // Reading the status code completes the request, and readResponse then chooses the
            // error stream or the input stream.
            result = new OAuthResponse(conn.getResponseCode());
            result.readResponse(conn);
            logMessage = "\tGot response code: " + result.getStatusCode();

            conn.disconnect();
        } catch (Exception e) {
        }
        if (result == null) {
            result = new OAuthResponse(-1);
        }
        return result;
    }

    /**
     * Same flow as doGet, plus a form-encoded body. The body is written and the stream closed
     * before getResponseCode, because reading the status is what sends the request and waits for
     * the reply.
     */
    private OAuthResponse doPost(String url, String postBody, String authHeader) {
        String logMessage = "\turl=" + url;
        logMessage += "\tauthHeader: " + authHeader;
        logMessage += "\tpostBody: " + postBody;
        OAuthResponse result = null;
        try {
            PinnedCertStore certStore = PinnedCertStore.getInstance();
            URL urlObj = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) urlObj.openConnection();
            conn.setSSLSocketFactory(certStore.getContext().getSocketFactory());
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            if (!TextUtils.isEmpty(authHeader)) {
                conn.setRequestProperty("Authorization", authHeader);
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.connect();

            DataOutputStream os = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so the body is sent as
            // intended only while it is ASCII; urlEncode output always is.
            os.writeBytes (postBody);
            os.flush();
            os.close();

            result = new OAuthResponse(conn.getResponseCode());
            result.readResponse(conn);
            logMessage = "\tGot response code: " + result.getStatusCode();

            conn.disconnect();
        } catch (Exception e) {
        }

        if (result == null) {
            result = new OAuthResponse(-1);
        }
        return result;
    }

    /**
     * Form-encodes a value, turning "a b/c" into "a+b%2Fc". "UTF8" is an accepted alias for UTF-8.
     * Any exception, including a null argument, yields "".
     */
    private String urlEncode(String str) {
        String result = "";
        try {
            result = URLEncoder.encode(str, "UTF8");
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Concatenates the query by hand, so each value is either encoded here or already URL-safe,
     * like the UUID state and the fixed scope.
     */
    String buildAuthorizationUrl(String userName) {
        String logMessage = "getAuthorizationUrl("; logMessage += userName + ")";
        String result = session.getBaseUrl() + "/as/authorization.oauth2";
        result += "?client_id=" + urlEncode(session.getClientId());
        result += "&response_type=code";
        result += "&prompt=login";
        // The method and the challenge both come from PkceUtil and agree: "S256" goes with a
        // hashed challenge, and "plain" goes with the verifier itself.
        result += "&code_challenge_method=" + PkceUtil.getChallengeMethod();
        result += "&code_challenge=" + urlEncode(session.getPkceChallenge());
        result += "&redirect_uri=" + urlEncode(redirectUri);
        result += "&scope=openid%20profile%20email";
        // The server echoes this value back on the redirect, and handleAuthorizationResponse
        // compares it with the stored state to reject redirects that belong to another login.
        result += "&state=" + session.getState();
        result += "&acr_values=urn:acr:form";

        logMessage = "\tURL: " + result;
        return result;
    }

    OAuthResponse fetchUserInfo() {
        String url = session.getBaseUrl() + "/idp/userinfo.openid";
        // The userinfo endpoint authenticates with the access token alone, sent as a bearer
        // header.
        String authHeader = "Bearer " + session.getAccessToken();
        return doGet(url, authHeader);
    }

    OAuthResponse introspect() {
        String url = session.getBaseUrl() + "/as/introspect.oauth2";
        String authHeader = "Bearer " + session.getAccessToken();
        // The access token is sent twice: as the bearer header and as the token being inspected,
        // along with the client credentials.
        String postBody = "token=" + session.getAccessToken();
        postBody += "&client_secret=" + session.getClientSecret();
        postBody += "&token_type_hint=access_token";
        postBody += "&client_id=" + urlEncode(session.getClientId());
        return doPost(url, postBody, authHeader);
    }

    OAuthResponse refreshTokens() {
        String url = session.getBaseUrl() + tokenPath;
        String postBody = "client_id=" + session.getClientId();
        postBody += "&grant_type=refresh_token";
        postBody += "&refresh_token=" + session.getRefreshToken();
        // Passing "" makes doPost skip the Authorization header; the client is identified only by
        // client_id in the body.
        return doPost(url, postBody, "");
    }

    OAuthResponse exchangeCode(String code) {
        String url = session.getBaseUrl() + tokenPath;
        String postBody = "client_id=" + session.getClientId();
        postBody += "&grant_type=authorization_code";
        postBody += "&client_secret=" + session.getClientSecret();
        postBody += "&scope=openid%20profile%20email";
        // This must be the verifier whose challenge went into the authorization URL;
        // setPkceChallenge stores the two together so they stay paired.
        postBody += "&code_verifier=" + urlEncode(session.getCodeVerifier());
        postBody += "&code=" + urlEncode(code);
        postBody += "&redirect_uri=" + redirectUri;
        return doPost(url, postBody, "");
    }

    public OAuthResponse revokeToken() {
        // Revokes only the access token. PingManager's handleRevokeResponse ignores the response.
        String url = session.getBaseUrl() + "/as/revoke_token.oauth2";
        String postBody = "client_id=" + session.getClientId();
        postBody += "&token=" + session.getAccessToken();
        postBody += "&client_secret=" + session.getClientSecret();
        postBody += "&token_type_hint=access_token";
        return doPost(url, postBody, "");
    }

}
