package com.prinevia;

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
        JSONArray jSONArray = params;
        String optString = this.requester.optString(jSONArray, 0);
        String optString2 = this.requester.optString(jSONArray, 1);
        Object optObject = this.requester.optObject(jSONArray, 2);

        String optString3 = this.requester.optString(jSONArray, 3);
        boolean optBoolean = jSONArray.optBoolean(4);
        boolean optBoolean2 = jSONArray.optBoolean(5);
        boolean optBoolean3 = jSONArray.optBoolean(6);
        JSONObject optJSONObject = jSONArray.optJSONObject(7);
        boolean wifiOnly = jSONArray.optBoolean(8);
        double optDouble = jSONArray.optDouble(9);
        boolean optBoolean4 = jSONArray.optBoolean(10);
        boolean optBoolean5 = jSONArray.optBoolean(11);
        boolean startsWith = optString2.startsWith("assets");

        JSONObject jSONObject;
        // A URL starting with "assets" makes no request. It returns status 200 with empty
        // Last-Modified and ETag headers and no "result".
        if (startsWith) {
            jSONObject = new JSONObject();
            jSONObject.put("status_code", 200);
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("Last-Modified", "");
            jSONObject2.put("ETag", "");
            jSONObject.put("response_headers", jSONObject2);
        } else {
            String str = "httpRequest(" + optString2.hashCode() + ")" + optString2;
            JSONObject jSONObject3 = new JSONObject();
            HttpURLConnection httpURLConnection;
            // With Wi-Fi only set, the request fails at once unless NetworkHolder.wifiNetwork has
            // been set.
            if (wifiOnly) {
                if (NetworkHolder.wifiNetwork != null) {
                    httpURLConnection = (HttpURLConnection) NetworkHolder.wifiNetwork.openConnection(new URL(optString2));
                } else {
                    throw new RuntimeException("wifi_only, but no wifi network available");
                }
            } else {
                httpURLConnection = (HttpURLConnection) new URL(optString2).openConnection();
            }
            ConnectionDisconnectTask connectionDisconnectTask = new ConnectionDisconnectTask(this.requester, httpURLConnection);

            jSONObject = jSONObject3;
            // This is registered before any network I/O, so a cancel event during connect, write
            // or read runs the task.
            callback.setOnCancel(connectionDisconnectTask);

            if (optBoolean2 && (httpURLConnection instanceof HttpsURLConnection)) {
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(NetworkHolder.sslContext.getSocketFactory());
            }

            httpURLConnection.setRequestMethod(optString);
            // The literal "zddbearer" is replaced by the "bearer" value stored in the "zdd"
            // preferences. If that value is missing or empty, no Authorization header is sent.
            if ("zddbearer".equals(optString3)) {
                optString3 = this.requester.context.getSharedPreferences("zdd", 0).getString("bearer", null);
            }


            if (!(optString3 == null || optString3.isEmpty())) {
                httpURLConnection.setRequestProperty("Authorization", optString3);
            }
            // Missing, zero or negative falls back to 5000 ms. Fractions truncate, so 2500.7 gives 2500 ms
            // for both connect and read.
            if (Double.isNaN(optDouble) || optDouble <= 0.0d) {
                optDouble = 5000.0d;
            }
            int i = (int) optDouble;
            httpURLConnection.setReadTimeout(i);
            httpURLConnection.setConnectTimeout(i);
            if (optBoolean4) {
                httpURLConnection.setInstanceFollowRedirects(false);
            }
            httpURLConnection.setUseCaches(optBoolean3);
            // The tag stays on this thread after the method returns.
            TrafficStats.setThreadStatsTag(9112);
            if (optObject != null) {
                httpURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                httpURLConnection.setRequestProperty("Accept", "application/json");
            }
            // Caller headers are set after Content-Type and Accept, so a caller header with the
            // same name replaces them.
            if (optJSONObject != null) {
                Iterator keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    String str2 = (String) keys.next();
                    httpURLConnection.setRequestProperty(str2, optJSONObject.getString(str2));
                }
            }
            if (optObject != null) {
                httpURLConnection.setDoOutput(true);
                OutputStream dataOutputStream = httpURLConnection.getOutputStream();
                try {
                    dataOutputStream.write(optObject.toString().getBytes(StandardCharsets.UTF_8));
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
            String str3 = "status_code(" + optString2.hashCode() + ")" + responseCode;
            jSONObject.put("status_code", responseCode);

            JSONObject jSONObject4 = new JSONObject();
            // Only the first value of each header is kept. The status line, which is stored under
            // a null key, is skipped.
            for (Map.Entry entry : httpURLConnection.getHeaderFields().entrySet()) {
                String str4 = (String) entry.getKey();
                String str5 = (String) ((List) entry.getValue()).get(0);
                if (!(str4 == null || str5 == null)) {
                    jSONObject4.put((String) entry.getKey(), (String) ((List) entry.getValue()).get(0));
                }
            }
            jSONObject.put("response_headers", jSONObject4);
            // With index 11 false, a status of 400 or more makes getInputStream throw IOException.
            // With it true, non-2xx responses carry no "result".
            if (!optBoolean5 || (responseCode >= 200 && responseCode < 300)) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                InputStream inputStream = httpURLConnection.getInputStream();
                try {
                    byte[] bArr = new byte[4096];
                    while (true) {
                        int read = inputStream.read(bArr);
                        if (read <= 0) {
                            break;
                        }
                        byteArrayOutputStream.write(bArr, 0, read);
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
                // Bytes are decoded with the platform default charset.
                String byteArrayOutputStream2 = byteArrayOutputStream.toString();
                if (optBoolean) {
                    // Text starting with "[" is parsed as an array and anything else as an object.
                    // Text that is neither throws JSONException.
                    jSONObject.put("result", byteArrayOutputStream2.startsWith("[") ? new JSONArray(byteArrayOutputStream2) : new JSONObject(byteArrayOutputStream2));
                } else {
                    jSONObject.put("result", byteArrayOutputStream2);
                }
            }
        }
        return jSONObject;
    }
}
