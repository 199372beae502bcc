/*
 * Wraps an Intent and answers three questions about it: which screen it asks for, whether its URI
 * is an activation URI, and whether it carries the "intune_activation" flag. Each answer is worked
 * out again from the intent on every call.
 */
package com.prinevia.zips.events.model;

import android.content.Intent;
import android.text.TextUtils;

import com.prinevia.zips.ui.util.ZipsUriParser;

public class ZipsIntent {
    private Intent intent;

    public ZipsIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    public SetUIEvent getUiEvent() {
        // Only SITE_INSIGHT is recognised: the extra must equal "SetUIEvent: SITE_INSIGHT", and
        // any other value or a missing extra gives null.
        if (intent.hasExtra("SET_UI_EVENT")
                && TextUtils.equals(intent.getStringExtra("SET_UI_EVENT"), SetUIEvent.SITE_INSIGHT.toString())) {
            return SetUIEvent.SITE_INSIGHT;
        }

        return null;
    }

    public boolean isSettingsIntent() {
        // The URI parser makes the whole decision; this only adapts the intent to it.
        return new ZipsUriParser(intent).isActivationUri();
    }

    public boolean isInTuneActivation() {
        // False for a null intent, a missing extra or an extra set to false.
        return intent != null && intent.hasExtra("intune_activation") && intent.getBooleanExtra("intune_activation", false);
    }

    @Override
    public String toString() {
        return "ZipsIntent: isInTuneActivation=" + isInTuneActivation();
    }
}
