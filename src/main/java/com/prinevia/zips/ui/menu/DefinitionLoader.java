/*
 * Gathers the data shown by AdvancedDetailsActivity. It reads the VPN settings and posts a
 * VpnStatusUpdater, has the activity show a file hash, and requests the definition state with the
 * response handled by parseDefinitions. View changes are sent through View.post, so they happen on
 * the views' UI thread even when run() or the response callback is called on another thread.
 */
package com.prinevia.zips.ui.menu;

import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ZDeviceEvents;
import com.prinevia.zdetection.utils.ZVpnSettings;

import org.json.JSONArray;
import org.json.JSONException;

class DefinitionLoader implements Runnable {

    final AdvancedDetailsActivity activity;
    final TextView statusView;
    final TextView detailView;

    DefinitionLoader(AdvancedDetailsActivity activity, TextView statusView, TextView detailView) {
        this.activity = activity;
        this.statusView = statusView;
        this.detailView = detailView;
    }

    private void setDefinitionText(StringBuilder definitionBuilder) {
        activity.definitionDateView.setText(definitionBuilder.toString());
    }

    private void parseDefinitions(String jsonData) {
        StringBuilder definitionBuilder = new StringBuilder();
        // A malformed response or a missing key throws JSONException, which is caught and leaves
        // the date view unchanged.
        try {
            JSONArray definitionArray = new JSONArray(jsonData);
            // A single entry shows only its date. Several entries each get one line of the form
            // BaseUrl, colon, date; for example, two entries give two lines, each ending in a
            // newline.
            if (definitionArray.length() == 1) {
                definitionBuilder.append(definitionArray.getJSONObject(0).getString("DefinitionDate"));
            } else {
                for (int i = 0; i < definitionArray.length(); i++) {
                    definitionBuilder.append(definitionArray.getJSONObject(i).getString("BaseUrl"));
                    definitionBuilder.append(": ");
                    definitionBuilder.append(definitionArray.getJSONObject(i).getString("DefinitionDate"));
                    definitionBuilder.append("\n");
                }
            }
            activity.definitionDateView.post(() -> setDefinitionText(definitionBuilder));
        } catch (JSONException e) {
        }
    }

    @Override
    public void run() {
        ZVpnSettings vpnConfig = new ZVpnSettings(activity.getApplicationContext(), true);
        statusView.post(new VpnStatusUpdater(this, vpnConfig));

        String workingDirectory = activity.getApplicationContext().getFilesDir().getPath();
        // The hash file sits in the app's private files directory.
        activity.showFileHash(R.id.phish_blacklist, "STAT_PHISHING_BLACKLIST_INFO", workingDirectory + "/sinsight.dat");

        ZDeviceEvents.submitForResponse("com.prinevia.dd.get_definition_state", "{}",
                this::parseDefinitions);
    }
}
