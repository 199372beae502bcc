/*
 * Shows one stored threat with its severity, icon, name, recommendation and the actions that fit
 * its category and type. newInstance stores only the threat UUID and a title in the arguments, and
 * onStart loads the threat again from that UUID on every start. onStart then fills views in the
 * activity, runs one category binder and registers for app-uninstall and APK-deletion events.
 * Whenever the threat is missing, mitigated or matched by such an event, the fragment asks the
 * host to go back. onStop unregisters the events and may mark the threat mitigated just because it
 * was viewed.
 */
package com.prinevia.zips.ui;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.EventType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ApkDeletedEvent;
import com.prinevia.zips.events.model.AppUninstalledEvent;
import com.prinevia.zips.ui.util.PackageFileUtils;
import com.prinevia.zips.ui.util.TextFormatUtil;
import com.prinevia.zips.ui.util.ThreatShieldView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThreatDetailFragment extends BaseFragment implements TitleProvider {

    private ImageView threatIconView;
    private TextView recommendationView;
    private Threat threat;

    /**
     * Stores the UUID rather than the threat itself, so onStart always works from the current
     * stored record; the title is returned later by getTitle.
     */
    public static ThreatDetailFragment newInstance(Threat threat, String title) {

        ThreatDetailFragment fragment = new ThreatDetailFragment();

        Bundle args = new Bundle();
        args.putString("threat_uuid", threat.getThreatUUID());
        args.putString("title", title);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Tries to switch Wi-Fi off directly and leaves the screen when the call reports success; if
     * the service is absent or the call returns false, it opens the system internet connectivity
     * panel for the user instead.
     */
    private void disableWifi(View view) {

        boolean disabledWifi = false;

        WifiManager wManager = (WifiManager) getActivity()
                .getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wManager != null) {
            if (wManager.setWifiEnabled(false)) {
                disabledWifi = true;
            }
        }

        if (disabledWifi) {
            FragmentUtils.getHost().goBack(true);
        } else {
            startActivity(new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY));
        }
    }

    // Logging hook; intentionally a no-op.
    static void log(String message) {}

    /**
     * Chooses the icon from the threat category; any other category leaves the icon unchanged. The
     * summary text set here is later replaced by whichever category binder runs.
     */
    private void bindThreatSummary() {
        if (this.threatIconView != null) {
            if (threat.getThreatCategory() == ThreatCategory.APPLICATION) {
                this.threatIconView.setImageResource(R.drawable.ic_apps_normal);
            } else if (threat.getThreatCategory() == ThreatCategory.NETWORK) {
                this.threatIconView.setImageResource(R.drawable.ic_network_normal);
            } else if (threat.getThreatCategory() == ThreatCategory.DEVICE) {
                this.threatIconView.setImageResource(R.drawable.ic_device_normal);
            }
        }

        if (this.recommendationView != null) {
            this.recommendationView.setText(threat.getHumanThreatSummary());
        }
    }

    /**
     * Binds the app header, the uninstall action and one type-specific recommendation and action.
     * It reads views through the activity, so the detail layout must already be attached, which
     * holds from onStart on.
     */
    private void bindAppThreat() {
        final File malwareFile = new File(threat.getMalwarePath());

        TextView title = (TextView) getActivity().findViewById(R.id.app_name);

        String name;
        // A threat file on external storage is shown by its file name; otherwise the label of the
        // installed package is shown.
        if (PackageFileUtils.isOnExternalStorage(threat.getMalwarePath())) {
            name = malwareFile.getName();
        } else {
            name = PackageFileUtils.getAppLabel(getContext(), threat.getPackageName());
        }

        title.setText(name);
        title.setVisibility(View.VISIBLE);

        ImageView appIconView = (ImageView) getActivity().findViewById(R.id.app_icon);
        // Looking up the icon of a package that is not installed throws, and the icon is then
        // hidden rather than left blank.
        try {
            appIconView.setImageDrawable(getContext().getPackageManager().getApplicationIcon(threat.getPackageName()));
            appIconView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            appIconView.setVisibility(View.GONE);
        }

        View uninstallApp = getActivity().findViewById(R.id.apps_detail_uninstall);
        uninstallApp.setContentDescription(getString(R.string.uninstall) + " " + title.getText());
        // The click handler is set for every app threat, but the button becomes visible only in
        // the out-of-compliance, sideloaded and installed APK branches below.
        uninstallApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("uninstall:" + threat.getPackageName());
                try {
                    Uri packageURI = Uri.fromParts("package", threat.getPackageName(), null);
                    Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                    startActivity(uninstallIntent);
                } catch (Exception e) {
                    log("\tException: " + e);
                }
            }
        });

        // For out-of-compliance apps, lists each characteristic named by any violated policy,
        // showing each one once.
        if (threat.getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            recommendationView.setText(R.string.out_of_compliance_app_recommendation);
            uninstallApp.setVisibility(View.VISIBLE);

            View appThreatDetails = getActivity().findViewById(R.id.app_threat_details);
            if (appThreatDetails != null) {
                appThreatDetails.setVisibility(View.VISIBLE);

                List<EventType> characteristics = new ArrayList<>();

                LinearLayout layout = (LinearLayout) appThreatDetails.findViewById(R.id.app_details_items);
                layout.setVisibility(View.VISIBLE);
                // Clears rows left from an earlier start, because onStart calls this binder again
                // whenever the fragment restarts.
                layout.removeAllViewsInLayout();

                for (final String policyName : threat.getOocPolicyNames()) {
                    log("Policy: " + policyName);

                    for (final EventType eventType : threat.getOocPolicyCharacteristics(policyName)) {
                        log("Characteristic: " + eventType);

                        // Skips characteristics already listed: for policies A with {X, Y} and B
                        // with {Y, Z}, the rows are X, Y, Z.
                        if (characteristics.contains(eventType)) {
                            continue;
                        }

                        TextView item = new TextView(getActivity());
                        item.setText(eventType.getLabel(getContext()));
                        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        item.setTextColor(getResources().getColor(R.color.primary_text_color));

                        layout.addView(item);

                        characteristics.add(eventType);
                    }
                }

                characteristics.clear();
            }
        } else if (threat.getThreatType() == ThreatType.APK_SUSPECTED) {
            recommendationView.setText(R.string.app_recommendation_text_installed_and_downloaded);

            // A suspected APK file on external storage gets a delete action; an installed one gets
            // the uninstall action instead.
            if (PackageFileUtils.isOnExternalStorage(threat.getMalwarePath())) {
                View action = getActivity().findViewById(R.id.apps_detail_delete);
                action.setVisibility(View.VISIBLE);
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mark mitigated once the file is deleted or already gone
                        if (PackageFileUtils.deleteMediaFile(getContext(), malwareFile) || !malwareFile.exists()) {
                            threat.setAppMitigated(getContext(), Threat.AppMitigationReason.DELETED);
                            FragmentUtils.getHost().goBack(true);
                        }
                    }
                });
            } else {
                uninstallApp.setVisibility(View.VISIBLE);
            }
        } else if (threat.getThreatType() == ThreatType.SIDELOADED_APP) {
            View action = getActivity().findViewById(R.id.apps_detail_ignore);

            uninstallApp.setVisibility(View.VISIBLE);
            recommendationView.setText(R.string.recommendation_sideloaded_app);
            // Only low-severity sideloaded apps can be ignored; ignoring adds the package to the
            // app's ignored set and leaves the screen.
            if (threat.getThreatSeverity() == ThreatSeverity.LOW) {
                action.setVisibility(View.VISIBLE);
                action.setContentDescription(getContext().getString(R.string.ignore) + " " + title.getText());
                action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZipsApp.getInstance().addIgnored(threat.getPackageName());
                        FragmentUtils.getHost().goBack(true);
                    }

                });
            } else {
                action.setVisibility(View.GONE);
            }
        } else if (threat.getThreatType() == ThreatType.ACCESSIBILITY_ENABLED_APP) {
            View action = getActivity().findViewById(R.id.apps_detail_settings);

            recommendationView.setText(R.string.recommendation_app_accessbility);

            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));

                }

            });
        } else if (threat.getThreatType() == ThreatType.DEVICE_ADMIN_ENABLED_APP) {
            View action = getActivity().findViewById(R.id.apps_detail_settings);

            recommendationView.setText(R.string.recommendation_app_administrator);

            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the device administrator list through an explicit component name
                    // rather than a public settings action.
                    getActivity().startActivity(new Intent().setComponent(
                            new ComponentName(
                                    "com.android.settings",
                                    "com.android.settings.DeviceAdminSettings"
                            )));

                }

            });
        }
    }

    /**
     * Offers a settings shortcut only for six setting-related device threats and only while
     * unmitigated, then shows the summary as the recommendation.
     */
    private void bindDeviceThreat() {

        final ThreatType threatType = this.threat.getThreatType();

        boolean showSettings = false;
        if (threatType == ThreatType.GOOGLE_PLAY_PROTECT_DISABLED || threatType == ThreatType.DEVELOPER_OPTIONS_ON ||
                threatType == ThreatType.PASSCODE_NOT_ENABLED || threatType == ThreatType.USB_DEBUGGING_ON ||
                threatType == ThreatType.UNKNOWN_SOURCES_ON || threatType == ThreatType.OVER_THE_AIR_UPDATES_DISABLED) {
            showSettings = true;

            if (threat.isMitigated()) {
                showSettings = false;
            }
        }
        if (showSettings) {
            View action = getActivity().findViewById(R.id.apps_detail_settings);

            action.setVisibility(View.VISIBLE);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play Protect and passcode threats go to the security settings; the other
                    // four open the main settings screen.
                    if (threatType == ThreatType.GOOGLE_PLAY_PROTECT_DISABLED || threatType == ThreatType.PASSCODE_NOT_ENABLED) {
                        getActivity().startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    } else {
                        getActivity().startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                }

            });
        }

        recommendationView.setText(threat.getHumanThreatSummary());

    }

    /**
     * Offers a disconnect action for ten Wi-Fi or interception related network threats while they
     * are unmitigated; the action runs disableWifi.
     */
    private void bindNetworkThreat() {
        boolean showDisconnect = false;

        if ((this.threat.getThreatType() == ThreatType.UNSECURED_WIFI_NETWORK) ||
                (this.threat.getThreatType() == ThreatType.ARP_MITM) ||
                (this.threat.getThreatType() == ThreatType.SSL_MITM) ||
                (this.threat.getThreatType() == ThreatType.NETWORK_MITM) ||
                (this.threat.getThreatType() == ThreatType.ROGUE_ACCESS_POINT) ||
                (this.threat.getThreatType() == ThreatType.ROGUE_CELLULAR_TOWER_MITM) ||
                (this.threat.getThreatType() == ThreatType.SSL_STRIP) ||
                (this.threat.getThreatType() == ThreatType.TRAFFIC_TAMPERING) ||
                (this.threat.getThreatType() == ThreatType.DANGERZONE_CONNECTED) ||
                (this.threat.getThreatType() == ThreatType.ICMP_REDIR_MITM)) {

            showDisconnect = true;
        }

        if (showDisconnect) {
            if (!this.threat.isMitigated()) {
                View action = getActivity().findViewById(R.id.apps_detail_disconnect);
                action.setVisibility(View.VISIBLE);
                action.setOnClickListener(this::disableWifi);
            }
        }

        recommendationView.setText(this.threat.getHumanThreatSummary());
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getArguments().getString("title");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_threat_detail, container, false);
    }

    /**
     * Delivered on the main thread; the event's APK name is compared with the threat's stored file
     * path, and the screen also closes when the threat is missing or already mitigated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApkDeletedEvent event) {
        log("onEvent:" + event.toString());
        if (this.threat == null || android.text.TextUtils.equals(event.getApkName(), threat.getMalwarePath()) || this.threat.isMitigated()) {
            FragmentUtils.getHost().goBack(true);
        }
    }

    /**
     * Closes the screen when the uninstalled package is this threat's package, or when the threat
     * is missing or mitigated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppUninstalledEvent event) {
        log("onEvent:" + event.toString());
        if (this.threat == null || android.text.TextUtils.equals(event.getPackageName(), threat.getPackageName()) || this.threat.isMitigated()) {
            FragmentUtils.getHost().goBack(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        log("onHiddenChanged(): " + hidden);
        super.onHiddenChanged(hidden);
        // Handles the case where the fragment is shown again after being hidden while its threat
        // was resolved elsewhere.
        if (this.threat == null || this.threat.isMitigated()) {
            FragmentUtils.getHost().goBack(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after onStart has reloaded the threat, so a threat mitigated in the meantime closes
        // the screen at once.
        if (this.threat == null || this.threat.isMitigated()) {
            FragmentUtils.getHost().goBack(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Falls back to an empty UUID when the argument is absent; a failed lookup leaves threat
        // null and the screen goes back below.
        String threatUUIDStr = getArguments().getString("threat_uuid", "");
        this.threat = ThreatUtil.getThreat(getContext(), threatUUIDStr);

        if (this.threat != null) {
            this.threatIconView = (ImageView) getActivity().findViewById(R.id.threat_type_image);
            this.recommendationView = (TextView) getActivity().findViewById(R.id.threat_detail_recommendation);

            ThreatShieldView shieldView = new ThreatShieldView(getActivity().findViewById(R.id.status_container));
            shieldView.setIconVisible(true);
            shieldView.setSeverity(this.threat.getThreatSeverity());

            bindThreatSummary();

            TextView title = (TextView) getActivity().findViewById(R.id.threat_detail_title);
            title.setText(TextFormatUtil.capitalizeWords(this.threat.getHumanThreatName()));

            if (threat.getThreatCategory() == ThreatCategory.APPLICATION) {
                bindAppThreat();
            } else if (threat.getThreatCategory() == ThreatCategory.DEVICE) {
                bindDeviceThreat();
            } else if (threat.getThreatCategory() == ThreatCategory.NETWORK) {
                bindNetworkThreat();
            } else {
                // Categories other than application, device and network only get the summary text.
                recommendationView.setText(this.threat.getHumanThreatSummary());
            }

            // Registered only when a threat was found, matching the unregister in onStop.
            EventPoster.register(this);
        } else {
            FragmentUtils.getHost().goBack(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventPoster.unregister(this);

        if (this.threat != null && !this.threat.isMitigated()) {
            // Threats flagged to be resolved by acknowledgement are marked mitigated as soon as
            // the user leaves this screen, so the next onResume or onStart closes it.
            if (this.threat.mitigateOnAcknowledge()) {
                this.threat.setMitigated(getContext(), true);
            }
        }
    }
}
