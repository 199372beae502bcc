/*
 * Fills the VPN status and update-time views of the details screen from a ZVpnSettings snapshot,
 * reaching the views through the DefinitionLoader that created it. It is posted to the status
 * view, so it runs on that view's UI thread.
 */
package com.prinevia.zips.ui.menu;

import android.view.View;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.ZVpnSettings;
import com.prinevia.zdetection.utils.ZipsStatistics;

class VpnStatusUpdater implements Runnable {

    final DefinitionLoader definitionLoader;
    final ZVpnSettings vpnSettings;

    VpnStatusUpdater(DefinitionLoader definitionLoader, ZVpnSettings vpnSettings) {
        this.definitionLoader = definitionLoader;
        this.vpnSettings = vpnSettings;
    }

    @Override
    public void run() {
        // There are three cases. No VPN entry in the response shows not configured. A blacklist, a
        // whitelist or a default block shows a rule summary with the update time. Anything else
        // shows waiting. Only the rule case can leave the detail line visible.
        if (!ZipsStatistics.getBooleanStat("STAT_VPN_IN_TRM_RESPONSE", false)) {
            definitionLoader.statusView.setText(R.string.not_configured);
        } else if (vpnSettings.hasBlacklist() || vpnSettings.hasWhitelist() || vpnSettings.isDefaultBlock()) {
            String statusText = "";
            // A blacklist takes precedence over a whitelist. Default block is used only when
            // neither list exists, and it shows "*" in the denied text.
            if (vpnSettings.hasBlacklist())
                statusText = String.format(definitionLoader.statusView.getResources().getString(R.string.vpn_denied_s), vpnSettings.describeBlacklist());
            else if (vpnSettings.hasWhitelist())
                statusText = String.format(definitionLoader.statusView.getResources().getString(R.string.vpn_allowed_s), vpnSettings.describeWhitelist());
            else if (vpnSettings.isDefaultBlock())
                statusText = String.format(definitionLoader.statusView.getResources().getString(R.string.vpn_denied_s), "*");
            definitionLoader.statusView.setText(statusText);
            definitionLoader.statusView.setVisibility(definitionLoader.statusView.getText().length() > 0 ? View.VISIBLE : View.GONE);
            // The detail line is visible only for a positive update time, but its text is set in
            // every case.
            definitionLoader.detailView.setVisibility(vpnSettings.getUpdateTime() > 0 ? View.VISIBLE : View.GONE);
            definitionLoader.detailView.setText(String.format(definitionLoader.statusView.getResources().getString(R.string.updated_s), ZipsStatistics.formatDate(definitionLoader.activity.getApplicationContext(), vpnSettings.getUpdateTime())));
            // Returns early so the final line does not hide the detail view that was just set.
            return;
        } else {
            definitionLoader.statusView.setText(R.string.waiting_configuration);
        }
        definitionLoader.detailView.setVisibility(View.GONE);
    }
}
