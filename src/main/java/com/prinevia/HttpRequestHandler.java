/*
 * Performs an HTTP request described by a positional JSON array and returns a JSONObject with
 * status_code, response_headers and, when read, result. A url starting with assets is not fetched;
 * it gets status 200, empty Last-Modified and ETag headers, and no result. Any other url opens a
 * connection on the stored Wi-Fi network or the default route and registers a disconnect task as
 * the sink's cancel action. The connection then takes method, authorization, timeouts, redirects,
 * caching and headers, writes the body and reads the response.
 */
package com.prinevia;

import android.content.Context;
import android.net.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHandler implements RequestHandler {

    public final AppHost requester;


    public HttpRequestHandler(AppHost requester) {
        this.requester = requester;
    }

    @Override
    public Object handle(JSONArray params, ResponseSink callback) throws IOException, JSONException {
        // Parameters by index: 0 method, 1 url, 2 body, 3 authorization, 4 parse result as JSON, 5
        // use the stored SSL context, 6 use caches, 7 extra headers, 8 Wi-Fi only, 9 timeout in
        // ms, 10 no redirects, 11 read the body only on 2xx; missing booleans read as false, a
        // missing timeout as NaN.
        String method = this.requester.optString(params, 0);
        String url = this.requester.optString(params, 1);
        Object body = this.requester.optObject(params, 2);

        String authorization = this.requester.optString(params, 3);
        boolean parseJson = params.optBoolean(4);
        boolean useAppSslContext = params.optBoolean(5);
        boolean useCaches = params.optBoolean(6);
        JSONObject headers = params.optJSONObject(7);
        boolean wifiOnly = params.optBoolean(8);
        double timeout = params.optDouble(9);
        boolean noRedirects = params.optBoolean(10);
        boolean resultOnSuccessOnly = params.optBoolean(11);
        // Matched by prefix alone, so any url beginning with assets takes the asset branch and
        // makes no network call.
        boolean isAsset = url.startsWith("assets");

        JSONObject response;
        if (isAsset) {
            response = new JSONObject();
            response.put("status_code", 200);
            JSONObject assetHeaders = new JSONObject();
            assetHeaders.put("Last-Modified", "");
            assetHeaders.put("ETag", "");
            response.put("response_headers", assetHeaders);
        } else {
            String requestLog = "httpRequest(" + url.hashCode() + ")" + url;
            HttpURLConnection httpURLConnection;
            // Wi-Fi only fails at once with a RuntimeException when NetworkHolder holds no Wi-Fi
            // network, instead of falling back to the default route.
            if (wifiOnly) {
                if (NetworkHolder.wifiNetwork != null) {
                    httpURLConnection = (HttpURLConnection) NetworkHolder.wifiNetwork.openConnection(new URL(url));
                } else {
                    throw new RuntimeException("wifi_only, but no wifi network available");
                }
            } else {
                httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            }
            ConnectionDisconnectTask connectionDisconnectTask = new ConnectionDisconnectTask(this.requester, httpURLConnection);

            response = new JSONObject();
            // Makes the task built from this connection the sink's cancel action, so a cancel
            // event for this call runs it while the request is under way.
            callback.setOnCancel(connectionDisconnectTask);

            if (useAppSslContext && (httpURLConnection instanceof HttpsURLConnection)) {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(NetworkHolder.sslContext.getSocketFactory());
            }

            httpURLConnection.setRequestMethod(method);
            // The value zddbearer is replaced by the string under key bearer in the private zdd
            // preferences; if that is null, no Authorization header is sent.
            if ("zddbearer".equals(authorization)) {
                authorization = this.requester.context.getSharedPreferences("zdd", Context.MODE_PRIVATE).getString("bearer", null);
            }


            if (!(authorization == null || authorization.isEmpty())) {
                httpURLConnection.setRequestProperty("Authorization", authorization);
            }
            // Missing, zero or negative falls back to 5000 ms. Fractions truncate, so 2500.7 gives
            // 2500 ms for both connect and read.
            if (Double.isNaN(timeout) || timeout <= 0.0d) {
                timeout = 5000.0d;
            }
            int timeoutMillis = (int) timeout;
            httpURLConnection.setReadTimeout(timeoutMillis);
            httpURLConnection.setConnectTimeout(timeoutMillis);
            if (noRedirects) {
                httpURLConnection.setInstanceFollowRedirects(false);
            }
            httpURLConnection.setUseCaches(useCaches);
            // Tags this thread's traffic for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(9112);
            // JSON content headers are set before the caller's headers, so entries in parameter 7
            // with the same names override them.
            if (body != null) {
                httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                httpURLConnection.setRequestProperty("Accept", "application/json");
            }
            if (headers != null) {
                Iterator keys = headers.keys();
                while (keys.hasNext()) {
                    String name = (String) keys.next();
                    httpURLConnection.setRequestProperty(name, headers.getString(name));
                }
            }
            // The output stream is closed on both the normal and the failing path, with a close
            // failure attached as suppressed.
            if (body != null) {
                httpURLConnection.setDoOutput(true);
                OutputStream dataOutputStream = httpURLConnection.getOutputStream();
                try {
                    dataOutputStream.write(body.toString().getBytes(StandardCharsets.UTF_8));
                } catch (Throwable th) {
                    if (dataOutputStream != null) {
                        try {
                            dataOutputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                dataOutputStream.close();
            }
            int responseCode = httpURLConnection.getResponseCode();
            String statusLog = "status_code(" + url.hashCode() + ")" + responseCode;
            response.put("status_code", responseCode);

            JSONObject responseHeaders = new JSONObject();
            for (Map.Entry entry : httpURLConnection.getHeaderFields().entrySet()) {
                String headerName = (String) entry.getKey();
                // Only the first value of each header is kept; the status line, which has a null
                // name, is dropped.
                String headerValue = (String) ((List) entry.getValue()).get(0);
                if (!(headerName == null || headerValue == null)) {
                    responseHeaders.put(headerName, headerValue);
                }
            }
            response.put("response_headers", responseHeaders);
            // With resultOnSuccessOnly set, a 404 returns status and headers with no result key;
            // without it, getInputStream on an error status throws.
            if (!resultOnSuccessOnly || (responseCode >= 200 && responseCode < 300)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream inputStream = httpURLConnection.getInputStream();
                try {
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        bytes.write(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
                inputStream.close();
                String text = bytes.toString();
                if (parseJson) {
                    // Text starting with [ parses as a JSONArray and anything else as a
                    // JSONObject, so text that is not JSON throws JSONException.
                    response.put("result", text.startsWith("[") ? new JSONArray(text) : new JSONObject(text));
                } else {
                    response.put("result", text);
                }
            }
        }
        return response;
    }
}
