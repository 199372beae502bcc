/*
 * Shows a VPN on/off button, a live count of gateway connections, and the subscription upgrade and
 * cancel controls. A button click records the user's choice as a ZipsStatistics flag, then either
 * stops the VPN service or, under certain Wi-Fi conditions, starts it and asks for permission.
 * While the fragment is resumed, a Timer reads the service stats every second to update the
 * counter and keep the gateway URL list that a tap on the counter shows. Between onStart and
 * onStop it receives subscription-state events, which drive a loading spinner, and VPN status
 * events, which set the button state.
 */
package com.prinevia.zips.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.subscription.SubscriptionState2;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.VpnStatusEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnToggleFragment extends BaseFragment {

    private AppCompatImageButton vpnButton;
    private TextView vpnStateText;
    private TextView connectionCounter;
    private Timer statsTimer;
    /**
     * Written from the Timer's background thread and read on the UI thread when the counter is
     * tapped; null until stats that include the key arrive.
     */
    private JSONArray latestGatewayUrls;
    private LoadingOverlay progressDialog;
    /**
     * Set when the user cancels; onResume then asks the subscription manager to refresh.
     */
    private boolean cancelRequested = false;

    private View.OnClickListener vpnButtonClickListener = view -> onVpnButtonClick(view);

    private View.OnClickListener connectionCounterClickListener = view -> showZGatewayUrls(view);

    static void log(String message, Object... args) {
    }

    /**
     * Copies each array entry with optString, then shows them as a plain list; tapping an item
     * only closes the dialog.
     */
    private void showZGatewayUrls(View view) {
        // no stats have been received yet
        if (latestGatewayUrls == null) {
            return;
        }

        CharSequence latestUrls[] =  new CharSequence[latestGatewayUrls.length()];
        for (int i = 0; i < latestGatewayUrls.length(); i++) {
            latestUrls[i] = latestGatewayUrls.optString(i);
        }

        new AlertDialog.Builder(view.getContext())
                .setItems(latestUrls, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Android recreates fragments through a public no-argument constructor.
     */
    public VpnToggleFragment() {

    }

    private void onCancelSubscriptionClick(View view) {
        cancelRequested = true;
        ZipsApp.getInstance().getSubscriptionManager().cancelSubscription(true);
    }

    /**
     * The activated state is what onVpnButtonClick reads to decide whether a click turns the VPN
     * off or on.
     */
    private void updateVpnState(boolean isVpnRunning) {
        vpnButton.setActivated(isVpnRunning);
        vpnStateText.setText(getString(isVpnRunning ? R.string.enabled : R.string.vpn_toggle_disabled_message));
        vpnStateText.setTextColor(
                isVpnRunning ? ContextCompat.getColor(ZipsApp.getInstance().getApplicationContext(), R.color.app_primary_color)
                        : ContextCompat.getColor(ZipsApp.getInstance().getApplicationContext(), R.color.zips_white));
    }

    /**
     * First run after 1 ms, then every 1000 ms, on the Timer's own background thread.
     */
    private void startStatsPolling() {
        statsTimer = new Timer();
        statsTimer.schedule(new TimerTask() {

            private void setCounterText(String newText) {
                connectionCounter.setText(newText);
            }

            // If the connection count is missing, the counter keeps its current text. The text is
            // set through post because this code runs off the UI thread. A missing URL list resets
            // latestGatewayUrls to null, so a tap on the counter then does nothing.
            private void fetchStats(ZVpnService zVpn) {
                try {
                    JSONObject stats = zVpn.getStats();
                    final String statsDisplayStr =
                            stats.has("numZGatewayConnections") ? Integer.toString(stats.getInt("numZGatewayConnections")) :
                            connectionCounter.getText().toString();

                    connectionCounter.post(() -> setCounterText(statsDisplayStr));
                    latestGatewayUrls = stats.has("latestZGatewayUrls") ? stats.getJSONArray("latestZGatewayUrls") : null;
                } catch (JSONException e) {
                    log("\tException: " + e);
                }
            }

            @Override
            public void run() {
                ZVpnService.runOnVpnService(getContext(), zVpn -> fetchStats(zVpn));
            }
        }, 1, 1000);

    }

    /**
     * A cancelled Timer cannot be reused, which is why startStatsPolling creates a new one on each
     * resume.
     */
    private void stopStatsPolling() {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer.purge();
        }
    }

    /**
     * Turning off clears the stored choice and WasStartedByUser, then stops the service. Turning
     * on always stores the choice, but starts the service only if it is not already running and
     * either location permission is missing while on Wi-Fi or an unsecured-Wi-Fi threat is active.
     * In every other case, only the button and the stored flag change.
     */
    private void onVpnButtonClick(View view) {
        log("onClick: " + view.isActivated());

        if (view.isActivated()) {
            updateVpnState(false);
            ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", false);
            ZVpnService.WasStartedByUser = false;
            ZVpnService.stopVpnIfRunning(getContext());
        } else {
            updateVpnState(true);
            ZipsStatistics.setBooleanStat("USER_VPN_TUNNEL_STATE", true);

            if (((!ZipsApp.getInstance().hasLocationPermission()) && WifiHelper.isWifiConnected(ZipsApp.getInstance().getApplicationContext()))
                    || (ThreatUtil.getActiveThreats(ThreatType.UNSECURED_WIFI_NETWORK).size() > 0)) {
                if (!ZVpnService.isRunning()) {
                    Intent justificationIntent = null;
                    // The justification intent is passed only while the
                    // STAT_VPN_JUSTIFICATION_SHOWN flag is not true; otherwise null is passed.
                    if (!ZipsStatistics.getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false)) {
                        justificationIntent = ZipsApp.getInstance().getVpnJustificationIntent();
                    }
                    ZVpnService.enableLocalVpnAndAskPermission(getContext(),
                            zVpn -> zVpn.enableTunnelUnsecureTraffic(""),
                            justificationIntent);
                }
            }
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.vpn_toggle_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.vpn_toggle_fragment, container, false);
        log("onCreateView(): "+ FragmentUtils.getHost().getStackSize());

        vpnButton = rootView.findViewById(R.id.vpn_button);
        vpnButton.setOnClickListener(vpnButtonClickListener);

        vpnStateText = rootView.findViewById(R.id.vpn_state_text);

        connectionCounter = rootView.findViewById(R.id.connection_counter);
        connectionCounter.setOnClickListener(connectionCounterClickListener);

        // The cancel button is hidden with INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if (ZipsApp.getInstance().getSubscriptionManager().isSubscriptionAvailable()) {
            rootView.findViewById(R.id.upgrade_button).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.upgrade_button).setOnClickListener((view -> EventPoster.post(SetUIEvent.SUBSCRIPTION)));
            if (ZipsApp.getInstance().getSubscriptionManager().canCancelSubscription()) {
                rootView.findViewById(R.id.cancel_subscription).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cancel_subscription).setOnClickListener(view -> onCancelSubscriptionClick(view));
            } else {
                rootView.findViewById(R.id.cancel_subscription).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.cancel_subscription).setOnClickListener(null);
            }
        } else {
            rootView.findViewById(R.id.upgrade_button).setVisibility(View.GONE);
            rootView.findViewById(R.id.cancel_subscription).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.cancel_subscription).setOnClickListener(null);
        }

        return rootView;
    }

    /**
     * Views are found through the activity, so the event is ignored while detached. The overlay is
     * created once and reused: CANCELLING or PURCHASING shows the spinner, and any other state
     * hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscriptionState2 state) {
        log("onEvent: " + state);
        if (getActivity() != null) {
            if (ZipsApp.getInstance().getSubscriptionManager().canCancelSubscription()) {
                getActivity().findViewById(R.id.cancel_subscription).setVisibility(View.VISIBLE);
            } else {
                getActivity().findViewById(R.id.cancel_subscription).setVisibility(View.INVISIBLE);
                getActivity().findViewById(R.id.cancel_subscription).setOnClickListener(null);
            }
            if (state == SubscriptionState2.CANCELLING) {
                if (progressDialog == null) {
                    progressDialog = new LoadingOverlay(getActivity(), (ViewGroup) getView());
                }
                progressDialog.showSpinner();
            } else if (state == SubscriptionState2.PURCHASING) {
                if (progressDialog == null) {
                    progressDialog = new LoadingOverlay(getActivity(), (ViewGroup) getView());
                }
                progressDialog.showSpinner();
            } else {
                if (progressDialog != null) {
                    progressDialog.hide();
                }
            }
        }
    }

    /**
     * An active status also enables the tunnel on the running service, as onResume does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VpnStatusEvent vpnStatusEvent) {
        log("onEvent: " + vpnStatusEvent.toString());
        if (vpnStatusEvent.isActive()) {
            updateVpnState(true);
            ZVpnService.runOnVpnService(getContext(), zVpn -> zVpn.enableTunnelUnsecureTraffic(""));
        } else {
            updateVpnState(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the one-second polling while the fragment is not in the foreground.
        stopStatsPolling();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (cancelRequested) {
            ZipsApp.getInstance().getSubscriptionManager().refreshSubscription();
        }
        startStatsPolling();

        // Defaults to false: with no stored choice the button follows the running service only.
        boolean isVpnTunnelRequested = ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", false);

        // The button shows enabled if the service is running or the stored choice is true. For
        // example, with the service stopped and the flag true, the button is on but nothing starts
        // the service here.
        if (ZVpnService.isRunning() || isVpnTunnelRequested) {
            updateVpnState(true);
            if (ZVpnService.isRunning()) {
                ZVpnService.runOnVpnService(getContext(), zVpn -> zVpn.enableTunnelUnsecureTraffic(""));
            }
        } else {
            updateVpnState(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop, a wider window than the polling, which runs only from
        // onResume to onPause.
        EventPoster.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventPoster.unregister(this);
    }

    @Override
    public boolean shouldShowTopbar() {
        // The top bar appears only when the back stack holds more than one fragment; a stack of
        // size 1 gives false.
        return FragmentUtils.getHost().getStackSize() > 1;
    }
}
