/*
 * Implements Engine with two native methods. One returns a String; the other takes a Context and a
 * JSONObject and returns a JSONObject.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

import z9.Loader;

public class ZipsCommandProvider implements Engine {

  static {
    Loader.l(1224102312);
  }

  @Override
  public native String a();

  @Override
  public native JSONObject a(Context context, JSONObject data);

}
