/*
 * Abstract Engine implementation whose three methods are all declared native; its static
 * initializer calls Loader.l before any of them can be invoked.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.db.model.Threat;

import org.json.JSONObject;

import z9.Loader;

public abstract class ThreatCommandHandler implements com.prinevia.Engine {
  static {
    Loader.l(-1914448202);
  }

  @Override
  public native String a();

  @Override
  public native JSONObject a(Context context, JSONObject jSONObject);

  public final native boolean a(Context context, Threat threat);
}
