/*
 * Builds a JsonArgumentBase from the given context and adds no members of its own.
 */
package com.prinevia;

import android.content.Context;

/**
 * Host of the HTTP functions; only passes the context to JsonArgumentBase.
 */
public class AppHost extends JsonArgumentBase {
    public AppHost(Context context) {
        super(context);
    }
}
