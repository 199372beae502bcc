// Stands in for a tenant's identity provider (a sign-in service) for OAuth (Ping paths /as/..., /idp/userinfo.openid)
// and OpenID Connect (discovery, /oidc/...): its authorization endpoint signs in its one user and redirects with a
// code; its token endpoint exchanges an unused code, sent with the client id, redirect URI and PKCE S256 verifier of
// the authorization, for tokens (an unsigned ID token naming the user); userinfo names the user of an access token.
package com.prinevia.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdentityProviderStandIn {

    private final HttpsServer server;
    private final String user;
    private final Map<String, Map<String, String>> authorizations = new ConcurrentHashMap<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /** The codes exchanged for tokens, in order. */
    public final List<String> exchangedCodes = Collections.synchronizedList(new ArrayList<>());

    public IdentityProviderStandIn(String user) throws Exception {
        this.user = user;
        server = LocalHttps.start();
        server.createContext("/as/authorization.oauth2", this::authorize);
        server.createContext("/oidc/authorize", this::authorize);
        server.createContext("/as/token.oauth2", this::token);
        server.createContext("/oidc/token", this::token);
        server.createContext("/idp/userinfo.openid", this::userInfo);
        server.createContext("/.well-known/openid-configuration", this::discovery);
    }

    public String url() {
        return LocalHttps.baseUrl(server);
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Issues a code and redirects at once, with no sign-in page and no check of client_id,
     * redirect_uri or response_type, whereas a provider first authenticates the user and redirects
     * only to registered URIs.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> request = LocalHttps.params(exchange);
        String code = UUID.randomUUID().toString();
        authorizations.put(code, request);
        String location = request.get("redirect_uri") + "?code=" + code
                + "&state=" + URLEncoder.encode(request.getOrDefault("state", ""), StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> request = LocalHttps.params(exchange);
        Map<String, String> authorization = authorizations.remove(String.valueOf(request.get("code")));
        if (authorization == null
                || !"authorization_code".equals(request.get("grant_type"))
                || !authorization.get("client_id").equals(request.get("client_id"))
                || !authorization.get("redirect_uri").equals(request.get("redirect_uri"))
                || !"S256".equals(authorization.get("code_challenge_method"))
                || !s256(request.get("code_verifier")).equals(authorization.get("code_challenge"))) {
            LocalHttps.send(exchange, 400, "{\"error\":\"invalid_grant\"}");
            return;
        }
        exchangedCodes.add(request.get("code"));
        String accessToken = UUID.randomUUID().toString();
        accessTokens.put(accessToken, user);
        // Wall-clock time (the test's Android clock is simulated; the app's OpenID library reads the real one).
        long now = Instant.now().getEpochSecond();
        JSONObject claims = new JSONObject();
        try {
            claims.put("iss", url()).put("sub", user).put("aud", authorization.get("client_id"))
                    .put("iat", now).put("exp", now + 3600).put("email", user);
            if (authorization.containsKey("nonce")) {
                claims.put("nonce", authorization.get("nonce"));
            }
            // The ID token's third segment is the fixed text "unsigned" under an alg none header,
            // whereas a provider signs it with a key published at its jwks_uri, RS256 as the
            // discovery document here states.
            JSONObject tokens = new JSONObject().put("token_type", "Bearer").put("expires_in", 3600)
                    .put("access_token", accessToken).put("refresh_token", UUID.randomUUID().toString())
                    .put("id_token", base64("{\"alg\":\"none\"}") + "." + base64(claims.toString()) + ".unsigned");
            LocalHttps.send(exchange, 200, tokens.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String tokenUser = accessTokens.get(authorization.replaceFirst("^Bearer ", ""));
        if (tokenUser == null) {
            LocalHttps.send(exchange, 401, "{\"error\":\"invalid_token\"}");
        } else {
            LocalHttps.send(exchange, 200, "{\"sub\":\"" + tokenUser + "\",\"email\":\"" + tokenUser + "\"}");
        }
    }

    private void discovery(HttpExchange exchange) throws IOException {
        try {
            JSONObject doc = new JSONObject().put("issuer", url())
                    .put("authorization_endpoint", url() + "/oidc/authorize")
                    .put("token_endpoint", url() + "/oidc/token")
                    .put("jwks_uri", url() + "/oidc/keys")
                    .put("response_types_supported", new JSONArray().put("code"))
                    .put("subject_types_supported", new JSONArray().put("public"))
                    .put("id_token_signing_alg_values_supported", new JSONArray().put("RS256"));
            LocalHttps.send(exchange, 200, doc.toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String s256(String verifier) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            return "";
        }
    }

    private static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
