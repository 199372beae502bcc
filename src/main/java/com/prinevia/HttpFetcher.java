/*
 * Performs an HTTP GET described by a JSON argument list and returns the response body as a
 * string. args[0] is the URL, args[1] is an Authorization value or "zddbearer", and args[2] says
 * whether to use only the Wi-Fi network held in NetworkHolder.
 */
package com.prinevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;
import android.net.TrafficStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;

public class HttpFetcher implements RequestHandler {
    // MARK: fields
    public final AppHost host;

    public HttpFetcher(AppHost host) {
        this.host = host;
    }

    @Override
    public Object handle(JSONArray args, ResponseSink respond) throws IOException {
        String host = this.host.optString(args, 0);
        String authorization = this.host.optString(args, 1);
        boolean wifiOnly = args.optBoolean(2);

        // "zddbearer" is replaced by the "bearer" value in the "zdd" preferences. If none is
        // stored, no Authorization header is sent.
        if ("zddbearer".equals(authorization)) {
            SharedPreferences prefs = this.host.context.getSharedPreferences("zdd", Context.MODE_PRIVATE);
            authorization = prefs.getString("bearer", null);
        }
        URLConnection urlConnection;
        if (wifiOnly) {
            Network currentNetwork = NetworkHolder.wifiNetwork;
            // Fails rather than falling back to the default network.
            if (currentNetwork == null) throw new RuntimeException("wifi_only, but no wifi network available");
            urlConnection = currentNetwork.openConnection(new URL(host));
        } else {
            urlConnection = new URL(host).openConnection();
        }
        // The URL must be http or https, since other connection types fail this cast.
        HttpURLConnection urlConn = (HttpURLConnection) urlConnection;
        // The disconnect is registered before any network I/O, so a cancel while the request is
        // still in progress closes the connection.
        respond.setOnCancel(new ConnectionDisconnector2(this.host, urlConn));
        urlConn.setRequestMethod("GET");
        if (authorization != null) urlConn.setRequestProperty("Authorization", authorization);
        urlConn.setReadTimeout(30 * 1000);
        urlConn.setConnectTimeout(10 * 1000);
        urlConn.setUseCaches(false);
        urlConn.setDefaultUseCaches(false);
        TrafficStats.setThreadStatsTag(9111);
        // sends the request before the body is read
        urlConn.getResponseCode();

        // try-with-resources
        try (ByteArrayOutputStream buff = new ByteArrayOutputStream(); InputStream in = urlConn.getInputStream()) {
            int n;
            byte[] tmp = new byte[4096];
            while ((n = in.read(tmp)) > 0) buff.write(tmp, 0, n);
            return buff.toString();
        }
    }
}
