/*
 * Runnable that disconnects the HttpURLConnection passed to its constructor; the AppHost argument
 * is not stored.
 */
package com.prinevia;

import java.net.HttpURLConnection;

public class ConnectionDisconnector2 implements Runnable {
  public final HttpURLConnection connection;

  public ConnectionDisconnector2(com.prinevia.AppHost base, HttpURLConnection conn) {
    connection = conn;
  }

  @Override
  public void run() {
    connection.disconnect();
  }
}
