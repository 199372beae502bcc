/*
 * Holds one OAuth session's tokens, server settings, PKCE pair and login state in memory, and
 * mirrors part of them to the private "ping_token" SharedPreferences. save and load cover the
 * access, refresh and id tokens, base URL, user name, client id, client secret and expiration. The
 * PKCE verifier, challenge and state are kept only in memory, so they last only as long as this
 * object. Both persistence methods do nothing when FragmentUtils.getContext() returns null.
 * PingManager owns the single instance and updates it from its handler thread.
 */
package com.prinevia.zips.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.zips.base.FragmentUtils;

public class PingSession {
    private String accessToken = "";
    private String refreshToken = "";
    private String idToken = "";
    private String pkceChallenge = "";
    private String codeVerifier = "";
    private String state = "";
    private String baseUrl = "";
    private String userName = "";
    private String clientId = "";
    private String clientSecret = "";
    /**
     * An absolute time in epoch milliseconds. The initial 0 counts as already expired.
     */
    private long expiration = 0;

    PingSession() {}

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Leaves codeVerifier, clientSecret and expiration unchanged. The immediate save stores the
     * cleared fields as "".
     */
    void clear() {
        accessToken = "";
        refreshToken = "";
        idToken = "";
        pkceChallenge = "";
        state = "";
        baseUrl = "";
        userName = "";
        clientId = "";
        save();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    String getCodeVerifier() {
        return codeVerifier;
    }

    String getClientId() {
        return clientId;
    }

    String getClientSecret() {
        return clientSecret;
    }

    public String getIdToken() {
        return idToken;
    }

    String getPkceChallenge() {
        String logMessage = "getPkceChallenge: " + pkceChallenge;
        return pkceChallenge;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    String getState() {
        return state;
    }

    public String getUserName() {
        return userName;
    }

    boolean hasRefreshToken() {
        return !TextUtils.isEmpty(refreshToken);
    }

    boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(idToken);
    }

    boolean isExpired() {
        String bool;
        bool = "isExpired: " + (System.currentTimeMillis() >= expiration);
        bool = "\texpiration: " + expiration;
        bool = "\tcurrent:" + System.currentTimeMillis();
        // The equal case counts as expired, so an expiration set to exactly now is already past.
        return System.currentTimeMillis() >= expiration;
    }

    /**
     * If the expiration key is missing, it defaults to the current time, which isExpired treats as
     * expired. Returns true only when both the access token and the refresh token are present.
     */
    boolean load() {
        Context context = FragmentUtils.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("ping_token", Context.MODE_PRIVATE);
            accessToken = prefs.getString("accessToken", "");
            refreshToken = prefs.getString("refreshToken", "");
            idToken = prefs.getString("idToken", "");
            baseUrl = prefs.getString("baseUrl", "");
            userName = prefs.getString("userName", "");
            clientId = prefs.getString("clientId", "");
            clientSecret = prefs.getString("clientSecret", "");
            expiration = prefs.getLong("expiration", System.currentTimeMillis());
        }
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }


    void save() {
        Context context = FragmentUtils.getContext();
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("ping_token", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("accessToken", accessToken);
            editor.putString("refreshToken", refreshToken);
            editor.putString("idToken", idToken);
            editor.putString("baseUrl", baseUrl);
            editor.putString("userName", userName);
            editor.putString("clientId", clientId);
            editor.putString("clientSecret", clientSecret);
            editor.putLong("expiration", expiration);
            // apply writes to disk asynchronously, but the in-memory fields are already current
            // for any later reads.
            editor.apply();
        }
    }

    void setAccessToken(String token) {
        String logMessage = "setAccessToken: " + token;
        accessToken = token;
    }

    void setBaseUrl(String url) {
        if (url.endsWith("/")) {
            baseUrl = url.substring(0, url.length() - 1);
        } else {
            baseUrl = url;
        }
    }

    void setClientId(String id) {
        clientId = id;
    }

    void setClientSecret(String secret) {
        clientSecret = secret;
    }

    void setExpiration(long value) {
        String logMessage = "setExpiration: " + value;
        expiration = value;
    }

    void setIdToken(String token) {
        String logMessage = "setIdToken: " + token;
        idToken = token;
    }

    /**
     * The verifier and challenge are set together, so exchangeCode always sends the verifier that
     * matches the challenge in the authorization URL.
     */
    void setPkceChallenge(String challenge, String verifier) {
        String logMessage = "setPkceChallenge: " + challenge;
        codeVerifier = verifier;
        pkceChallenge = challenge;
    }

    void setRefreshToken(String token) {
        String logMessage = "setRefreshToken: " + token;
        refreshToken = token;
    }

    void setUserName(String email) {
        userName = email;
    }

    @Override
    public String toString() {
        String s = "PingSession(" + hashCode() + "): ";
        s += "userName= " + userName + " ";
        s += "idToken=" + idToken + " ";
        s += "accessToken=" + accessToken + " ";
        s += "refreshToken=" + refreshToken + " ";
        s += "baseUrl=" + baseUrl + " ";
        s += "clientId=" + clientId;
        return s;
    }
}
