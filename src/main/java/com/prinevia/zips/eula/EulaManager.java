/*
 * Keeps the user's license-agreement answer in the private SharedPreferences file "eula_status"
 * and builds the agreement text and body for display. Accept and decline events reach the two
 * @Subscribe handlers once this object is registered on EventBus, and those handlers write the
 * "eula_accepted" flag. isEulaAccepted reads that flag and, when nothing was saved, falls back to
 * whether the detection library holds an auth token. requiresEulaAcceptance combines the answer
 * with a feature flag, and shouldShowEulaNotification further hides the prompt while
 * "eula_declined" is true.
 */
package com.prinevia.zips.eula;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.events.model.EulaAcceptedEvent;
import com.prinevia.zips.events.model.EulaDeclinedEvent;

import org.greenrobot.eventbus.Subscribe;

public class EulaManager implements EulaProvider {

    /**
     * android specific context
     */
    private Context context;

    /**
     * The context is kept for every preference read and write; getEulaText and getEulaBody use the
     * context passed to them instead.
     */
    public EulaManager(Context context) {
        this.context = context;
    }

    /**
     * Passing false stores only the accept flag and leaves "eula_declined" as it was. Each apply()
     * updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveEulaAcceptedState(boolean accepted) {
        String message = "saveEulaAcceptedState: " + accepted;
        SharedPreferences pref = context.getSharedPreferences("eula_status", Context.MODE_PRIVATE);
        pref.edit().putBoolean("eula_accepted", accepted).apply();
        if (accepted) {
            // If Eula is accepted, we should remove the declined state if exists.
            pref.edit().putBoolean("eula_declined", false).apply();
        }
    }

    @Override
    public boolean isEulaAccepted() {
        SharedPreferences pref = context.getSharedPreferences("eula_status", Context.MODE_PRIVATE);
        // With no saved answer, the default comes from the auth-token check, so a device already
        // holding a token counts as accepted; a stored false always overrides that default.
        boolean accepted = pref.getBoolean("eula_accepted", ZDetectionInternal.hasAuthToken(context));
        String message = "getSavedEulaAcceptedState: " + accepted;
        return accepted;
    }

    @Override
    public Spanned getEulaText(Context context) {
        // Builds HTML anchors for whichever links are configured: both give '<a
        // href="L1">agreement</a> & <a href="L2">policy</a>', only the privacy link gives its
        // anchor alone, and neither gives an empty string.
        StringBuilder links = new StringBuilder();
        // Set only after the first anchor is written, so " & " appears only when both anchors are
        // present.
        boolean addAmp = false;
        if (!TextUtils.isEmpty(context.getString(R.string.eula_link))) {
            links.append("<a href=\"");
            links.append(context.getString(R.string.eula_link));
            links.append("\">");
            links.append(context.getString(R.string.license_agreement));
            links.append("</a>");
            addAmp = true;
        }
        if (!TextUtils.isEmpty(context.getString(R.string.privacy_link))) {
            if (addAmp) {
                links.append(" & ");
            }
            links.append("<a href=\"");
            links.append(context.getString(R.string.privacy_link));
            links.append("\">");
            links.append(context.getString(R.string.privacy_policy));
            links.append("</a>");
        }
        // The terms resource is a format string that receives the anchors as its argument;
        // Html.fromHtml then turns them into clickable link spans.
        String terms = context.getString(R.string.eula_terms_and_conditions, links.toString());
        return Html.fromHtml(terms);
    }

    @Override
    public boolean shouldShowEulaNotification() {
        // True only while acceptance is still required and the user has not declined.
        boolean show = requiresEulaAcceptance() && !getSavedEulaDeclinedState();
        String message = "shouldShowEulaNotification():" + show;
        return show;
    }

    @Override
    public String getEulaBody(Context context) {
        // Joins the three body resources in order with no separator, so any spacing must come from
        // the strings themselves.
        return context.getString(R.string.eula_body) + context.getString(R.string.eula_body_2) + context.getString(R.string.eula_body_3);
    }

    public boolean getSavedEulaDeclinedState() {
        SharedPreferences pref = context.getSharedPreferences("eula_status", Context.MODE_PRIVATE);
        // Defaults to false when no declined state was ever stored.
        boolean declined = pref.getBoolean("eula_declined", false);
        String message = "getSavedEulaDeclinedState():" + declined;
        return declined;
    }

    @Subscribe
    public void onEulaAccepted(EulaAcceptedEvent event) {
        String message = "onEvent:" + event.toString();
        // Saved before the state update is scheduled, so any check made afterwards already sees
        // the accepted flag.
        saveEulaAcceptedState(true);
        // With the EULA accepted the app moves on to the next screen.
        ZipsApp.getInstance().scheduleStateUpdate();
    }

    @Subscribe
    public void onEulaDeclined(EulaDeclinedEvent event) {
        String message = "onEvent:" + event.toString();
        // Storing false here overrides the auth-token default in isEulaAccepted; the declined flag
        // itself is not written.
        saveEulaAcceptedState(false);
    }

    public boolean requiresEulaAcceptance() {
        // When the feature flag is off this is false regardless of the stored answer.
        boolean requiresEula = FeatureFlags.shouldShowEula(context) && !isEulaAccepted();
        String message = "requiresEulaAcceptance(): " + requiresEula;
        return requiresEula;
    }
}
