/*
 * Template for a risk lookup run as a Callable. call() first asks the subclass for known risks,
 * and a null answer counts as a miss. On a miss it takes the lookup URL and checks for an active
 * connected network. It then fetches JSON over HTTPS using the pinned-certificate SSL context and
 * a token header, and hands the body to parseRisks. The resulting list always goes to onResult,
 * while any exception goes to onError and is then rethrown.
 */
package com.prinevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.apisecurity.PinnedCertStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AsyncTaskBase implements Callable {
    public Context context;

    public AsyncTaskBase(Context context) {
        this.context = context;
    }

    // Sends a GET with 5-second connect and read timeouts. Only HTTP 200 returns a body; every
    // other status returns "". IOExceptions propagate to the caller, and the connection is
    // disconnected in every case.
    public final String fetchJson(String urlStr) throws IOException {
        String json = "";

        HttpsURLConnection urlConnection = null;
        try {
            // Tags this thread's socket traffic as 10000 for TrafficStats accounting. The tag
            // stays on the thread after the method returns.
            TrafficStats.setThreadStatsTag(10000);
            PinnedCertStore pinnedCert = PinnedCertStore.getInstance();

            String ll = "\turl:" + urlStr;
            URL url = new URL(urlStr);
            urlConnection = (HttpsURLConnection) url.openConnection();


            urlConnection.setSSLSocketFactory(pinnedCert.getContext().getSocketFactory());
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");

            // The header value becomes "token " followed by the token, for example "token abc123".
            String token = ZDetectionService.getInstance().getToken(context);
            urlConnection.setRequestProperty("authorization", "token " + token);
            ll = "\tTOKEN:" + token;

            urlConnection.connect();

            ll = "\tConnect code: " + urlConnection.getResponseCode();
            if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {

                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();

                String current;
                // readLine drops line terminators, so a multi-line body is joined without
                // separators. JSON tolerates this because raw newlines are only insignificant
                // whitespace between tokens.
                while ((current = in.readLine()) != null) {
                    sb.append(current);
                }
                in.close();
                json = sb.toString();

                ll = "\tResponse : " + urlStr;
                ll = "\tJSON: " + json;
                return json;
            }
        } finally {
            if ( urlConnection != null ) {
                urlConnection.disconnect();
            }
        }
        return "";
    }

    // If getRisks returns a non-null list, including an empty one, no network call is made. An
    // empty lookup key or no connection still ends in onResult with an empty list.
    @Override
    public Object call() throws IOException {
        try {
            List<AppRiskInfo> riskInfos = getRisks();
            String lookupKey;
            if (riskInfos == null) {
                riskInfos = new ArrayList<>();
                lookupKey = getLookupKey();
                if (!TextUtils.isEmpty(lookupKey)) {
                    String ll = "call: " + lookupKey;
                    NetworkInfo networkInfo = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    ll = "\tinfo: " + networkInfo;
                    boolean connected = networkInfo != null && networkInfo.isConnected();
                    if (connected) {
                        String json = fetchJson(lookupKey);
                        List<AppRiskInfo> risks = parseRisks(json);
                        // A null or empty parse result leaves riskInfos empty instead of failing.
                        if (risks != null && risks.size() > 0) {
                            riskInfos.addAll(risks);
                        }
                    }
                }
            }
            onResult(riskInfos);
            return riskInfos;
        } catch (Exception e) {
            // This also catches exceptions thrown by onResult itself. In the failure path onResult
            // is not reached, or has already been called before onError.
            onError(e);
            throw e;
        }
    }

    // getRisks returns null to request a network lookup. getLookupKey must return the full HTTPS
    // URL, because it is passed straight to fetchJson.
    public abstract List<AppRiskInfo> getRisks();

    public abstract String getLookupKey();

    public abstract List<AppRiskInfo> parseRisks(String json);

    public abstract void onError(Exception e);

    public abstract void onResult(List<AppRiskInfo> riskInfos);
}
