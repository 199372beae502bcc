// Stand-in for the app-risk server (the host behind UrlConfig "APPRISK_URL"), which can't be had: a plain HTTPS server on
// 127.0.0.1 answering the lookup (apprisk?namespace=<pkg>) and search (apprisk?q=<text>&n=<max>) requests of
// AppRiskScanTask/AppRiskQueryTask with JSON arrays of entries from its data file apprisk-server.json.
package com.prinevia.shadows;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The constructor loads the entry list and key store from class resources, then serves on a cached
 * thread pool until stop(). Each /apprisk request is logged in requests and answered 200 with a
 * JSON array. A namespace parameter, when present, wins over q and must match exactly. q matches
 * title or namespace as a case-insensitive substring and stops after n hits. Query pairs without
 * an '=' after a non-empty name are dropped, and a request with neither parameter gets [].
 */
public class AppRiskServer {
    static final String DATA_FILE = "apprisk-server.json";
    static final String KEY_STORE = "apprisk-server.p12";
    /** Holds the server's self-signed certificate (for 127.0.0.1) as a trusted entry. */
    static final String TRUST_STORE = "apprisk-trust.p12";
    static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer server;
    private final JSONArray entries;
    /** The requests answered, in order (path and query). */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

    private AppRiskServer() throws Exception {
        entries = new JSONArray(read(DATA_FILE));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = AppRiskServer.class.getResourceAsStream(KEY_STORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        // The first TLS provider (under Robolectric: Conscrypt, as for the app's own connections).
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/apprisk", this::answer);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Starts the server on an ephemeral port and makes the platform's default trust (what the app's PinnedCertStore uses
     * when no pins are configured) the server's certificate.
     */
    public static AppRiskServer start() throws Exception {
        java.net.URL trust = AppRiskServer.class.getResource(TRUST_STORE);
        System.setProperty("javax.net.ssl.trustStore", new java.io.File(trust.toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return new AppRiskServer();
    }

    /** The base URL for UrlConfig "APPRISK_URL" (the tasks append "apprisk?..."). */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> params = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        JSONArray result = new JSONArray();
        try {
            if (params.containsKey("namespace")) {
                for (int i = 0; i < entries.length(); i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry.getString("namespace").equals(params.get("namespace"))) {
                        result.put(entry);
                    }
                }
            } else if (params.containsKey("q")) {
                String query = params.get("q").toLowerCase(Locale.ROOT);
                int max = params.containsKey("n") ? Integer.parseInt(params.get("n")) : entries.length();
                for (int i = 0; i < entries.length() && result.length() < max; i++) {
                    JSONObject entry = entries.getJSONObject(i);
                    if (entry.getString("title").toLowerCase(Locale.ROOT).contains(query)
                            || entry.getString("namespace").toLowerCase(Locale.ROOT).contains(query)) {
                        result.put(entry);
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(String resource) throws IOException {
        try (InputStream in = AppRiskServer.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
