// Stands in for Microsoft's Intune broker on the device (the Company Portal app with the Microsoft authentication library), not available here: it holds the work account signed in on the device and issues that account's token; with none signed in it is absent.
package com.prinevia.zips.intune;

import android.content.Context;

public class IntuneBroker {

    private static String account;
    private static String token;

    /**
     * Signs a work account in on the device, as enrolling with the Company Portal does.
     */
    public static synchronized void signIn(String workAccount, String accountToken) {
        account = workAccount;
        token = accountToken;
    }

    public static synchronized boolean isInstalled(Context context) {
        return account != null;
    }

    public interface TokenCallback {
        void onToken(String account, String token);

        void onError(String message);
    }

    /**
     * Asks the broker for the signed-in account's token.
     */
    public static void acquireToken(Context context, TokenCallback callback) {
        String signedIn;
        String issued;
        synchronized (IntuneBroker.class) {
            signedIn = account;
            issued = token;
        }
        if (signedIn == null) {
            callback.onError("No work account is signed in on this device.");
        } else {
            callback.onToken(signedIn, issued);
        }
    }
}
