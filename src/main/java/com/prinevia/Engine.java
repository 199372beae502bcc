/*
 * Contract of two methods: a() returning a String, and a(Context, JSONObject) returning a
 * JSONObject.
 */
package com.prinevia;

import android.content.Context;

import org.json.JSONObject;

public interface Engine {
    String a();

    JSONObject a(Context context, JSONObject input);
}
