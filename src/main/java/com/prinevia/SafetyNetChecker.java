/*
 * Wraps two SafetyNet calls in blocking methods. Each starts a Task, waits on an AtomicBoolean
 * monitor until the completion listener sets it, then reads the result. attest sends a fresh
 * 32-byte nonce and returns the decoded JWS payload as JSON; isVerifyAppsDisabled returns the
 * negated Verify Apps setting. Task listeners added without an executor run on the main thread, so
 * calling either method on that thread waits forever.
 */
package com.prinevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.prinevia.zdeviceevents.JSON;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SafetyNetChecker extends JsonArgumentBase {
    public SafetyNetChecker(Context context) {
        super(context);
    }

    public static JSONObject attest(Context context, String apikey) throws InterruptedException, JSONException {
        // A missing or empty key falls back to the "apikey" value in the "safety_net" preferences.
        // If none is stored, the result is {"error":"no apikey"}.
        if (apikey == null || apikey.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("safety_net", Context.MODE_PRIVATE);
            apikey = prefs.getString("apikey", null);
            if (apikey == null) return JSON.put("error", "no apikey").asObj();
        }
        // Create a one-time use, randomly generated nonce
        SecureRandom secureRandom = new SecureRandom();
        byte[] nonce = new byte[32];
        secureRandom.nextBytes(nonce);

        com.google.android.gms.tasks.Task<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> task =
                com.google.android.gms.safetynet.SafetyNet.getClient(context).attest(nonce, apikey);
        final AtomicBoolean done = new AtomicBoolean(false);
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse> task) {
                // The flag is set under the same lock the waiter holds while testing it, so a
                // completion before the wait starts is not missed. The while loop absorbs spurious
                // wakeups.
                synchronized (done) {
                    done.set(true);
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done.get()) {
                done.wait();
            }
        }
        // getResult throws a RuntimeExecutionException if the task failed, so failures surface as
        // an exception here.
        com.google.android.gms.safetynet.SafetyNetApi.AttestationResponse result = task.getResult();
        String jws = result.getJwsResult();
        // A JWS has the form header.payload.signature, so index 1 is the payload. It is
        // base64url-decoded and parsed as JSON.
        String[] jwsSplit = jws.split("\\.");
        String base64Decoded = new String(android.util.Base64.decode(jwsSplit[1], Base64.URL_SAFE));
        JSONObject data = new JSONObject(base64Decoded);
        return data;
    }

    public final boolean isVerifyAppsDisabled(Context context, String apikey) throws InterruptedException {
        // Unlike attest, a missing key throws instead of returning an error.
        if (apikey == null || apikey.isEmpty()) {
            SharedPreferences prefs = context.getSharedPreferences("safety_net", Context.MODE_PRIVATE);
            apikey = prefs.getString("apikey", null);
            if (null == apikey) {
                throw new RuntimeException("No apikey");
            }
        }

        com.google.android.gms.tasks.Task<com.google.android.gms.safetynet.SafetyNetApi.VerifyAppsUserResponse> task = com.google.android.gms.safetynet.SafetyNet.getClient(context).isVerifyAppsEnabled();
        final AtomicBoolean done = new AtomicBoolean(false);
        task.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.android.gms.safetynet.SafetyNetApi.VerifyAppsUserResponse>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.android.gms.safetynet.SafetyNetApi.VerifyAppsUserResponse> task) {
                synchronized (done) {
                    done.set(true);
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            while (!done.get()) {
                done.wait();
            }
        }
        com.google.android.gms.safetynet.SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
        // isVerifyAppsEnabled reports true when the setting is on, so true here means it is off.
        return !result.isVerifyAppsEnabled();
    }
}
