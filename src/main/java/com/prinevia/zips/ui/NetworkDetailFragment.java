/*
 * Shows details of the current Wi-Fi connection and the network threat status. onCreateView fills
 * the fields once; after that, sticky EventBus events drive updates: a ThreatEvent refreshes the
 * threat card and recommendation, and a NetworkEvent refreshes both threat and connection details.
 * The fragment registers in onResume and unregisters in onPause, so it receives events only while
 * resumed, and sticky delivery hands it the latest events when it registers. Encryption comes from
 * the scan result whose BSSID matches the connected access point. After each event, accessibility
 * descriptions are rebuilt from the displayed text.
 */
package com.prinevia.zips.ui;

import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ChromeUtil;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.NetworkEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.util.NetworkStatusHelper;
import com.prinevia.zips.ui.util.ThreatShieldView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetworkDetailFragment extends BaseFragment {
    /**
     * Set in onCreateView and used by the disconnect click listener.
     */
    private WifiManager wifiManager;

    private ThreatShieldView statusCard;
    private TextView networkNameText;
    private TextView ipText;
    private TextView gatewayText;

    private TextView ssidText;
    private TextView bssidText;
    private TextView encryptionText;

    private ImageView networkImage;
    private TextView recommendationsText;
    private View recommendationContainer;

    private View disconnectButton;

    /**
     * Tries to turn Wi-Fi off; if the system refuses the request, it opens the internet
     * connectivity settings panel so the user can disconnect there.
     */
    private final View.OnClickListener disconnectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (wifiManager.setWifiEnabled(false)) {
                disconnectButton.setEnabled(false);
            } else {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                startActivity(panelIntent);
            }
        }
    };

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.network_safety);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_network, container, false);

        recommendationContainer = view.findViewById(R.id.network_recommendation_container);

        statusCard = new ThreatShieldView(view.findViewById(R.id.status_container));
        statusCard.setIconVisible(true);
        // The status card is hidden when the host is in full-screen mode.
        statusCard.setVisible(!FragmentUtils.getHost().isFullScreen());

        networkNameText = view.findViewById(R.id.network_text_name);
        ipText= view.findViewById(R.id.network_detail_ip);
        gatewayText = view.findViewById(R.id.network_detail_gateway);
        ssidText = view.findViewById(R.id.network_detail_ssid);
        bssidText = view.findViewById(R.id.network_detail_bssid);
        encryptionText = view.findViewById(R.id.network_detail_encryption);

        networkImage = view.findViewById(R.id.network_image);

        recommendationsText = view.findViewById(R.id.network_detail_recommendations_text);

        disconnectButton = view.findViewById(R.id.network_disconnect_button);
        disconnectButton.setOnClickListener(disconnectClickListener);

        wifiManager = (WifiManager) view.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Fills the screen right away rather than waiting for a NetworkEvent.
        updateNetworkDetails(view);

        // On Chrome OS the IP and gateway rows are hidden.
        if (ChromeUtil.isChromeOs(getContext())) {
            view.findViewById(R.id.ip_container).setVisibility(View.GONE);
            view.findViewById(R.id.gateway_container).setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Joins each row's label with its current value so a screen reader announces the row as one
     * item. Must run after the text views are filled. Any container not found in view is skipped.
     */
    private void updateContentDescriptions(View view) {
        View ipContainer = view.findViewById(R.id.ip_container);
        if (ipContainer != null)
            ipContainer.setContentDescription(getString(R.string.ip) + "   " + ipText.getText());

        View gatewayContainer = view.findViewById(R.id.gateway_container);
        if (gatewayContainer != null)
            gatewayContainer.setContentDescription(getString(R.string.gateway) + "   " + gatewayText.getText());

        View ssidContainer = view.findViewById(R.id.ssid_container);
        if (ssidContainer != null)
            ssidContainer.setContentDescription(getString(R.string.ssid) + "  " + ssidText.getText());

        View bssidContainer = view.findViewById(R.id.bssid_container);
        if (bssidContainer != null)
            bssidContainer.setContentDescription(getString(R.string.bssid) + "  " + bssidText.getText());

        View encryptionContainer = view.findViewById(R.id.encryption_container);
        if (encryptionContainer != null)
            encryptionContainer.setContentDescription(getString(R.string.encryption) + "  " + encryptionText.getText());

        View protectionEnabledContainer = view.findViewById(R.id.protection_enabled_container);
        if (protectionEnabledContainer != null) {
            // The protection text has no field, so it is read from the view each time.
            TextView networkDetailText = view.findViewById(R.id.network_detail_protection_text);
            protectionEnabledContainer.setContentDescription(getString(R.string.network_protection) + "   " + networkDetailText.getText());
        }

        View networkNameContainer = view.findViewById(R.id.network_name_container);
        if (networkNameContainer != null)
            networkNameContainer.setContentDescription(getString(R.string.ssid) + "  " + networkNameText.getText());

    }

    /**
     * Only when the network classification reports an active critical or elevated threat does it
     * look for a top threat: among unmitigated network threats, the one with the highest severity
     * ordinal, ties broken by the later attack time. For example, two threats of equal severity
     * attacked at 100 and 200 yield the one at 200. If none is unmitigated, the recommendation is
     * left as it was.
     */
    private void updateWifiThreatStatus(View view, ThreatClassification threatState) {
        Threat topThreat = null;

        String message = "  updateWifiThreatStatus: " + threatState;

        if (threatState.getNetworkClassification().hasActiveCriticalThreat() || threatState.getNetworkClassification().hasActiveElevatedThreat()) {
            Iterable<Threat> threats = ThreatUtil.getAllNetworkThreats();
            for (Threat threat : threats) {
                if (!threat.isMitigated()) {
                    if (topThreat == null) {
                        topThreat = threat;
                    } else if (threat.getThreatSeverity().ordinal() > topThreat.getThreatSeverity().ordinal()) {
                        topThreat = threat;
                    } else if (threat.getThreatSeverity() == topThreat.getThreatSeverity() && threat.getAttackTime() > topThreat.getAttackTime()) {
                        topThreat = threat;
                    }
                }
            }

            if (topThreat != null) {
                recommendationContainer.setVisibility(View.VISIBLE);
                // The summary is HTML, so it is rendered rather than shown as raw tags.
                recommendationsText.setText(Html.fromHtml(topThreat.getHumanThreatSummary().toString()));
                statusCard.setSeverity(topThreat.getThreatSeverity());
                recommendationContainer.setContentDescription(recommendationsText.getText());
            }
        } else {
            // With no active threat, the recommendation is hidden and cleared, the normal network
            // image is set and any click handler is removed.
            recommendationContainer.setVisibility(View.GONE);
            networkImage.setImageResource(R.drawable.ic_network_normal);
            recommendationsText.setText("");
            recommendationsText.setOnClickListener(null);
        }

        // The card is refreshed in both branches.
        statusCard.updateFromThreatState(ThreatShieldView.ThreatScope.NETWORK, threatState);
        statusCard.updateStatusDetail(ThreatShieldView.ThreatScope.NETWORK, threatState);
    }

    /**
     * Picks one of three states: Wi-Fi connected, mobile only, or no connectivity. Each state sets
     * every text field and the disconnect button, so nothing from an earlier state is left
     * showing.
     */
    private void updateNetworkDetails(View view) {

        if (view == null) {
            return;
        }

        WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        // Stays as the no-connection text unless DHCP reports a gateway.
        String gatewayIP = NetworkStatusHelper.getNoConnectionText();

        if (dhcpInfo != null) {
            if (dhcpInfo.gateway != 0) {
                gatewayIP = Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
            }
        }

        if (NetworkStatusHelper.isWifiConnected()) {
            String ssid = NetworkStatusHelper.getSsidOrFallback();
            // When the SSID is empty or the "unknown" string, the IP address is used as the
            // network name.
            if (TextUtils.isEmpty(ssid) || TextUtils.equals(ssid, getString(R.string.unknown))) {
                networkNameText.setText(NetworkStatusHelper.getIpOrFallback());
            } else {
                networkNameText.setText(ssid);
            }
            ssidText.setText(NetworkStatusHelper.getSsidOrFallback());
            bssidText.setText(NetworkStatusHelper.getBssidOrFallback());
            bssidText.setText(NetworkStatusHelper.getBssidOrFallback());
            ipText.setText(NetworkStatusHelper.getIpOrFallback());
            gatewayText.setText(gatewayIP);

            // Cleared so the length check after the scan can tell whether any matching access
            // point was found.
            encryptionText.setText(null);

            // Any exception while reading scan results is caught, leaving encryption as unknown.
            try {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (scanResults != null && wifiInfo != null && scanResults.size() > 0) {
                    String wifiBssid = wifiInfo.getBSSID();

                    if (wifiBssid != null) {
                        for (ScanResult scanResult : scanResults) {
                            // Matches on BSSID; if several results match, the last one with a
                            // non-empty capabilities string is shown, as its raw text.
                            if (wifiBssid.equals(scanResult.BSSID)) {
                                if (scanResult.capabilities != null && scanResult.capabilities.length() > 0) {
                                    encryptionText.setText(scanResult.capabilities);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                String message = "\tException: " + e;
            }

            // Empty here means no match was found or the scan failed.
            if (encryptionText.getText().length() == 0) {
                encryptionText.setText(R.string.unknown);
            }

            // The other two branches remove the listener, so it is attached again whenever Wi-Fi
            // is connected.
            disconnectButton.setOnClickListener(disconnectClickListener);
            disconnectButton.setEnabled(true);
        } else if (NetworkStatusHelper.isMobileConnected()) {
            networkNameText.setText(R.string.no_wifi_connection);
            ssidText.setText(R.string.no_wifi_connection);
            bssidText.setText(R.string.no_wifi_connection);
            ipText.setText(R.string.no_wifi_connection);
            gatewayText.setText(R.string.no_wifi_connection);
            encryptionText.setText(R.string.no_wifi_connection);

            disconnectButton.setOnClickListener(null);
            disconnectButton.setEnabled(false);
        } else {
            disconnectButton.setOnClickListener(null);
            disconnectButton.setEnabled(false);
            // With no connection at all, every field shows the no-connectivity text.
            networkNameText.setText(R.string.no_connectivity);
            ssidText.setText(R.string.no_connectivity);
            bssidText.setText(R.string.no_connectivity);
            ipText.setText(R.string.no_connectivity);
            gatewayText.setText(R.string.no_connectivity);
            encryptionText.setText(R.string.no_connectivity);
        }
    }

    private void refreshThreatStatus() {
        // Reads the latest sticky ThreatEvent directly; does nothing if none has been posted yet.
        ThreatEvent threatEvent = EventPoster.getSticky(ThreatEvent.class);
        if (threatEvent != null) {
            updateWifiThreatStatus(getView(), threatEvent.getThreat());
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent threatEvent) {
        String message = "onEvent:" + threatEvent.toString();

        updateWifiThreatStatus(getView(), threatEvent.getThreat());
        updateContentDescriptions(getView());
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkEvent networkEvent) {
        String message = "onEvent:" + networkEvent.toString();

        // Update network threat status according to the most recent threat received
        ThreatEvent threatEvent = EventPoster.getSticky(ThreatEvent.class);
        if (threatEvent != null) {
            updateWifiThreatStatus(getView(), threatEvent.getThreat());
        }

        // Details are updated before the descriptions so the descriptions read the new text.
        updateNetworkDetails(getView());
        updateContentDescriptions(getView());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        String message = "onHiddenChanged() hidden=" + hidden;
        if (!hidden) {
            refreshThreatStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume so no events arrive while the fragment is
        // paused.
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() != null) {
            updateContentDescriptions(getView());
        }
        // Refreshes from the sticky event before registering; registering then delivers the sticky
        // events again through onEvent.
        refreshThreatStatus();
        EventPoster.register(this);
    }
}
