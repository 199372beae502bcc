/*
 * Runnable that calls disconnect on the HTTPS connection given at construction each time it runs.
 */
package com.prinevia;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionDisconnector implements Runnable {
    public final HttpsURLConnection connection;

    public ConnectionDisconnector(AppHost host, HttpsURLConnection httpsURLConnection) {
        this.connection = httpsURLConnection;
    }

    @Override
    public void run() {
        this.connection.disconnect();
    }
}
