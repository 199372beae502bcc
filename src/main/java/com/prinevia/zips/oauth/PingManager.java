/*
 * Drives the app's OAuth login and token lifecycle. Public request methods post a REQUESTING state
 * and queue a message on a single background HandlerThread. The handle methods run there one at a
 * time: each makes the blocking OAuthRequest call, updates and saves the shared PingSession, and
 * posts sticky OAuthResultEvent and OAuthStateEvent results through EventPoster. Login happens in
 * two halves: handleLoginRequest opens the browser with a fresh PKCE pair and state, and the
 * redirect comes back later as an OAuthIntentEvent that queues handleAuthorizationResponse to
 * exchange the code. waitingForTokenResponse links the two halves, and the resume handler reports
 * a failed login when the app returns without tokens.
 */
package com.prinevia.zips.oauth;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ForcedLogoutEvent;
import com.prinevia.zips.events.model.OAuthIntentEvent;
import com.prinevia.zips.events.model.OAuthResultEvent;
import com.prinevia.zips.events.model.OAuthStateEvent;
import com.prinevia.zips.events.model.ZipsPausedEvent;
import com.prinevia.zips.events.model.ZipsResumedEvent;
import com.prinevia.zips.ui.util.UrlHelper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PingManager {
    private Context context;
    private UrlHelper browserLauncher;
    /**
     * Created lazily by getSession. Every queued message carries this same instance, so all
     * handlers update and save one shared object.
     */
    private PingSession session;
    private Handler handler;
    /**
     * These codes select the branch in handleMessage and are also the keys for hasMessages and
     * removeMessages duplicate checks; each code fixes the type carried in msg.obj.
     */
    private int MSG_LOGIN = 0;
    private int MSG_AUTHORIZATION = 1;
    private int MSG_REFRESH = 2;
    private int MSG_INTROSPECT = 3;
    private int MSG_USER_INFO = 4;
    private int MSG_REVOKE = 5;

    // Set while the browser login is open and a redirect back is expected.
    private boolean waitingForTokenResponse = false;

    /**
     * Runs on an event-bus background thread, not on the handler thread. Any redirect whose host
     * is not "ping" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(OAuthIntentEvent event) {
        String logMessage = "onEvent:" + event.toString();
        // The app shows again before the redirect is delivered, so the resume check below may
        // already have stopped the wait: a zips://ping redirect while a login's state is set is
        // still this login's (handleAuthorizationResponse checks the state).
        if ((waitingForTokenResponse || !TextUtils.isEmpty(getSession().getState()))
                && event.getData() != null && "ping".equals(event.getData().getHost())) {
            // The code exchange is queued instead of run here, so that it happens on the handler
            // thread in order with the other requests.
            queueAuthorizationResponse(event.getData());
            waitingForTokenResponse = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ZipsPausedEvent event) {
        String logMessage = "onEvent:" + event.toString();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ZipsResumedEvent event) {
        String logMessage = "onEvent:" + event.toString();
        logMessage += "\twaitingForTokenResponse=" + waitingForTokenResponse;
        logMessage += "\thasTokens=" + getSession().hasTokens();

        if (waitingForTokenResponse && !getSession().hasTokens()) {
            EventPoster.postSticky(OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                    getSession().getBaseUrl(), "No token from Browser.", OAuthResultEvent.OAuthError.NO_SSO_RESPONSE));
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
            waitingForTokenResponse = false;
        }
    }

    public PingManager(Context context) {
        this.context = context;
        EventPoster.register(this);
        // IDLE is posted sticky so that subscribers registering later still see a starting state.
        EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
        this.browserLauncher = new UrlHelper(context, false, false);

        // A single dedicated thread serializes all network work, so two handlers never run at the
        // same time.
        HandlerThread thread = new HandlerThread("PingManagerThread");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOGIN) {
                    String userName = (String)msg.obj;
                    handleLoginRequest(userName, getSession());
                } else if (msg.what == MSG_AUTHORIZATION) {
                    Uri intentUri = (Uri)msg.obj;
                    handleAuthorizationResponse(intentUri);
                } else if (msg.what == MSG_REFRESH) {
                    PingSession sess = (PingSession)msg.obj;
                    handleRefreshResponse(sess);
                } else if (msg.what == MSG_INTROSPECT) {
                    PingSession sess = (PingSession)msg.obj;
                    handleIntrospectResponse(sess);
                } else if (msg.what == MSG_USER_INFO) {
                    PingSession sess = (PingSession)msg.obj;
                    handleUserInfoResponse(sess);
                } else if (msg.what == MSG_REVOKE) {
                    PingSession sess = (PingSession)msg.obj;
                    handleRevokeResponse(sess);
                }
            }
        };
    }

    private void handleAuthorizationResponse(Uri intentUri) {
        String logMessage = "\turi:" + intentUri.toString();
        PingSession session = getSession();
        OAuthStateEvent.OAuthState destState = OAuthStateEvent.OAuthState.IDLE;
        String error = intentUri.getQueryParameter("error");
        String code = intentUri.getQueryParameter("code");
        String returnedState = intentUri.getQueryParameter("state");
        // The isEmpty guard stops an empty stored state from matching a redirect that carries
        // "state=" with no value.
        boolean stateMatches = !TextUtils.isEmpty(session.getState())
                && TextUtils.equals(session.getState(), returnedState);
        if (error == null && code != null && stateMatches) {
            OAuthRequest request = new OAuthRequest(session);
            OAuthResponse response = request.exchangeCode(code);
            logMessage = "handleAuthorizationResponse(): " + response.isSuccess();
            if (response.isSuccess()) {
                logMessage = "\tJSON: " + response.getJson().toString();
                session.setAccessToken(response.getJsonString("access_token"));
                session.setIdToken(response.getJsonString("id_token"));
                session.setRefreshToken(response.getJsonString("refresh_token"));
                String temp = response.getJsonString("expires_in");
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        // expires_in is relative, so it is added to the current time. For example,
                        // "3600" becomes 3,600,000 ms after now.
                        long expires = TimeUnit.SECONDS.toMillis(Long.parseLong(temp));
                        session.setExpiration(System.currentTimeMillis() + expires);
                    } catch (Exception e) {
                        logMessage = "Exception:" + e;
                    }
                }
                // clear() leaves expiration alone, so if the reply had no expires_in, this check
                // uses whatever expiration the session held before.
                if (hasValidTokens()) {
                    session.save();
                    EventPoster.postSticky(OAuthResultEvent.ofTokens(OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                            session.getUserName(), session.getUserName(), session.getIdToken(), session.getBaseUrl()));
                    destState = OAuthStateEvent.OAuthState.COMPLETE;
                } else {
                    EventPoster.postSticky(OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                            session.getBaseUrl(), "Tokens not valid.", OAuthResultEvent.OAuthError.OTHER));
                    // clear() also saves, so the stored tokens are wiped as well.
                    session.clear();
                }
            } else {
                EventPoster.postSticky(OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                        session.getBaseUrl(), "HTTP error...", OAuthResultEvent.OAuthError.OTHER));
                session.clear();
            }
        } else {
            logMessage = "An Error Occurred: " + error;
            // The base URL is read before clear() empties it, because the error event still needs
            // it.
            String baseUrl = session.getBaseUrl();
            session.clear();
            EventPoster.post(ForcedLogoutEvent.of(false));
            OAuthResultEvent.OAuthError errType = OAuthResultEvent.OAuthError.OTHER;
            if (error != null && error.startsWith("access_denied")) {
                errType = OAuthResultEvent.OAuthError.ACCESS_DENIED;
            }
            EventPoster.postSticky(OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.GET_TOKEN,
                    baseUrl, error, errType));
        }
        // Every path ends with exactly one state event, and it is COMPLETE only when tokens were
        // saved.
        EventPoster.postSticky(OAuthStateEvent.of(destState));
    }

    /**
     * Introspection requires the field "active" to read exactly "true". The token's username then
     * becomes the session's userName. A missing username queues a revoke and reports
     * USER_MISMATCH.
     */
    private void handleIntrospectResponse(PingSession session) {
        OAuthRequest request = new OAuthRequest(session);
        OAuthResponse response = request.introspect();
        OAuthResultEvent resultEvent;
        OAuthStateEvent.OAuthState state = OAuthStateEvent.OAuthState.IDLE;

        if (response.isSuccess()) {
            String logMessage = "\tJSON: " + response.getJson().toString();
            String active = response.getJsonString("active");
            if (!TextUtils.equals("true", active)) {
                EventPoster.postSticky(OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.INTROSPECT,
                        session.getBaseUrl(), "Token not active.", OAuthResultEvent.OAuthError.INVALID_TOKEN));
                // This early return skips the final state post, so it posts IDLE itself.
                EventPoster.postSticky(OAuthStateEvent.of(state));
                return;
            }
            String tokenEmail = response.getJsonString("username");
            if (!TextUtils.isEmpty(tokenEmail)) {
                session.setUserName(tokenEmail);
                String temp = response.getJsonString("exp");
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        // exp is an absolute time in seconds and is only converted to
                        // milliseconds, unlike the relative expires_in. For example, "2000"
                        // becomes 2,000,000 ms.
                        session.setExpiration(TimeUnit.SECONDS.toMillis(Long.parseLong(temp)));
                    } catch (Exception e) {
                        logMessage = "Exception:" + e;
                    }
                }
                session.save();
                EventPoster.postSticky(OAuthResultEvent.ofTokens(OAuthResultEvent.OAuthRequestType.INTROSPECT,
                        session.getUserName(), session.getUserName(), session.getIdToken(), session.getBaseUrl()));
                state = OAuthStateEvent.OAuthState.COMPLETE;
            } else {
                logMessage = "\tToken email:" + tokenEmail;
                // The revoke is queued on the same handler thread, so it runs only after this
                // handler returns.
                requestRevoke();

                resultEvent = OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.INTROSPECT,
                        session.getBaseUrl(), "Token's username doesn't match user's email.",
                        OAuthResultEvent.OAuthError.USER_MISMATCH);
                EventPoster.postSticky(resultEvent);
            }
        } else {
            resultEvent = OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.INTROSPECT,
                    session.getBaseUrl(), String.valueOf(response.getStatusCode()),
                    OAuthResultEvent.OAuthError.OTHER);
            EventPoster.postSticky(resultEvent);
        }
        EventPoster.postSticky(OAuthStateEvent.of(state));
    }

    /**
     * Each login gets a new verifier, challenge and state. They are stored in the session before
     * the URL is built, because buildAuthorizationUrl reads them from there. The wait flag takes
     * openUrl's boolean result.
     */
    private void handleLoginRequest(String userName, PingSession session) {
        String logMessage = "handleLoginRequest(): email=" + userName;
        String verifier = PkceUtil.createVerifier();
        session.setPkceChallenge(PkceUtil.deriveChallenge(verifier), verifier);
        session.setState(UUID.randomUUID().toString());
        OAuthRequest request = new OAuthRequest(session);
        String url = request.buildAuthorizationUrl(userName);
        waitingForTokenResponse = browserLauncher.openUrl(url);
    }

    /**
     * Refresh updates only the access token, the refresh token when one is returned, and the
     * expiration. The id token from login is kept, and hasValidTokens still requires it.
     */
    private void handleRefreshResponse(PingSession session) {
        OAuthRequest request = new OAuthRequest(session);
        OAuthResponse response = request.refreshTokens();
        OAuthStateEvent.OAuthState destState = OAuthStateEvent.OAuthState.IDLE;
        OAuthResultEvent resultEvent;

        if (response.isSuccess()) {
            String logMessage = "\tJSON: " + response.getJson().toString();
            session.setAccessToken(response.getJsonString("access_token"));
            String refreshToken = response.getJsonString("refresh_token");
            // If the reply omits refresh_token, the existing refresh token is kept.
            if (!TextUtils.isEmpty(refreshToken)) {
                session.setRefreshToken(refreshToken);
            }

            String temp = response.getJsonString("expires_in");
            if (!TextUtils.isEmpty(temp)) {
                try {
                    long expires = TimeUnit.SECONDS.toMillis(Long.parseLong(temp));
                    session.setExpiration(System.currentTimeMillis() + expires);
                } catch (Exception e) {
                    logMessage = "Exception:" + e;
                }
            }
            if (hasValidTokens()) {
                session.save();
                EventPoster.postSticky(OAuthResultEvent.ofTokens(OAuthResultEvent.OAuthRequestType.REFRESH_TOKEN,
                        session.getUserName(), session.getUserName(), session.getIdToken(), session.getBaseUrl()));
                destState = OAuthStateEvent.OAuthState.COMPLETE;
            } else {
                resultEvent = OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.REFRESH_TOKEN,
                        session.getBaseUrl(), "Invalid Tokens", OAuthResultEvent.OAuthError.INVALID_TOKEN);
                EventPoster.postSticky(resultEvent);
            }
        } else {
            resultEvent = OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.REFRESH_TOKEN,
                    session.getBaseUrl(), String.valueOf(response.getStatusCode()),
                    OAuthResultEvent.OAuthError.OTHER);
            EventPoster.postSticky(resultEvent);
        }
        EventPoster.postSticky(OAuthStateEvent.of(destState));
    }

    /**
     * No state or result event is posted, which matches requestRevoke posting no REQUESTING state.
     */
    private void handleRevokeResponse(PingSession session) {
        // We just ask - server revokes.
        OAuthRequest request = new OAuthRequest(session);
        OAuthResponse response = request.revokeToken();
        response.getStatusCode();
    }

    private void handleUserInfoResponse(PingSession session) {
        OAuthResultEvent resultEvent;
        OAuthStateEvent.OAuthState state = OAuthStateEvent.OAuthState.IDLE;
        OAuthRequest request = new OAuthRequest(session);
        OAuthResponse response = request.fetchUserInfo();

        if (response.isSuccess()) {
            String logMessage = "\tJSON: " + response.getJson().toString();
            String email = response.getJsonString("email");
            logMessage = "\tToken email:" + email;
            if (!TextUtils.isEmpty(email)) {
                session.setUserName(email);
                session.save();
                EventPoster.postSticky(OAuthResultEvent.ofTokens(OAuthResultEvent.OAuthRequestType.USER_INFO,
                        session.getUserName(), session.getUserName(), session.getIdToken(), session.getBaseUrl()));
                state = OAuthStateEvent.OAuthState.COMPLETE;
            } else {
                resultEvent = OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.USER_INFO,
                        session.getBaseUrl(), "The user info does not contain an email.",
                        OAuthResultEvent.OAuthError.USER_INFO_MISSING);
                EventPoster.postSticky(resultEvent);
            }
        } else {
            resultEvent = OAuthResultEvent.of(OAuthResultEvent.OAuthRequestType.USER_INFO,
                    session.getBaseUrl(), String.valueOf(response.getStatusCode()),
                    OAuthResultEvent.OAuthError.USER_INFO_MISSING);
            EventPoster.postSticky(resultEvent);
        }
        EventPoster.postSticky(OAuthStateEvent.of(state));
    }

    /**
     * Any earlier redirect still waiting in the queue is dropped, so only the newest redirect is
     * exchanged.
     */
    private void queueAuthorizationResponse(Uri uri) {
        handler.removeMessages(MSG_AUTHORIZATION);
        EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));
        handler.sendMessage(handler.obtainMessage(MSG_AUTHORIZATION, uri));
    }

    public void requestUserInfo() {
        // The hasMessages check only prevents a second copy while one is still queued. Once the
        // handler has started running, a new request is queued again.
        if (!handler.hasMessages(MSG_USER_INFO)) {
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));
            handler.sendMessage(handler.obtainMessage(MSG_USER_INFO, getSession()));
        }
    }

    public void setIdle() {
        EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.IDLE));
    }

    /**
     * No REQUESTING state is posted here, because handleRevokeResponse never posts a state to end
     * it.
     */
    public void requestRevoke() {
        if (!handler.hasMessages(MSG_REVOKE)) {
            handler.sendMessage(handler.obtainMessage(MSG_REVOKE, getSession()));
        }
    }

    /**
     * Clears the session in memory and in preferences without contacting the server.
     */
    public void logout() {
        getSession().clear();
    }

    /**
     * On first use this loads from preferences. If load finds no context, the session keeps its
     * empty defaults.
     */
    public PingSession getSession() {
        if (session == null) {
            session = new PingSession();
            session.load();
        }
        return session;
    }

    /**
     * Only the presence of a refresh token counts, so a session with an expired access token still
     * counts as logged in.
     */
    public boolean isLoggedIn() {
        return getSession().hasRefreshToken();
    }

    public boolean hasValidTokens() {
        String logMessage = "\thasTokens=" + getSession().hasTokens();
        logMessage += "\tisExpired=" + getSession().isExpired();
        // Requires both the access token and the id token, and an expiration still in the future.
        return getSession().hasTokens() && !getSession().isExpired();
    }

    public void requestRefresh() {
        if (!handler.hasMessages(MSG_REFRESH)) {
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));
            handler.sendMessage(handler.obtainMessage(MSG_REFRESH, getSession()));
        }
    }

    public void requestIntrospect() {
        if (!handler.hasMessages(MSG_INTROSPECT)) {
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));
            handler.sendMessage(handler.obtainMessage(MSG_INTROSPECT, getSession()));
        }
    }

    /**
     * The session is reset, configured and saved synchronously on the caller's thread, before the
     * queued login runs. If a login is already queued, the whole call is ignored, including the
     * new server and client values.
     */
    public void startLogin(String email, String server, String clientId, String clientSecret) {
        if (!handler.hasMessages(MSG_LOGIN)) {
            EventPoster.postSticky(OAuthStateEvent.of(OAuthStateEvent.OAuthState.REQUESTING));
            PingSession session = getSession();
            session.clear();
            session.setBaseUrl(server);
            session.setClientId(clientId);
            session.setClientSecret(clientSecret);
            session.save();
            handler.sendMessage(handler.obtainMessage(MSG_LOGIN, email));
        }
    }

}
