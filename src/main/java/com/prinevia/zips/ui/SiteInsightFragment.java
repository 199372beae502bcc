/*
 * Builds the settings screen for the site-check feature: a text entry that sends a typed URL or a
 * scanned QR value to a checking activity, a continuous-protection switch that starts, reloads or
 * stops ZVpnService, a list of allowed links kept in the "zvpn_whitelist" preferences with a clear
 * button, and a gateway connection counter. Which sections show, and what the switch may do, are
 * decided from boolean stats read through ZipsStatistics. updateUi re-syncs everything on onResume
 * and on VPN status or statistics events from the event bus. Event bus registration and the
 * periodic counter refresh are started in onStart and ended in onStop.
 */
package com.prinevia.zips.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.SwitchCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.tutorial.TutorialManager;
import com.prinevia.zips.tutorial.TutorialType;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.VpnStatusEvent;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;
import com.prinevia.zips.insight.SIUrlCheckActivity;
import com.prinevia.zips.ui.activation.camerax.CameraActivity;
import com.prinevia.zips.ui.util.ActivityUtils;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.UrlHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View fields are bound in onCreateView, and updateUi, the listeners and the refresh helpers all
 * assume that binding has already happened.
 */
public class SiteInsightFragment extends BaseFragment {

    /**
     * Request code that onActivityResult uses to recognise the camera scan result, as opposed to
     * results meant for the base class.
     */
    private static final int QR_CHECK_REQUEST_CODE = 9001;

    private EditText checkInput;
    private AppCompatImageButton checkButton;
    private SwitchCompat protectionSwitch;
    private View protectionContainer;
    private View connectionProtectedContainer;
    private TextView connectionCounterText;
    private TextView protectionDetailsText;
    private TextView allowedLinksText;

    /**
     * Kept as a field so that updateUi can detach and then reattach the very same listener around
     * its programmatic setChecked call.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        onProtectionToggled(buttonView, isChecked);
    };
    /**
     * Null until the first stats load. It is written only in debug builds, from the VPN service
     * callback in updateConnectionStats, and read by showLatestGatewayUrls.
     */
    private JSONArray latestGatewayUrls;

    /**
     * Non-null only while a periodic refresh is scheduled. Start and stop both use null as their
     * guard, so at most one timer exists at a time.
     */
    private Timer refreshTimer;

    /**
     * Always false below API 23. Otherwise it is true if the user-control stat is set, or if the
     * local VPN feature is on while the VPN is stopped, or if the tunnel stat is on and there is
     * either an unsecured Wi-Fi threat or no location permission. Example: control off, local
     * feature on, VPN stopped gives true; the same stats with the VPN running make that term
     * false.
     */
    private boolean canUserEnableVpn() {
        boolean canUserEnable = false;

        if (Build.VERSION.SDK_INT >= 23) {
            boolean localVpnFeature = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN", false);
            boolean localVpnControl = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", false);
            boolean tunnelVpnFeature = ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false);

            canUserEnable = (localVpnControl || (localVpnFeature & !isVpnRunning()) || (tunnelVpnFeature && (hasUnsecuredWifiThreat() || !ZipsApp.getInstance().hasLocationPermission())));
        }

        return canUserEnable;
    }

    /**
     * Same terms as canUserEnableVpn minus the local-feature term and the API check. So a VPN that
     * is allowed only by STAT_PHISHING_LOCAL_VPN cannot be switched off here.
     */
    private boolean canUserDisableVpn() {
        boolean localVpnControl = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", false);
        boolean tunnelVpnFeature = ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false);

        boolean canUserDisable = (localVpnControl || (tunnelVpnFeature && (hasUnsecuredWifiThreat() || !ZipsApp.getInstance().hasLocationPermission())));

        return canUserDisable;
    }

    /**
     * Empties the stored allowed-link set, asks a running service to reload its settings with
     * true, clears the shown text and announces the change when accessibility is on.
     */
    private View.OnClickListener clearWhitelistListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //clear storage
            SharedPreferences sharedPreferences = v.getContext().getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
            // apply writes to disk in the background, but the in-memory preferences show the empty
            // set at once, so the next updateUi already hides the list.
            sharedPreferences.edit().putStringSet("whitelist", new HashSet<String>()).apply();

            //clear up hosts whitelist
            if(ZVpnService.isRunning()) {
                ZVpnService.runOnVpnService(v.getContext(), new ZVpnService.VpnRunnable() {
                    @Override
                    public void run(ZVpnService vpnService) {
                        vpnService.reloadVPNSettings(true);
                    }
                });
            }

            //clear displayed entries
            allowedLinksText.setText("");

            //accessibility announcement
            if (ZipsApp.getInstance().isAccessibilityEnabled()) {
                ZipsApp.getInstance().sendAccessibilityAnnouncement("Whitelist cleared");
            }

        }
    };

    @Override
    public boolean shouldShowTopbar() {
        // The top bar appears only when this fragment is not the only entry on the host's stack.
        return FragmentUtils.getHost().getStackSize() > 1;
    }

    /**
     * Attached to the connection container only in debug builds, in onCreateView.
     */
    private View.OnClickListener connectionCounterClickListener = (View.OnClickListener) v -> showLatestGatewayUrls(v);

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.site_insight_title);
    }

    /**
     * The order matters. The switch listener is removed first and put back last; without that,
     * setChecked(isVpnRunning()) would run onProtectionToggled and could start or stop the VPN by
     * itself. Content descriptions are refreshed before setChecked, and onProtectionToggled
     * refreshes them again after user changes.
     */
    private void updateUi() {
        String s = "\tisVpnRunning: " + isVpnRunning();
        String s1 = "\tallowUserEnableVpn: " + canUserEnableVpn();
        String s2 = "\tallowUserDisableVpn: " + canUserDisableVpn();
        String s3 = "\tisPhishingEnabled: " + isPhishingEnabled();
        String s4 = "\tisContentFilterEnabled: " + isContentFilterEnabled();
        String s5 = "\tshouldEnableVpnTunnel: " + shouldEnableVpnTunnel();
        String s6 = "\tshouldSwitchBeVisible: " + shouldSwitchBeVisible();
        String s7 = "\thasUnsecuredWifiThreat: " + hasUnsecuredWifiThreat();

        protectionSwitch.setOnCheckedChangeListener(null);
        protectionContainer.setVisibility(shouldSwitchBeVisible() ? View.VISIBLE : View.GONE);

        // The connection section depends only on the tunnel stat. The count itself arrives
        // asynchronously through refreshConnectionCount.
        if (isTrmTunnelEnabled()) {
            connectionProtectedContainer.setVisibility(View.VISIBLE);

            refreshConnectionCount();
        } else {
            connectionProtectedContainer.setVisibility(View.GONE);
        }

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("zvpn_whitelist", Context.MODE_PRIVATE);
        // An empty set is the default when the key has never been written, and that hides the list
        // container.
        Set<String> set = sharedPreferences.getStringSet("whitelist", new HashSet<>());
        // Without an attached activity, the allowed-links views are not looked up at all.
        if (getActivity() != null) {
            View allowedLinksContainer = getActivity().findViewById(R.id.site_insight_allowed_links_container);
            if (set.isEmpty()) {
                allowedLinksContainer.setVisibility(View.GONE);
            } else {
                // Each entry gets its own trailing newline, so {"a.com", "b.com"} becomes
                // "a.com\nb.com\n", in the set's own iteration order.
                StringBuilder newLines = new StringBuilder();
                for (String url : set) {
                    newLines.append(url);
                    newLines.append("\n");
                }
                allowedLinksText.setText(newLines.toString());
                allowedLinksContainer.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.site_insight_clear_whitelist).setVisibility(View.VISIBLE);
            }
        }

        protectionDetailsText.setText(getProtectionDetailMessage());

        updateContentDescriptions();

        // The switch mirrors whether the service is actually running, not the stored user choice.
        protectionSwitch.setChecked(isVpnRunning());
        protectionSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    private String getProtectionDetailMessage() {
        String message = "";
        // && binds tighter than ||, so the full message is used when phishing and tunnel are both
        // on, or whenever VpnUtil reports the content filter on. With none of the three branches
        // matching, the result is the empty string.
        if (isPhishingEnabled() && isTrmTunnelEnabled() || VpnUtil.isContentFilterEnabled()) {
            message = getString(R.string.site_insight_protection_detail_message, getString(R.string.site_insight_title));
        } else if (isPhishingEnabled()) {
            message = getString(
                    R.string.site_insight_protection_detail_message_phishing_on, getString(R.string.site_insight_title));
        } else if (isTrmTunnelEnabled()) {
            message = getString(
                    R.string.site_insight_protection_detail_message_secured_wifi_on, getString(R.string.site_insight_title));
        }
        return message;
    }

    private boolean hasUnsecuredWifiThreat() {
        // True when at least one active threat of the unsecured Wi-Fi type exists.
        return ThreatUtil.getActiveThreats(ThreatType.UNSECURED_WIFI_NETWORK).size() > 0;
    }

    private boolean isContentFilterEnabled() {
        return ZipsStatistics.getBooleanStat("STAT_CONTENT_FILTER_ENABLED", false);
    }

    private boolean isTrmTunnelEnabled() {
        return ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false);
    }

    private boolean isPhishingEnabled() {
        return ZipsStatistics.getBooleanStat("STAT_PHISHING_FEATURE_ENABLED", false);
    }

    private boolean isVpnRunning() {
        return ZVpnService.isRunning();
    }

    /**
     * Does nothing while the list is null or empty. Items come from optString, and tapping any
     * item only dismisses the dialog.
     */
    private void showLatestGatewayUrls(View view) {
        if (latestGatewayUrls != null && latestGatewayUrls.length() > 0) {
            CharSequence items[] = new CharSequence[latestGatewayUrls.length()];
            for (int i = 0 ; i < latestGatewayUrls.length(); i++) {
                items[i] = latestGatewayUrls.optString(i);
            }
            new AlertDialog.Builder(view.getContext()).setItems(items, (di, i) -> {
                di.dismiss();
            }).show();
        }
    }

    /**
     * Handles the user flipping the switch. Static ZVpnService flags are set before the service is
     * started, reloaded or stopped, so the service sees the new values. When the action is not
     * allowed, the switch is flipped back instead.
     */
    private void onProtectionToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (canUserEnableVpn()) {
                String s = "\tAllowing to enable the VPN: running=" + isVpnRunning();
                ZVpnService.WasStartedByUser = true;
                // The VPN feature counts as enabled when either the phishing stat or the content
                // filter stat is on.
                ZVpnService.setVpnFeatureEnabled(isPhishingEnabled() || isContentFilterEnabled());
                ZVpnService.isTunnelUnsecureTrafficEnabled = shouldEnableVpnTunnel();
                // A running service is reloaded in place. Otherwise it is started through
                // enableLocalVpnAndAskPermission.
                if (isVpnRunning()) {
                    ZVpnService.runOnVpnService(getContext(), new ZVpnService.VpnRunnable() {
                        @Override
                        public void run(ZVpnService vpnService) {
                            vpnService.reloadVPNSettings(false);
                        }
                    });
                } else {
                    Intent justification = null;
                    // A justification intent is passed only until STAT_VPN_JUSTIFICATION_SHOWN is
                    // set; after that, null is passed.
                    boolean justificationSeen = ZipsStatistics.getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false);
                    if (!justificationSeen) {
                        justification = ZipsApp.getInstance().getVpnJustificationIntent();
                    }
                    ZVpnService.enableLocalVpnAndAskPermission(getContext(), null, justification);
                }
                ZDetectionInternal.log(getContext(), ZLogLevel.DEBUG, "User Enabled VPN");
                ZipsStatistics.setBooleanStat("STAT_VPN_USER_ENABLED", true);
            } else {
                // Flipping back while the listener is attached calls onProtectionToggled again
                // with false.
                protectionSwitch.setChecked(false);
            }
        } else {
            // The flags are cleared first. The service is then stopped only if the feature, the
            // sinkhole and the tunnel flags are all off; if the sinkhole is still on, it is
            // reloaded and keeps running.
            if (canUserDisableVpn()) {
                ZDetectionInternal.log(getContext(), ZLogLevel.DEBUG, "User Disabled VPN");
                ZVpnService.WasStartedByUser = false;
                ZVpnService.setVpnFeatureEnabled(false);
                ZVpnService.isTunnelUnsecureTrafficEnabled = false;
                ZipsStatistics.setBooleanStat("STAT_VPN_USER_ENABLED", false);
                ZVpnService.runOnVpnService(getContext(), new ZVpnService.VpnRunnable() {
                    @Override
                    public void run(ZVpnService vpnService) {
                        if (!ZVpnService.isVpnFeatureEnabled() && !ZVpnService.isNetworkSinkholeEnabled && !ZVpnService.isTunnelUnsecureTrafficEnabled) {
                            vpnService.stopVpn();
                        } else {
                            vpnService.reloadVPNSettings(false);
                        }
                    }
                });
            } else {
                // Revert the switch, the user may not disable the VPN.
                protectionSwitch.setChecked(true);
            }
        }

        // Runs after any revert as well, so the switch's spoken label matches its final state.
        updateContentDescriptions();
    }

    /**
     * Always invoked through a post on the counter view, so the text is set on the UI thread.
     */
    private void setConnectionCounterText(final String countText) {
        connectionCounterText.setText(countText);
    }

    private void setCounterText(final String countText) {
        // Used by the stored-count path and likewise reached only through a post on the counter
        // view.
        connectionCounterText.setText(countText);
    }

    /**
     * Bound to the manual_tutorial view only when URL sharing is on and the SITE_INSIGHT tutorial
     * is among the supported ones.
     */
    private void openManualTutorial(TutorialManager tutorialManager, View v) {
        tutorialManager.startTutorial(getContext(), false, TutorialType.SITE_INSIGHT);
    }

    /**
     * The check activity component is enabled before any launch. Empty input opens the camera
     * scanner, but only if a camera is available; otherwise nothing happens.
     */
    private void onCheckClicked(View v) {
        ActivityUtils.setActivityEnabled(SIUrlCheckActivity.class, true);
        String url = checkInput.getText().toString();
        if (TextUtils.isEmpty(url)) {
           if (hasCameraAvailable()) {
               Intent intent = new Intent(getActivity(), CameraActivity.class);
               intent.putExtra("title", getString(R.string.qr_code_scan_title));
               intent.putExtra("message", getString(R.string.qr_code_scan_message));
               startActivityForResult(intent, QR_CHECK_REQUEST_CODE);
           }
        } else {
            if (url.length() >= 4 && !url.startsWith("http")) {
                url = "https://" + url;
            }
            Intent intent = new Intent(getActivity(), SIUrlCheckActivity.class);
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra("com.prinevia.phishing.show_continue", true);
            intent.putExtra("com.prinevia.phishing.do_not_report", false);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the QR request is handled here; every other request code goes to the base class.
        if (requestCode == QR_CHECK_REQUEST_CODE) {
            if (resultCode == 0) {
                // A zero result with data forwards the raw barcode text unchanged, with no scheme
                // added. A zero result without data does nothing, and any other result code shows
                // a toast.
                if (data != null) {
                    String barcode = data.getStringExtra("barcode_raw_value");
                    String s = "\tQR value: " + barcode;

                    Intent intent = new Intent(getActivity(), SIUrlCheckActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, barcode);
                    intent.putExtra("com.prinevia.phishing.show_continue", true);
                    intent.putExtra("com.prinevia.phishing.do_not_report", false);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(getContext(), "Barcode failed", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openPhishingEducation(View v) {
        // The link comes from a string resource; the button that calls this is bound only when
        // that resource is non-empty.
        String url = getString(R.string.site_insight_phishing_education_link);
        new UrlHelper(getContext()).openUrl(url);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the views and decides which sections show from the stats. The protection and
        // connection containers start hidden until updateUi, called from onResume, chooses.
        View view = inflater.inflate(R.layout.site_insight_settings_fragment, container, false);
        String s = "onCreateView(): " + FragmentUtils.getHost().getStackSize();

        checkButton = view.findViewById(R.id.site_insight_check_button);
        checkInput = view.findViewById(R.id.site_insight_check_entry);
        protectionContainer = view.findViewById(R.id.site_insight_continuous_protection);
        protectionSwitch = view.findViewById(R.id.site_insight_continuous_protection_switch);
        allowedLinksText = view.findViewById(R.id.site_insight_allowed_links_text);
        connectionProtectedContainer = view.findViewById(R.id.connection_protected_container);
        connectionProtectedContainer.setVisibility(View.GONE);

        connectionCounterText = view.findViewById(R.id.txt_connection_counter);
        if (FeatureFlags.isDebugBuild()) {
            connectionProtectedContainer.setOnClickListener(connectionCounterClickListener);
        }
        protectionDetailsText = view.findViewById(R.id.txt_protection_details);
        protectionContainer.setVisibility(View.GONE);

        // whitelist items
        View clearSection = view.findViewById(R.id.site_insight_clear_whitelist);
        View buttonClear = view.findViewById(R.id.site_insight_clear_whitelist_button);
        buttonClear.setOnClickListener(clearWhitelistListener);

        String phishingActionBlockMode = "STAT_PHISHING_ACTION_BLOCK: " + ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false);
        String tag = "isPhishingFeatureEnabled: " + VpnUtil.isVpnFeatureEnabled();
        String tag1 = "isContentFilterEnabled: " + VpnUtil.isContentFilterEnabled();

        // The two checks together leave the clear section visible only when the VPN feature is on
        // and the block action is off. For example, content filter on, VPN feature off and block
        // off shows it at the first check, then hides it at the second.
        if (!ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false) && (VpnUtil.isVpnFeatureEnabled() || VpnUtil.isContentFilterEnabled())) {
            clearSection.setVisibility(View.VISIBLE);
        }

        if (VpnUtil.isVpnFeatureEnabled() && !ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false)) {
            buttonClear.setOnClickListener(clearWhitelistListener);
        } else {
            clearSection.setVisibility(View.GONE);
        }

        // Manual protection section.
        View manualProtection = view.findViewById(R.id.site_insight_manual_protection);
        TutorialManager tutorialManager = ZipsApp.getInstance().getTutorialManager();
        boolean urlSharingFeatureOn = ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING", false);
        // The tutorial link needs both the URL-sharing stat and SITE_INSIGHT support from the
        // tutorial manager.
        if (urlSharingFeatureOn && tutorialManager.getSupportedTutorials(getContext()).contains(TutorialType.SITE_INSIGHT)) {
            view.findViewById(R.id.manual_tutorial).setOnClickListener(v -> openManualTutorial(tutorialManager, v));
            manualProtection.setVisibility(View.VISIBLE);
        } else {
            manualProtection.setVisibility(View.GONE);
        }

        // URL check section
        View check = view.findViewById(R.id.site_insight_check_container);
        // The check section is shown when URL sharing or the VPN feature is on.
        if (isUrlCheckAvailable()) {
            check.setVisibility(View.VISIBLE);

            View qrMessage = view.findViewById(R.id.site_insight_check_description);
            // The QR hint only makes sense when the button can open the camera.
            qrMessage.setVisibility(hasCameraAvailable() ? View.VISIBLE : View.GONE);

            // With the field empty, the button starts as the camera button, or disabled without a
            // camera.
            updateCheckButtonState();

            checkInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (TextUtils.isEmpty(s)) {
                        updateCheckButtonState();
                    } else {
                        checkButton.setImageResource(R.drawable.site_insight_arrow);
                        String url = s.toString().trim();
                        if (url.length() >= 4 && !url.startsWith("http")) {
                            url = "https://" + url;
                        }
                        if (isValidUrl(url)) {
                            checkButton.setBackgroundResource(R.drawable.primary_color_rounded_bg);
                            checkButton.setEnabled(true);
                        } else {
                            checkButton.setBackgroundResource(R.drawable.gray_rounded_bg);
                            checkButton.setEnabled(false);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}

                // Three checks must all pass: java.net.URL must parse the value,
                // URLUtil.isValidUrl must accept it, and Patterns.WEB_URL must match it in full.
                // For example, "abc" gets no prefix, URL throws for the missing protocol, and the
                // result is false.
                private boolean isValidUrl(String value) {
                    boolean valid = false;
                    try {
                        URL url = new URL(value);
                        if (URLUtil.isValidUrl(url.toString()) && Patterns.WEB_URL.matcher(url.toString()).matches()) {
                            valid = true;
                        }
                    } catch (MalformedURLException e) {
                        // ignore
                    }
                    return valid;
                }
            });
            checkButton.setOnClickListener(v -> onCheckClicked(v));
        } else {
            check.setVisibility(View.GONE);
        }

        // Phishing education section
        View phishingEducation = view.findViewById(R.id.site_insight_phishing_education);
        String url = getString(R.string.site_insight_phishing_education_link);
        // Precedence gives (neither VPN feature nor URL sharing) or an empty link, and either case
        // hides the section.
        if (!VpnUtil.isVpnFeatureEnabled() && !urlSharingFeatureOn || TextUtils.isEmpty(url)) {
            phishingEducation.setVisibility(View.GONE);
        } else {
            phishingEducation.setVisibility(View.VISIBLE);
            view.findViewById(R.id.site_insight_phishing_education_button).setOnClickListener(v -> openPhishingEducation(v));
        }

        return view;
    }

    /**
     * Runs inside the VPN service runnable. A missing or zero count falls back to the last
     * non-zero value saved under "site_insight"; a positive count is saved. Example: 5 is shown
     * and stored, and a later 0 still shows 5. A JSONException leaves the counter as it was.
     */
    private void updateConnectionStats(Context context, ZVpnService vpnService) {
        try {
            JSONObject stats = vpnService.getStats();
            String newCountString = stats.has("numZGatewayConnections") ? Integer.toString(stats.getInt("numZGatewayConnections")) : "";
            if (TextUtils.isEmpty(newCountString) || TextUtils.equals(newCountString, "0")) {
                SharedPreferences prefs = context.getSharedPreferences("site_insight",
                        Context.MODE_PRIVATE);
                newCountString = prefs.getString("numZGatewayConnections", "0");
            } else {
                // store last value
                context.getSharedPreferences("site_insight", Context.MODE_PRIVATE)
                        .edit().putString("numZGatewayConnections", newCountString).apply();
            }
            final String countTextValue = newCountString;
            // The runnable may not be on the UI thread, so the text update is posted to the view.
            connectionCounterText.post(() -> {
                setConnectionCounterText(countTextValue);
            });

            // latest server urls
            if (FeatureFlags.isDebugBuild()) {
                // An absent key yields an empty array, for which the debug dialog shows nothing.
                if (stats.has("latestZGatewayUrls")) {
                    latestGatewayUrls = stats.getJSONArray("latestZGatewayUrls");
                } else {
                    latestGatewayUrls = new JSONArray();
                }
            }
        } catch (JSONException ex) {
            String s = "\tException: " + ex;
        }
    }

    /**
     * Called on a separate thread, so preferences are read off the main thread and the result is
     * posted back to the view.
     */
    private void loadStoredConnectionCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("site_insight",
                Context.MODE_PRIVATE);
        final String oldCount = prefs.getString("numZGatewayConnections", "0");
        connectionCounterText.post(() -> {
            setCounterText(oldCount);
        });
    }

    /**
     * Reached from updateUi on the main thread and from the timer thread. Without an attached
     * activity it does nothing; otherwise it queries the running service or falls back to the
     * stored count.
     */
    private void refreshConnectionCount() {
        String s = "\tRunning: " + isVpnRunning();
        final Context context = getActivity();
        if (context != null) {
            if (isVpnRunning()) {
                ZVpnService.runOnVpnService(context, new ZVpnService.VpnRunnable() {
                    @Override
                    public void run(ZVpnService vpnService) {
                        updateConnectionStats(context, vpnService);
                    }
                });
            } else {
                // load from SharedPreferences
                new Thread(() -> loadStoredConnectionCount(context)).start();
            }
        }
    }

    /**
     * Builds accessibility labels. The switch label reads isChecked, so this must run after any
     * setChecked to describe the final state.
     */
    private void updateContentDescriptions() {
        if (getActivity() != null) {
            getActivity().findViewById(R.id.site_insight_continuous_protection_description_container)
                    .setContentDescription(getString(R.string.continuous_protection) + " " + getProtectionDetailMessage());

            getActivity().findViewById(R.id.site_insight_clear_whitelist)
                    .setContentDescription(getString(R.string.trusted_sites) + " " + getString(R.string.you_can_clear_out_your_list_of_approved_sites));

            if (protectionSwitch.isChecked()) {
                protectionSwitch.setContentDescription(getString(R.string.continuous_protection) + " " + getString(R.string.enabled));
            } else {
                protectionSwitch.setContentDescription(getString(R.string.continuous_protection) + " " + getString(R.string.disabled));
            }
        }
    }

    private void updateCheckButtonState() {
        // Without a camera, the button is disabled and grayed, and its icon is left as it was.
        if (checkButton != null)
        {
            if (hasCameraAvailable()) {
                checkButton.setImageResource(R.drawable.ic_camera_white);
                checkButton.setEnabled(true);
                checkButton.setBackgroundResource(R.drawable.primary_color_rounded_bg);
            } else {
                checkButton.setEnabled(false);
                checkButton.setBackgroundResource(R.drawable.gray_rounded_bg);
            }
        }
    }

    /**
     * Runs on the main thread. The UI is always refreshed, and when the tunnel stat is on, the
     * timer follows the event's active flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VpnStatusEvent statusEvent) {
        String s = "onEvent:" + statusEvent.toString();
        updateUi();
        if (isTrmTunnelEnabled()) {
            if (statusEvent.isActive()) {
                startPeriodicRefresh();
            } else {
                stopPeriodicRefresh();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the screen each time it returns to the foreground, since stats or service state
        // may have changed while it was hidden.
        updateUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop. The timer starts here only if the tunnel stat
        // is on and the VPN is already running; later changes arrive as VpnStatusEvent.
        EventPoster.register(this);
        if (isTrmTunnelEnabled() && isVpnRunning()) {
            startPeriodicRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the input fires the text watcher, which puts the button back into its camera
        // state for the next visit.
        checkInput.setText("");
        EventPoster.unregister(this);
        stopPeriodicRefresh();
    }

    /**
     * True only when the tunnel stat is on and there is either no location permission or an active
     * unsecured Wi-Fi threat.
     */
    private boolean shouldEnableVpnTunnel() {
        return isTrmTunnelEnabled()
                && (!ZipsApp.getInstance().hasLocationPermission()
                || hasUnsecuredWifiThreat());
    }

    /**
     * Shown if user control or the tunnel stat is on, or the local feature is on while the VPN is
     * stopped. The tunnel stat alone shows the switch even when canUserEnableVpn would refuse.
     */
    private boolean shouldSwitchBeVisible() {
        boolean visible = false;

        boolean localVpnControl = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", false);
        boolean localVpnFeature = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN", false);
        boolean tunnelVpnFeature = ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false);

        visible = (localVpnControl || tunnelVpnFeature || ((localVpnFeature && !isVpnRunning())));

        return visible;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ZipsStatisticsEvent statisticsEvent) {
        String s = "onEvent:" + statisticsEvent.toString();
        // Only statistics events whose category is STAT_PHISHING_DOWNLOAD_DATE trigger a refresh.
        if (TextUtils.equals("STAT_PHISHING_DOWNLOAD_DATE", statisticsEvent.getCategory())) {
            updateUi();
        }
    }

    /**
     * The first run comes after 1 ms and then every 10 seconds, on the Timer's own background
     * thread. The null guard stops a second timer from being created.
     */
    private void startPeriodicRefresh() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    refreshConnectionCount();
                }
            };
            refreshTimer.schedule(timerTask, 1, 10 * 1000);
        }
    }

    /**
     * A cancelled Timer cannot accept new tasks, so the field is cleared and the next start
     * creates a fresh one.
     */
    private void stopPeriodicRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private boolean isUrlCheckAvailable() {
        // The URL-sharing stat takes priority, and the VPN feature is consulted only when it is
        // off.
        boolean enabled = ZipsStatistics.getBooleanStat("STAT_PHISHING_URL_SHARING", false);
        if (!enabled) {
            enabled = VpnUtil.isVpnFeatureEnabled();
        }
        return enabled;
    }

    /**
     * Requires CAMERA among the permissions ZPermissionChecker reports as requested, plus at least
     * one camera id. Any exception from the camera manager gives false.
     */
    private boolean hasCameraAvailable() {
        boolean hasCamera = false;

        ZPermissionChecker zPermissionChecker = new ZPermissionChecker(
                ZipsApp.getInstance().getApplicationContext());

        if (zPermissionChecker.getRequestedPermissions().contains(
                Manifest.permission.CAMERA)) {
            CameraManager manager =
                    (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] cameraIdList = manager.getCameraIdList();
                hasCamera = cameraIdList != null
                        && cameraIdList.length > 0;
            } catch (Exception e) {
                String s = "\tException: " + e;
                hasCamera = false;
            }

        }

        return hasCamera;
    }
}
