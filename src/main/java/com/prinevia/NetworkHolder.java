/*
 * Holds process-wide static network state: a Wi-Fi Network that starts null, and the default
 * SSLContext, which stays null if no default exists.
 */
package com.prinevia;

import android.net.Network;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public class NetworkHolder {
    public static Network wifiNetwork;
    public static SSLContext sslContext;

    static {
        try {
            sslContext = SSLContext.getDefault();
        } catch (NoSuchAlgorithmException ignore) {
        }
    }
}
