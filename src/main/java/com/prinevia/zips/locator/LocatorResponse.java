/*
 * Carries the outcome of one locator POST: the HTTP status, the raw body, and the tenant, acceptor
 * and auth methods parsed from its JSON. The creator passes a status code, then calls
 * readResponse, which reads the body from the connection and hands it to setResponseData for
 * parsing; setEmail records the address the request was made for. String fields start empty, and a
 * missing key also reads as empty.
 */
package com.prinevia.zips.locator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocatorResponse {

    private int code = 0;
    private String body = "";
    private String email = "";
    private String emailDomain = "";
    private String tenantId = "";
    private String acceptor = "";
    private List<LocatorAuthMethod> authMethods = new ArrayList<>();
    private JSONObject json;
    private JSONException parseError;

    LocatorResponse(int code) {
        this.code = code;
    }

    /**
     * Returns an empty string when data is null, the key is absent, or getString throws, so
     * callers never see null from here.
     */
    private String getJsonString(JSONObject data, String key) {
        try {
            if (data != null && data.has(key)) return data.getString(key);
        } catch (JSONException ex) {
            String msg = "getJSONString: " + ex;
        }
        return "";
    }

    public String getAcceptor() {
        return acceptor;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Only the first method is used; with none, a fresh USER_PASS method with an empty name is
     * returned instead of null.
     */
    public LocatorAuthMethod getAuthMethod() {
        if (authMethods.size() > 0) {
            return authMethods.get(0);
        }
        return new LocatorAuthMethod("USER_PASS", "");
    }

    public int getCode() {
        return code;
    }

    public String getTenantId() {
        return tenantId;
    }

    /**
     * Only exactly 200 counts, so 201 or the -1 given for a failed call are both treated as
     * failure.
     */
    public boolean isSuccess() {
        return code == 200;
    }

    void setEmail(String email) { this.email = email; }

    protected void setResponseData(String result) {
        body = result;
        String msg = "setResponseData: " + body;
        // Cleared first so parsing again replaces the methods instead of appending duplicates.
        authMethods.clear();
        if (body != null) {
            try {
                json = new JSONObject(body);
                emailDomain = getJsonString(json, "emailDomain");
                tenantId = getJsonString(json, "tenantId");
                acceptor = getJsonString(json, "acceptor");
                msg += "\nemailDomain:" + emailDomain + "\ntenantId:" + tenantId + "\nacceptor:" + acceptor;
                // Throws when authMethods is missing, so such a body counts as a parse error even
                // though emailDomain, tenantId and acceptor were already set above.
                JSONArray array = json.getJSONArray("authMethods");
                int arrayLen = array.length();
                for (int i=0; i<arrayLen; i++) {
                    JSONObject authMethodObj = array.getJSONObject(i);
                    // authType and name are required here (getString throws), while the params
                    // below use the lenient lookup; methods added before a failing entry stay in
                    // the list.
                    LocatorAuthMethod authMethod = new LocatorAuthMethod(authMethodObj.getString("authType"), authMethodObj.getString("name"));
                    authMethod.putParam("name", getJsonString(authMethodObj, "name"));
                    authMethod.putParam("id", getJsonString(authMethodObj, "id"));
                    authMethod.putParam("basePath", getJsonString(authMethodObj, "basePath"));
                    authMethod.putParam("clientId", getJsonString(authMethodObj, "clientId"));
                    authMethod.putParam("clientSecret", getJsonString(authMethodObj, "clientSecret"));
                    authMethods.add(authMethod);
                }
            } catch (JSONException ex) {
                msg += "\nsetResponseData EXCEPTION: " + ex;
                // On failure the body is dropped and the exception kept, but fields parsed before
                // the error keep their values.
                body = null;
                parseError = ex;
            }
        }
    }
    
    @SuppressWarnings("CharsetObjectCanBeUsed")
    void readResponse(HttpsURLConnection connection) {
        // read the response body
        BufferedReader reader = null;
        try {
            String line;
            // The error stream is non-null for error statuses, so error bodies are read and parsed
            // too; both streams are decoded as UTF-8.
            reader = connection.getErrorStream() != null ? new BufferedReader(new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8))
                    : new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));

            while((line = reader.readLine()) != null) {
                // Lines are appended to the existing body without separators, since readLine
                // strips line endings; this does not matter for JSON.
                body += line;
            }
            setResponseData(body);
        } catch (Exception e) {
            String msg = "setResponseData: " + e;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    String msg = "\tException closing: " + ex;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Only the first auth method is included, matching what getAuthMethod returns.
        String objStr = "LocatorResponse: code=" + getCode() +
                            " email=" + email +
                            " tenant=" + tenantId +
                            " authMethod= " + (authMethods.size() > 0 ? authMethods.get(0).toString() : "");
        return objStr;
    }
}
