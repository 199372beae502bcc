/*
 * Wraps an incoming Intent for delivery on the bus and keeps its data Uri alongside it, read once
 * at construction.
 */
package com.prinevia.zips.events.model;

import android.content.Intent;
import android.net.Uri;

public class OAuthIntentEvent {
    private Intent intent;
    private Uri data;

    private OAuthIntentEvent(Intent intent) {
        // Read only here, so a later setData on the same intent does not change getData; a null
        // intent throws NullPointerException.
        this.data = intent.getData();
        this.intent = intent;
    }

    public static OAuthIntentEvent of(Intent intent) {
        return new OAuthIntentEvent(intent);
    }

    public Intent getIntent() {
        return intent;
    }

    public Uri getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OAuthIntentEvent: " + intent;
    }
}
