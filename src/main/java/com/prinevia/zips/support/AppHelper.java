/*
 * Package-private helper whose members all have fixed behaviour. The constructor, dismissDialog
 * and clearSession have empty bodies, every String getter returns null, and isLoggedIn and
 * isConnected return false, so callers must handle null and false.
 */
package com.prinevia.zips.support;

import android.app.Activity;

import com.prinevia.zips.ZipsApp;

class AppHelper {

    AppHelper(ZipsApp app) {
    }

    static void dismissDialog(Activity activity) {
    }

    String getToken() {
        return null;
    }

    String getEmail() {
        return null;
    }

    String getName() {
        return null;
    }

    String getIdToken() {
        return null;
    }

    String getSsoResponse() {
        return null;
    }

    String getUserInfo() {
        return null;
    }

    boolean isLoggedIn() {
        return false;
    }

    boolean isConnected() {
        return false;
    }

    void clearSession() {
    }
}
