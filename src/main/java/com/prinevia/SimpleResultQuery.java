/*
 * JSON command that ignores its options and returns whatever the held NetworkInfoHost's
 * collectNetworkInfo produces.
 */
package com.prinevia;

import org.json.JSONArray;

public class SimpleResultQuery implements JsonCommand {
  public final com.prinevia.NetworkInfoHost holder;

  public SimpleResultQuery(com.prinevia.NetworkInfoHost host) {
    holder = host;
  }

  @Override
  public Object execute(final JSONArray opts) {
    return holder.collectNetworkInfo();
  }
}
