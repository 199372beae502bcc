package com.prinevia.zips.openid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.OAuthIntentEvent;
import com.prinevia.zips.events.model.OAuthResultEvent;
import com.prinevia.zips.events.model.OAuthStateEvent;
import com.prinevia.zips.events.model.ZipsPausedEvent;
import com.prinevia.zips.events.model.ZipsResumedEvent;
import com.prinevia.zips.prefs.ZipsValues;
import com.prinevia.zips.ui.util.ThreadingHelper;

import java.nio.charset.StandardCharsets;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenIdSessionManager implements
        AuthorizationService.TokenResponseCallback,
        AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
    private AuthorizationService authService;
    private AuthorizationServiceConfiguration serviceConfig;
    private AuthState authState;
    private OAuthStateEvent state;
    private Context appContext;

    private final String redirectUri = "com.prinevia.zips://okta";
    private final String scope = "openid email profile";
    private boolean waitingForTokenResponse = false;

    private String username = "";
    private String baseUrl = "";
    private String clientId = "";

    /**
     * Constructor. Create a new session manager.
     *
     * @param context Context object that provides access to Android resources
     */
    public OpenIdSessionManager(Context context) {
        appContext = context;

        // Session restore runs off the calling thread, so authState may still be null, or may be
        // replaced, after the constructor returns.
        ThreadingHelper.execute(() -> { restoreSessionAsync(); });
        EventPoster.register(this);

        // default state
        setState(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
    }


    /**
     * Returns the second dot-separated segment of a JWT, decoded from URL-safe Base64 as UTF-8,
     * without checking the signature. A string with fewer than two parts yields "". For example,
     * "a.b.c" decodes "b".
     */
    private String decodeJwtPayload(String jwtString) throws Exception {
        final String[] jwtParts = jwtString.split("\\.");
        String data = "";

        if (jwtParts.length >= 2) {
            final byte[] jwtBodyByte = Base64.decode(jwtParts[1], Base64.URL_SAFE);
            final String jwtBodyString = new String(jwtBodyByte, StandardCharsets.UTF_8);
            data = jwtBodyString;
        }
        return data;
    }


    /**
     * Called by onEvent(OAuthIntentEvent)
     *
     * @param data Intent created after authentication
     */
    private void handleAuthResponse(Intent data) {
        String message = "\tintent:" + data;

        AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(data);
        AuthorizationException exception = AuthorizationException.fromIntent(data);

        // AuthState is replaced only when the intent carries a response or an error. An unrelated
        // intent leaves the previous state in place.
        if (authResponse != null || exception != null) {
            authState = new AuthState(authResponse, exception);
        }

        // When authResponse is null, exception may also be null, so the failure text can read
        // "null". The result is always reported as ACCESS_DENIED, and the sign-in ends there.
        if (authResponse != null) {    // Authorization was successful, make token request
            performTokenRequest(authResponse.createTokenExchangeRequest());
        } else {
            String failureMessage = "Authorization failed: " + exception;
            EventPoster.postSticky(OAuthResultEvent.of(
                    OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                    baseUrl,
                    "Authorization failed.",
                    OAuthResultEvent.OAuthError.ACCESS_DENIED));     // Assume the user denied the request.
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
        }
    }


    /**
     * Initializes the AuthorizationService, if it's not already been initialized, or if the
     * incoming context is different than the one that was used to initialize it previously.
     *
     * @param callingActivity context for which the service is created
     */
    private void initService(Context callingActivity) {
        synchronized (this) {
            String message = "initService() context=" + callingActivity.getClass().getSimpleName();

            // If there is an existing service but it's for a different caller, reset the service.
            if (authService != null && appContext != callingActivity) {
                appContext = null;

                authService.dispose();
                authService = null;
            }

            // If there's no existing service instance, create a new one for the caller.
            if (authService == null) {
                appContext = callingActivity;

                authService = new AuthorizationService(callingActivity);
            }
        }
    }


    /**
     * Loads the saved AuthState instance (if any) from ZipsValues.
     */
    private void restoreSessionAsync() {
        loadAuthState();
    }


    private void loadAuthState() {
        // An empty or missing value means no saved session, and authState is left unchanged. JSON
        // that cannot be parsed is also ignored.
        String stateJson = ZipsValues.getString("auth_state");

        if (!TextUtils.isEmpty(stateJson)) {
            try {
                authState = AuthState.jsonDeserialize(stateJson);
            }
            catch (JSONException ex) {
                String message = "\tException: " + ex;
            }
        }
    }


    private void performTokenRequest(TokenRequest request) {
        // Reuses appContext, so the service stays bound to the last caller. If nothing was
        // initialised yet, a fresh service is built from it.
        initService(appContext);
        authService.performTokenRequest(request, this);
    }


    private void logTokenClaims() {
        if (authState != null) {
            try {
                String message = "\tAuthState: " + authState.jsonSerializeString();

                if (!TextUtils.isEmpty(authState.getIdToken())) {
                    String claims = "\tID: " + decodeJwtPayload(authState.getIdToken());
                }
                if (!TextUtils.isEmpty(authState.getAccessToken())) {
                    String claims = "\tAccess: " + decodeJwtPayload(authState.getAccessToken());
                }
            }
            catch (Exception ex) {
                String message = "\tException: " + ex;
            }
        }
    }


    private void saveAuthState() {

        if (authState != null) {
            // A null authState writes nothing, so the previously stored JSON stays in place.
            ZipsValues.putString("auth_state", authState.jsonSerializeString());
        }

        logTokenClaims();
    }


    private void sendAuthorizationRequest(String baseUrl, String clientId) {
        String message = "sendAuthorizationRequest(): url=" + baseUrl;

        // This uses the configuration stored by onFetchConfigurationCompleted, so it must run only
        // after a fetch has succeeded.
        AuthorizationServiceConfiguration serviceConfig = getServiceConfiguration();

        String endpointMessage = "\tMaking auth request to " + serviceConfig.authorizationEndpoint;

        AuthorizationRequest authRequest = new AuthorizationRequest.Builder(
                serviceConfig,
                clientId,
                "code",
                Uri.parse(redirectUri)).setScope(scope)
                                       .build();                             // Build the request and launch it through the authorization service

        Intent intent = new Intent(appContext, ZipsActivity.class);
        intent.putExtra("OPENID", true);
        // The request hash serves as the PendingIntent request code, so each authorization request
        // gets its own PendingIntent. The intent is marked with the "OPENID" extra for
        // ZipsActivity.
        PendingIntent.getActivity(appContext, authRequest.hashCode(), intent, 0);

        authService.performAuthorizationRequest(authRequest, PendingIntent.getActivity(appContext, authRequest.hashCode(), intent, 0));
    }


    private void setState(OAuthStateEvent state) {
        this.state = state;
        // The state is posted as sticky so that subscribers registering later still receive the
        // latest state; clearSession removes it again.
        EventPoster.postSticky(state);
    }


    /**
     * Called when a token request completes.
     *
     * @see AuthorizationService.TokenResponseCallback#onTokenRequestCompleted
     */
    @Override
    public void onTokenRequestCompleted(TokenResponse response, AuthorizationException exception) {
        // The wait flag is cleared before processing, so a later resume event will not report
        // NO_SSO_RESPONSE for this request.
        waitingForTokenResponse = false;

        // Create an "empty" AuthState if needed.
        if (authState == null) {
            authState = new AuthState();
        }

        authState.update(response, exception);
        saveAuthState();

        String enteredMessage = "\tUser entered: " + username;
        String tokenMessage = "\tToken has: " + getUsername();

        // An error is posted when the exchange failed or when hasValidAccessToken() is false
        // (no usable access token); otherwise the tokens with the ID token's user. IDLE is
        // posted afterwards in every case.
        if ((exception != null) || !hasValidAccessToken()) {

            EventPoster.postSticky(
                    OAuthResultEvent.of(
                            OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                            baseUrl,
                            "No token from Browser.",
                            OAuthResultEvent.OAuthError.INVALID_TOKEN));
        } else {
            EventPoster.postSticky(OAuthResultEvent.ofTokens(OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                    getUsername(), getUsername(), getIdToken(), baseUrl));
        }
        EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
    }


    /**
     * Called after fetching the {@link AuthorizationServiceConfiguration} based on the Issuer URI. At this
     * point we have the token request endpoint and the authorization request endpoints from the
     * discovery document, so we can proceed to authenticate the user in the browser, and exchange
     * the authorization code for a set of tokens.
     *
     * @param config    a configuration with the token endpoint, authorization endpoint
     *                  (if available).
     * @param exception an exception that occurred during the request, or null.
     */
    @Override
    public void onFetchConfigurationCompleted(AuthorizationServiceConfiguration config,
            AuthorizationException exception) {
        // The configuration is stored even on failure, and the null config overwrites any earlier
        // one.
        serviceConfig = config;

        if (exception != null) {
            waitingForTokenResponse = false;
            EventPoster.postSticky(
                    OAuthResultEvent.of(
                            OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                            baseUrl,
                            "No configuration for this OpenID client.",
                            OAuthResultEvent.OAuthError.OTHER));
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
        } else {
            // Uses the baseUrl and clientId saved by requestLogin, since this callback carries
            // neither.
            sendAuthorizationRequest(baseUrl, clientId);
        }
    }

    /**
     * Both token getters dereference authState without a check, so a session must be loaded or
     * requested first.
     */
    public String getAccessToken() {
        return authState.getAccessToken();
    }


    public String getIdToken() {
        return authState.getIdToken();
    }


    protected AuthorizationServiceConfiguration getServiceConfiguration() {
        return serviceConfig;
    }


    /**
     * Prefers "preferred_username", then "email". Returns "" when neither claim is present or when
     * the ID token is missing or can't be parsed.
     */
    public String getUsername() {
        try {
            // Identity Tokens Use "preferred_username"
            JSONObject claims = new JSONObject(decodeJwtPayload(authState.getIdToken()));

            if (claims.has("preferred_username")) {
                return claims.getString("preferred_username");
            } else if (claims.has("email")) {
                return claims.getString("email");
            }
        }
        catch (Exception ex) {
            String message = "\tException: " + ex;
        }
        return "";
    }


    /**
     * A session counts as signed in when a refresh token exists.
     */
    public boolean isSignedIn() {
        return (authState != null) && !TextUtils.isEmpty(authState.getRefreshToken());
    }


    /**
     * Returns false when there is no access token. Otherwise it returns the inverse of
     * getNeedsTokenRefresh().
     */
    public boolean hasValidAccessToken() {
        if ((authState != null) && !TextUtils.isEmpty(authState.getAccessToken())) {
            return !authState.getNeedsTokenRefresh();
        } else {
            return false;
        }
    }


    ////
    /// Handle events (subscribe)
    //

    // Called from different thread
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(OAuthIntentEvent event) {
        String message = "onEvent:" + event.toString();
        String waitingMessage = "\twaitingForTokenResponse=" + waitingForTokenResponse;
        // Only AppAuth's completion intent (marked "OPENID", see sendAuthorizationRequest) is
        // handled here; another redirect (Ping's) is not. Cleared before handling, so the resume
        // check cannot also fire for this redirect.
        if (event.getIntent() == null || !event.getIntent().getBooleanExtra("OPENID", false)) {
            return;
        }
        waitingForTokenResponse = false;
        handleAuthResponse(event.getIntent());
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ZipsPausedEvent event) {
        String message = "onEvent:" + event.toString();
    }


    /**
     * When we pause for login (to display the web form) zIPS leaves the
     * application, which will pause it. When we return to the app, resume
     * event is posted.  zIPS send this event whenever it is resumed. Here we
     * post error if we are still waiting for the SSO response.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ZipsResumedEvent event) {
        String message = "onEvent:" + event.toString();
        String waitingMessage = "\twaitingForTokenResponse=" + waitingForTokenResponse;

        // An error fires only while a request is still pending on resume. The error is posted
        // before IDLE, so listeners see the failure first.
        if (waitingForTokenResponse && !hasValidAccessToken()) {
            waitingForTokenResponse = false;
            EventPoster.postSticky(
                    OAuthResultEvent.of(
                            OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                            baseUrl,
                            "zIPS resumed without any tokens..",
                            OAuthResultEvent.OAuthError.NO_SSO_RESPONSE));
            // change state to idle AFTER the error
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
        }
    }


    /**
     * Nothing is posted when isSignedIn() is false. State stays unchanged and no callback follows.
     */
    public void refreshSession(Context context) {
        initService(context);

        if (isSignedIn()) {
            waitingForTokenResponse = true;

            setState(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));

            performTokenRequest(authState.createTokenRefreshRequest());
        }
    }


    public void requestLogin(Context context, String username, String baseUrl, String clientId) {
        String message = "requestLogin(): baseUrl=" + baseUrl;
        initService(context);

        waitingForTokenResponse = true;
        this.username = username;
        this.baseUrl = baseUrl;
        this.clientId = clientId;

        setState(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));

        Uri metadataURL = Uri.parse(baseUrl + "/.well-known/openid-configuration");

        // The result arrives in onFetchConfigurationCompleted, which continues the login flow.
        AuthorizationServiceConfiguration.fetchFromUrl(metadataURL, this);
    }


    public void clearSession() {
        baseUrl = "";
        username = "";
        clientId = "";
        authState = null;

        if (authService != null) {
            authService.dispose();
            authService = null;
        }

        // An empty string counts as "no saved session" in loadAuthState.
        ZipsValues.putString("auth_state", "");

        waitingForTokenResponse = false;

        if (authService != null) {
            authService.dispose();
            authService = null;
        }

        // The sticky state is removed, and the new IDLE state is not reposted.
        EventPoster.removeSticky(state);
        state = OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE);
    }
}
