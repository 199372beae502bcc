/*
 * Result of an OAuth request, tagged with its request type. ofTokens fills user name, email and ID
 * token with no error and an empty access token. of fills an access token and error code and
 * leaves the user fields as empty strings. Both factories end in the seven-argument constructor,
 * which derives the error flag from the error code.
 */
package com.prinevia.zips.events.model;

public class OAuthResultEvent {
    private String baseUrl;
    private String name;
    private String email;
    private String accessToken;
    private String idToken;
    /**
     * These defaults are always overwritten, because every constructor path reaches the full
     * constructor.
     */
    private OAuthError error = OAuthError.NONE;
    private boolean hasError = false;
    private OAuthRequestType type;

    /**
     * Token path: the access token becomes "" and the error NONE, so hasErrorFlag returns false.
     */
    private OAuthResultEvent(OAuthRequestType type, String name, String email, String idToken, String baseUrl) {
        this(type, name, email, idToken, baseUrl, "", OAuthError.NONE);
    }

    private OAuthResultEvent(OAuthRequestType type, String name, String email, String idToken, String baseUrl,
                             String accessToken, OAuthError error) {
        this.type = type;
        this.name = name;
        this.email = email;
        this.idToken = idToken;
        this.baseUrl = baseUrl;
        this.accessToken = accessToken;
        this.error = error;
        // Any value other than NONE sets the flag: ACCESS_DENIED gives true, and a null error also
        // gives true because null is not NONE.
        this.hasError = error != OAuthError.NONE;
    }

    private OAuthResultEvent(OAuthRequestType type, String baseUrl, String accessToken, OAuthError error) {
        // The user fields become empty strings rather than null, so getters never return null on
        // this path unless null was passed in.
        this(type, "", "", "", baseUrl, accessToken, error);
    }

    public static OAuthResultEvent of(OAuthRequestType type, String baseUrl, String accessToken, OAuthError error) {
        return new OAuthResultEvent(type, baseUrl, accessToken, error);
    }

    public static OAuthResultEvent ofTokens(OAuthRequestType type, String name, String email, String idToken, String baseUrl) {
        return new OAuthResultEvent(type, name, email, idToken, baseUrl);
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public OAuthError getError() {
        return error;
    }

    public OAuthRequestType getType() {
        return type;
    }

    public boolean hasErrorFlag() {
        return hasError;
    }

    @Override
    public String toString() {
        return "OAuthIntentEvent: type=" + type + " email=" + name + " baseUrl=" + baseUrl + " idToken=" + idToken;
    }

    /**
     * Which request produced the result, so one subscriber can tell results for different requests
     * apart.
     */
    public enum OAuthRequestType {
        GET_TOKEN,
        REFRESH_TOKEN,
        USER_INFO,
        INTROSPECT,
    }

    /**
     * NONE means success; any other constant makes hasErrorFlag true.
     */
    public enum OAuthError {
        NONE,
        ACCESS_DENIED,
        USER_MISMATCH,
        NO_SSO_RESPONSE,
        INVALID_TOKEN,
        USER_INFO_MISSING,
        OTHER,
    }
}
