/*
 * Runnable that disconnects the HttpURLConnection it was given; the AppHost constructor argument
 * is not stored.
 */
package com.prinevia;

import java.net.HttpURLConnection;

public class ConnectionDisconnectTask implements Runnable {

    public final  HttpURLConnection connection;

    public ConnectionDisconnectTask(AppHost settingsWriter, HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        this.connection.disconnect();
    }
 }
