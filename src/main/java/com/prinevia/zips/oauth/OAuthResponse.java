/*
 * Holds the outcome of one HTTPS call: the status code, the raw body text and the body parsed as a
 * JSON object. OAuthRequest constructs it with the status and then calls readResponse once, which
 * fills body and json. isSuccess requires status 200 and a successful parse. getJsonString returns
 * "" for any missing or unreadable field, so callers can test the result with isEmpty.
 */
package com.prinevia.zips.oauth;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

class OAuthResponse {
    private int statusCode = 0;
    private JSONObject json;
    private JSONException parseException;
    private String body = "";

    OAuthResponse(int status) {
        statusCode = status;
    }

    /**
     * Android's org.json getString coerces non-string values, so {"expires_in":3600} gives "3600"
     * and {"active":true} gives "true"; PingManager relies on both. A missing key, a null json or
     * a failed lookup gives "".
     */
    String getJsonString(String name) {
        try {
            if (json != null && json.has(name)) {
                return json.getString(name);
            }
        } catch (JSONException e) {
            String logMessage = "getJSONString: " + e;
        }
        return "";
    }

    JSONObject getJson() {
        return json;
    }

    int getStatusCode() {
        return statusCode;
    }

    boolean isSuccess() {
        boolean result = false;
        // An error status with a JSON body fails, and so does a 200 with a body that is not a JSON
        // object.
        if (statusCode == 200 && parseException == null && json != null) {
            result = true;
        }
        return result;
    }

    /**
     * getErrorStream is non-null only for error statuses, so a 4xx body such as an OAuth error
     * object is still captured. If reading fails, body stays "" and the parse below fails, which
     * sets parseException and leaves json null.
     */
    void readResponse(HttpsURLConnection conn) {
        try {
            BufferedReader reader;
            if (conn.getErrorStream() != null) {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream(), StandardCharsets.UTF_8));
            } else {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
            }
            String line = reader.readLine();
            while (line != null) {
                // Lines are joined without separators; JSON parsing does not need the newlines.
                body += line;
                line = reader.readLine();
            }

        } catch (Exception e) {
            String logMessage = "setResponseData: " + e;
        }

        String logMessage = "setResponseData: " + body;

        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            String errorMessage = "setResponseData: " + e;
            parseException = e;
        }
    }
}
