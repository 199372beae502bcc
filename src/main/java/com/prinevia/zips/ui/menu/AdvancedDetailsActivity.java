/*
 * Renders a read-only diagnostics screen of configuration, download dates, identifiers, detection
 * and phishing statistics, and offers sharing, log viewers and a rule run-level selector. onCreate
 * looks up the views, fills the version and label text, binds the log buttons and starts a
 * one-second network-status loop on a Handler. refreshAllStatus then fills the remaining rows from
 * ZipsStatistics, ZDetection, the subscription manager and the managed app restrictions. It runs
 * on every onResume and on each ZipsStatisticsEvent delivered while the activity is registered
 * with the event bus, which is only between onResume and onPause. Sharing reads the text back out
 * of the value container, so it reflects whatever the last refresh wrote.
 */
package com.prinevia.zips.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.config.Version;
import com.prinevia.zdetection.api.v1.RuleRunLevel;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.Sha256;
import com.prinevia.zdetection.utils.ZBatteryManager;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ZipsPackageInstaller;
import com.prinevia.zips.subscription.SubscriptionState2;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.DetectionStateChangedEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;
import com.prinevia.zips.ui.AppPermissionsActivity;
import com.prinevia.zips.ui.DebugLogActivity;
import com.prinevia.zips.ui.util.ActivityUtils;
import com.prinevia.zips.ui.util.ExpandableTextView;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.TextFormatUtil;
import com.prinevia.zlog.ZLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedDetailsActivity extends AppCompatActivity {
    /**
     * Gets its line limits and its expand trigger (the label view) once in onCreate;
     * refreshAllStatus rewrites its text on every refresh.
     */
    private ExpandableTextView advancedAppConfigView;
    private TextView customerNameView;
    private TextView trmDateView;
    private TextView privacyDateView;
    private TextView whitelistDateView;
    private TextView apWhitelistDateView;
    private TextView apPolicyDateView;
    private TextView loginView;
    private TextView serverView;
    private TextView privacyNameView;
    TextView definitionDateView;
    /**
     * Written only by the DetectionStateChangedEvent handler, never by refreshAllStatus.
     */
    private TextView engineStateView;
    private TextView malwareThresholdView;
    private TextView siteInsightView;
    /**
     * Updated only in debug builds, where the package installer row is visible.
     */
    private TextView packageInstallerView;
    private TextView knoxMtdEnabledView;

    /**
     * Runs DefinitionLoader on a fresh thread so this work stays off the main thread. A new
     * thread is started each time the status refreshes.
     */
    private void loadSinkholeInfo() {
        final TextView addressesView = (TextView) findViewById(R.id.sinkhole_addresses);
        final TextView updateTimeView = (TextView) findViewById(R.id.sinkhole_update_time);
        // The views are looked up here on the main thread before the worker starts, and are handed
        // to DefinitionLoader already resolved.
        new Thread(new DefinitionLoader(this, addressesView, updateTimeView)).start();
    }

    /**
     * When this activity is the root of its task, it starts the app's launch intent and then
     * finishes, so closing does not empty the task; when another activity lies beneath it, the
     * click has no effect.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (isTaskRoot()) {
                AdvancedDetailsActivity.this.startActivity(FragmentUtils.getLaunchIntent(getApplicationContext()));
                AdvancedDetailsActivity.this.finish();
            }
        }
    };

    /**
     * Swaps an empty string for the localized not-available text. str must be non-null because
     * isEmpty is called on it directly.
     */
    private String valueOrNotAvailable(String str) {
        return str.isEmpty() ? getString(R.string.empty_to_na_msg) : str;
    }

    /**
     * Builds the plain-text report for shareConfiguration: a header with the current
     * Date.toString(), then the on-screen text of the value container, then, optionally, the debug
     * log dump.
     */
    private String buildConfigurationText() {
        StringBuilder stringBuilder = new StringBuilder();
        Date date = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
        stringBuilder.append("Configuration:");
        stringBuilder.append(date.toString());
        stringBuilder.append("\n\n");

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.valuesContainer);
        // Walks only the direct children of the container. Each TextView adds its current text
        // plus a space, and any other child adds a newline. For children TextView "Login",
        // TextView "user1" and a LinearLayout, the output is "Login user1 \n". Text inside nested
        // layouts is not collected.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            String str;
            if (linearLayout.getChildAt(i) instanceof TextView) {
                stringBuilder.append(((TextView) linearLayout.getChildAt(i)).getText());
                str = " ";
            } else {
                str = "\n";
            }
            stringBuilder.append(str);
        }

        final View debugLogs = findViewById(R.id.debug_logs);
        // The log section is added only while the debug_logs view exists and is visible, so the
        // shared text follows the layout's visibility rather than a separate setting.
        if (debugLogs != null && debugLogs.getVisibility() == View.VISIBLE) {
            stringBuilder.append("\n\n");
            stringBuilder.append("Debug Logs:\n");
            stringBuilder.append(getDebugLogsText());
        }

        return stringBuilder.toString();
    }

    /**
     * Launch a chooser to share the configuration.
     *
     * @param view share button view.
     */
    private void shareConfiguration(View view) {
        String configString = buildConfigurationText();

        // ACTION_SEND with text/plain lets any app that accepts text receive the report; the
        // chooser is created with an empty title.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, configString);
        startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Opens the AppPermissionsActivity activity.
     */
    private void openAppPermissions(View view) {
        AppPermissionsActivity.start(this);
    }

    /**
     * The stat is saved first so that bindDebugLogButtons, which reads it again, captures the new
     * value in the log-link listeners and recolors them.
     */
    private void onExtendedLoggingToggled(CompoundButton compoundButton, boolean checked) {
        ZipsStatistics.setBooleanStat("STAT_EXTENDED_LOGGING", checked);
        bindDebugLogButtons();
    }

    /**
     * Every 1 second, refresh Advanced screen network status label.
     *
     * @param handler   the handler used for scheduling.
     */
    private void refreshNetworkStatusLoop(Handler handler) {
        // Ends the one-second chain once the activity is finishing or destroyed. Because
        // updateNetworkStatus reposts itself unconditionally, skipping the call here is the only
        // thing that stops the loop.
        if (!isFinishing() && !isDestroyed()) {
            updateNetworkStatus(handler);
        }
    }

    /**
     * Bind debug log buttons actions.
     */
    private void bindDebugLogButtons() {
        // Read once per call and captured by the lambdas below, so the rule-result and phishing
        // links keep this value until the method runs again.
        final boolean extendedLogging = ZipsStatistics.
                getBooleanStat("STAT_EXTENDED_LOGGING", false);

        Switch extendedLoggingSwitch = (Switch) findViewById(R.id.advanced_extended_logging);
        // setChecked runs before the listener is installed, so the first bind does not write the
        // stat back. On later binds triggered by the toggle, the stat already matches the switch,
        // so no change event fires.
        extendedLoggingSwitch.setChecked(extendedLogging);
        extendedLoggingSwitch.setOnCheckedChangeListener(
                (compoundButton, checked) -> onExtendedLoggingToggled(compoundButton, checked));

        View vpnLogButton = findViewById(R.id.vpn_dns_logs);
        if (vpnLogButton != null) {
            vpnLogButton.setOnClickListener((View view) -> DebugLogActivity.startVpnDnsLogs(view.getContext()));
        }
        // These two dates are set here rather than in refreshAllStatus, so they update only in
        // onCreate and when extended logging is toggled.
        TextView content_category_download_date = (TextView)findViewById(R.id.content_category_download_date);
        if (content_category_download_date != null) {
            content_category_download_date.setText(valueOrNotAvailable(
                    ZipsStatistics.formatDateStatistic(AdvancedDetailsActivity.this, "com.prinevia.access.minidb.timestamp")));
        }

        TextView phishing_policy_download_date = (TextView)findViewById(R.id.phishing_policy_download_date);
        if (phishing_policy_download_date != null) {
            phishing_policy_download_date.setText(valueOrNotAvailable(
                    ZipsStatistics.formatDateStatistic(AdvancedDetailsActivity.this, "STAT_PHISHING_DOWNLOAD_DATE")));
        }

        View debugLogsButton = findViewById(R.id.debug_logs);
        if (debugLogsButton != null) {
            debugLogsButton.setOnClickListener((View view) -> DebugLogActivity.startDebugLogs(view.getContext()));
        }

        View scanLogsButton = findViewById(R.id.scan_logs);
        if (scanLogsButton != null) {
            scanLogsButton.setOnClickListener((View view) -> DebugLogActivity.startScanLogs(view.getContext()));
        }

        View activeRuleLogsButton = findViewById(R.id.active_rule_logs);
        if (activeRuleLogsButton != null) {
            activeRuleLogsButton.setOnClickListener(
                    (View view) -> DebugLogActivity.startActiveRuleLogs(view.getContext()));
        }

        View ruleDownloadLogsButton = findViewById(R.id.rule_download_logs);
        if (ruleDownloadLogsButton != null) {
            ruleDownloadLogsButton.setOnClickListener(
                    (View view) -> DebugLogActivity.startRuleDownloads(view.getContext()));
        }

        TextView ruleResultLogsButton = (TextView) findViewById(R.id.rule_result_logs);
        if (ruleResultLogsButton != null) {
            // The click listener stays attached either way. The captured extendedLogging flag
            // decides whether it opens the log, and the button_disabled color marks the inert
            // state.
            ruleResultLogsButton.setOnClickListener((View view) -> {
                // TextView should only be clickable when extended logging is enabled.
                if (extendedLogging) {
                    DebugLogActivity.startRuleResultLogs(view.getContext());
                }});

            ruleResultLogsButton.setTextColor(getResources().getColor(
                    extendedLogging ? R.color.zips_link_color : R.color.button_disabled));
        }

        TextView phishingLogsButton = (TextView) findViewById(R.id.phishing_logs);
        if (phishingLogsButton != null) {
            // Gated the same way as the rule-result link: inert and greyed out unless extended
            // logging was on at bind time.
            phishingLogsButton.setOnClickListener((View view) -> {
                // TextView should only be clickable when extended logging is enabled.
                if (extendedLogging) {
                    DebugLogActivity.startPhishingLogs(view.getContext());
                }});

            phishingLogsButton.setTextColor(getResources().getColor(
                    extendedLogging ? R.color.zips_link_color : R.color.button_disabled));
        }
    }

    /**
     * Update Advanced screen network status label.
     *
     * @param handler   the handler used for scheduling.
     */
    private void updateNetworkStatus(final Handler handler) {
        // The row is looked up on each tick. If it is absent, the text update is skipped but the
        // repost below still happens. Below Android Q the row is hidden by onCreate yet keeps
        // being updated.
        View networkStatusView = findViewById(R.id.network_status);
        if (networkStatusView != null) {
            TextView textView = (TextView)networkStatusView.findViewById(R.id.advanced_value);
            textView.setText(valueOrNotAvailable(
                    ZipsStatistics.getStat("STAT_NETWORK_STATUS")));
        }

        // Schedules the next tick 1000 ms later on the same Handler; refreshNetworkStatusLoop
        // checks the activity state before calling back here.
        handler.postDelayed(() -> refreshNetworkStatusLoop(handler), 1000);
    }


    /**
     * Hashes the file at filePath with SHA-256 on the calling thread and posts the text to the
     * row's value view, so it may be called from a worker thread. The row shows the statName
     * statistic on one line and a shortened hash on the next.
     */
    final void showFileHash(int id, final String statName, final String filePath) {
        final View fileHashView = findViewById(id);

        if (fileHashView == null) {
            return;
        }

        final TextView valueView = (TextView)fileHashView.findViewById(R.id.advanced_value);

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(filePath);

            final String fullHash = Sha256.sha256hex(inputStream);
            // Keeps the first and last five characters around "...", so a 64-character hex digest
            // becomes 13 characters. A digest shorter than five characters would make substring
            // throw, which lands in the catch below.
            final String shortHash = fullHash.substring(0, 5) + "..." + fullHash.substring(fullHash.length() - 5);

            valueView.post(new Runnable() {
                @Override
                public void run() {
                    final String hash = TextUtils.isEmpty(shortHash) ? getString(R.string.not_found) : shortHash;
                    valueView.setText(ZipsStatistics.getStat(statName) + "\n" + hash);
                }
            });

        } catch (Exception e) {
            valueView.post(new Runnable() {
                @Override
                public void run() {
                    valueView.setText(ZipsStatistics.getStat(statName) + "\n" + getString(R.string.not_found));
                }
            });

        } finally {
            // The stream is closed whether hashing succeeded or not. A close failure is ignored
            // because the row text has already been posted.
            if (inputStream != null) {
                try {
                    inputStream.close();

                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Update status of all variables in the Advanced dialog.
     */
    private void refreshAllStatus() {
        // When the restrictions service is unavailable, the config row shows the R.string.no text.
        RestrictionsManager myRestrictionsMgr = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        if (myRestrictionsMgr != null) {
            advancedAppConfigView.setVisibility(View.VISIBLE);
            Bundle appRestrictions = myRestrictionsMgr.getApplicationRestrictions();
            StringBuilder config_details = new StringBuilder();
            // Managed restrictions take priority, with each key written on its own line as "key:
            // value". Only when there are none does the account info from getBlackberryManager
            // appear, and only if that manager is enabled.
            if (appRestrictions.keySet().size() > 0) {
                for (String key : appRestrictions.keySet()) {
                    config_details.append(key).append(":    ");
                    if (appRestrictions.containsKey(key)) {
                        config_details.append(appRestrictions.get(key).toString());
                    }
                    config_details.append("\n");
                }
                advancedAppConfigView.setText(config_details.toString());
            } else if (ZipsApp.getInstance().getBlackberryManager().isEnabled()) {
                String accountId = ZipsApp.getInstance().getBlackberryManager().getId();
                // The ID line appears only for IDs longer than 15 characters and is cut to the
                // first 15. A 20-character ID shows 15 characters, while an ID of 15 or fewer
                // characters produces no ID line at all.
                if (!TextUtils.isEmpty(accountId) && accountId.length() > 15) {
                    config_details.append("ID: ").append(accountId.substring(0, 15)).append("\n");
                }
                config_details.append("TenantId: ").append(ZipsApp.getInstance().getBlackberryManager().getTenantId()).append("\n");
                config_details.append("Acceptor: ").append(ZipsApp.getInstance().getBlackberryManager().getAcceptor()).append("\n");
                advancedAppConfigView.setText(config_details.toString());
            } else {
                advancedAppConfigView.setText(getString(R.string.no));
            }
        } else {
            advancedAppConfigView.setText(getString(R.string.no));
        }

        // Battery Status.
        View batteryStatus = findViewById(R.id.battery_status);
        if (batteryStatus != null) {
            TextView advancedValue = (TextView)batteryStatus.findViewById(R.id.advanced_value);
            // Shows the configured whitelist flag, printed as true or false, next to the current
            // status reported by ZBatteryManager.
            advancedValue.setText("\tConfigured:\t" + ZipsStatistics.getBooleanStat(getApplicationContext(), "STAT_BATTERY_SHOULD_WHITELIST", false) + "\n" +
                    "\tStatus:\t" + new ZBatteryManager(getApplicationContext()).isWhitelisted());
        }


        // Updates.
        final String trmDate = ZipsStatistics.formatDateStatistic(this, "STAT_TRM_DOWNLOAD_DATE");
        final String whitelistDate = ZipsStatistics.formatDateStatistic(this, "STAT_WHITELIST_DOWNLOAD_DATE");
        final String apWhitelistDate = ZDetection.getDetectionDetailedInfo(getApplicationContext()).accessPointDownloadDate();
        final String privacyDate = ZipsStatistics.formatDateStatistic(this, "STAT_PRIVACY_DOWNLOAD_DATE");
        final String apPolicyDate = ZipsStatistics.formatDateStatistic(this, "STAT_AP_POLICY_DOWNLOAD_DATE");
        final String privacyName = ZipsStatistics.getStat("STAT_PRIVACY_NAME");
        final String customerName = ZipsStatistics.getStat("STAT_CUSTOMER_NAME");
        final String zcloudServer = ZipsStatistics.getStat("STAT_CURRENT_ACCEPTOR");
        // Both branches print the threshold; only the enabled or disabled prefix changes, as in
        // "enabled-text - 0.75". A missing threshold prints as 0.0.
        final String malwareThreshold = (ZipsStatistics.getBooleanStat("STAT_COGITO_ENABLED", false)) ?
                getString(R.string.enabled) + " - " + ZipsStatistics.getFloatStat("STAT_COGITO_THRESHOLD", 0F) :
                getString(R.string.disabled) + " - " + ZipsStatistics.getFloatStat("STAT_COGITO_THRESHOLD", 0F);
        final String siteInsightEnabled = FeatureFlags.supportsSiteInsight(getApplicationContext()) ?
                getString(R.string.enabled) : getString(R.string.disabled);
        // When STAT_KNOX_ADVANCED_MTD_ENABLED is set, the row shows the formatted date it was
        // enabled instead of the disabled text.
        final String knoxMtdEnabled = ZipsStatistics.getBooleanStat("STAT_KNOX_ADVANCED_MTD_ENABLED", false) ?
                ZipsStatistics.formatDateStatistic(this, "STAT_KNOX_ADVANCED_MTD_ENABLED_DATE") : getString(R.string.disabled);


        trmDateView.setText(valueOrNotAvailable(trmDate));
        whitelistDateView.setText(valueOrNotAvailable(whitelistDate));
        apWhitelistDateView.setText(valueOrNotAvailable(apWhitelistDate));
        privacyDateView.setText(valueOrNotAvailable(privacyDate));
        apPolicyDateView.setText(valueOrNotAvailable(apPolicyDate));
        privacyNameView.setText(valueOrNotAvailable(privacyName));
        customerNameView.setText(valueOrNotAvailable(customerName));
        serverView.setText(valueOrNotAvailable(zcloudServer));
        malwareThresholdView.setText(valueOrNotAvailable(malwareThreshold));
        // Written without valueOrNotAvailable, since the value is always one of two resource
        // strings.
        siteInsightView.setText(siteInsightEnabled);
        // The formatted date from the enabled branch is written as-is, without the not-available
        // substitution.
        knoxMtdEnabledView.setText(knoxMtdEnabled);

        SubscriptionState2 state = ZipsApp.getInstance().getSubscriptionManager().getState();
        // Only these three subscription states read the login from the subscription manager. Any
        // other state falls back to the "login" entry in the private "zcloud" preferences, which
        // is written as-is and is empty when absent.
        if (state == SubscriptionState2.SUBSCRIBED_BASIC ||
                state == SubscriptionState2.TRIAL ||
                state == SubscriptionState2.SUBSCRIBED_PREMIUM) {
            // Got subscription.
            loginView.setText(ZipsApp.getInstance().getSubscriptionManager().getLogin());
        } else {
            // No subscription. Try to get the login from preferences.
            SharedPreferences preferences = getSharedPreferences("zcloud", MODE_PRIVATE);
            String value = preferences.getString("login", "");
            loginView.setText(value);
        }

        // Versions.
        final TextView deviceIdView = (TextView) findViewById(R.id.version_device_id);
        // Device and MDM IDs are re-read on every refresh, with empty values shown as not
        // available.
        deviceIdView.setText(valueOrNotAvailable(ZDetectionInternal.getDeviceId(getApplicationContext())));

        final TextView mdmIdView = (TextView) findViewById(R.id.version_mdm_id);
        mdmIdView.setText(valueOrNotAvailable(ZDetectionInternal.getMdmId(getApplicationContext())));

        // Phish statistics and debugging.
        View phishStatistics = findViewById(R.id.phish_statistics);
        if (phishStatistics != null) {
            final StringBuilder builder = new StringBuilder();
            final TextView advancedValue = (TextView)phishStatistics.findViewById(R.id.advanced_value);

            builder.append("URLs: ").append(ZipsStatistics.getLStat("STAT_PHISHING_STATS_URLS")).append("\n");
            // Runs for steps 0 through 15 inclusive, so the block has 17 lines: the URL count and
            // 16 step counters, each read from STAT_PHISHING_STATS_STEP_ plus the index.
            for (int i = 0; i <= 15; ++i) {
                builder.append("Step ").append(i).
                        append(": ").append(ZipsStatistics.getLStat("STAT_PHISHING_STATS_STEP_" + i)).append("\n");
            }

            advancedValue.setText(builder.toString());
        }

        View knoxMtdMalwarePrevention = findViewById(R.id.advanced_knox_mtd_data_loss_prevention);
        if (knoxMtdMalwarePrevention != null) {
            final StringBuilder builder = new StringBuilder();
            final TextView advancedValue = (TextView)knoxMtdMalwarePrevention.findViewById(R.id.advanced_value);

            Set<String> list = ZipsStatistics.getSetStat("STAT_KNOX_ADVANCED_MTD_DATA_LOSS_PREVENTION");
            // A null set shows the not-found text, while an empty set leaves the value blank.
            if (list != null) {
                for (String item : list) {
                    builder.append(item).append("\n");
                }
            } else {
                builder.append(getString(R.string.not_found));
            }

            advancedValue.setText(builder.toString());
        }

        View phishThreshold = findViewById(R.id.phish_threshold);
        if (phishThreshold != null) {
            final TextView advancedValue = (TextView)phishThreshold.findViewById(R.id.advanced_value);
            StringBuilder builder = new StringBuilder();
            if (ZipsStatistics.getBooleanStat("STAT_PHISHING_CLASSIFIER_ENABLED", false)) {
                builder.append(getString(R.string.enabled)).append(" - ");
            } else {
                builder.append(getString(R.string.disabled)).append(" - ");
            }

            float phishThresholdValue = ZipsStatistics.getFloatStat("STAT_PHISHING_THRESHOLD", 0F);
            // The float is appended in Java's default format, so 0.5F prints as 0.5 and a missing
            // stat as 0.0.
            builder.append(phishThresholdValue);

            advancedValue.setText(builder.toString());
        }

        View phishRevisions = findViewById(R.id.phish_revisions);
        if (phishRevisions != null) {
            final TextView advancedValue = (TextView)phishRevisions.findViewById(R.id.advanced_value);
            StringBuilder builder = new StringBuilder();
            // Prints on one line as "B:x W:y SB:z " with a trailing space, appending each getStat
            // result as returned.
            builder.append("B:").append(ZipsStatistics.getStat("STAT_PHISHING_REVISION_BLACKLIST")).append(" ");
            builder.append("W:").append(ZipsStatistics.getStat("STAT_PHISHING_REVISION_WHITELIST")).append(" ");
            builder.append("SB:").append(ZipsStatistics.getStat("STAT_PHISHING_REVISION_SAFEBROWSING")).append(" ");
            advancedValue.setText(builder.toString());
        }

        // Certificate updates.
        final TextView certificateWhitelistDownload = (TextView)findViewById(R.id.certificate_whitelist_download);
        final String certUpdateDate = ZipsStatistics.formatDateStatistic(getApplicationContext(), "STAT_CERT_UPDATE_DATE");
        certificateWhitelistDownload.setText(valueOrNotAvailable(certUpdateDate));

        // Rule stats.
        View ruleStatistics = findViewById(R.id.rule_statistics);
        if (ruleStatistics != null) {
            final TextView advancedValue = (TextView)ruleStatistics.findViewById(R.id.advanced_value);
            StringBuilder builder = new StringBuilder();
            try {
                // The stat is parsed as a JSON object holding "runtimes" and "runcounts" objects
                // keyed by rule name; any parse or lookup failure jumps to the empty catch.
                JSONObject object = new JSONObject(ZipsStatistics.getStat("STAT_RULE_STATS"));
                JSONObject runtimes = object.getJSONObject("runtimes");
                JSONObject runcounts = object.getJSONObject("runcounts");

                List<String> rules = new ArrayList<>();
                // Rule names come from runtimes only and are sorted so the order is stable. Each
                // line reads "rule: runcount : runtime", so
                // {"runtimes":{"a":12},"runcounts":{"a":3}} gives "a: 3 : 12".
                final Iterator<String> ruleIterator = runtimes.keys();
                while (ruleIterator.hasNext()) {
                    rules.add(ruleIterator.next());
                }

                Collections.sort(rules);

                for (String rule : rules) {
                    long runtime = runtimes.getLong(rule);
                    // If a rule in runtimes has no runcounts entry, getLong throws and the loop
                    // stops, keeping the lines already built.
                    long runcount = runcounts.getLong(rule);
                    builder.append(rule).append(": ").append(runcount).append(" : ").append(runtime).append("\n");
                }

            } catch (JSONException ignore) {
            }

            // If the stat could not be parsed, the builder is empty and the row is cleared.
            advancedValue.setText(builder.toString());
        }

        // Placed last so the background sinkhole lookup starts only after every synchronous row
        // has been filled.
        loadSinkholeInfo();
    }


    /**
     * Formats each ZDetection log entry as "[date time] - body" on its own line; an empty log
     * gives an empty string. buildConfigurationText uses this for the shared report.
     */
    public String getDebugLogsText() {
        List<ZLogEntry> debugLogs = ZDetection.getLogs(getApplicationContext());
        StringBuilder stringBuilder = new StringBuilder();
        for (ZLogEntry entry : debugLogs) {
            stringBuilder.append("[")
                    .append(entry.getDate())
                    .append(" ")
                    .append(entry.getTime())
                    .append("] - ")
                    .append(entry.getBody())
                    .append("\n");

        }
        return stringBuilder.toString();
    }

    @Override
    public void onBackPressed() {
        // When nothing lies beneath this activity, the launch screen is started before super
        // finishes this one, so back navigation lands in the app rather than leaving it.
        if (isTaskRoot()) {
            this.startActivity(FragmentUtils.getLaunchIntent(getApplicationContext()));
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout; views used without a null check must
        // exist in it.
        setContentView(R.layout.advanced_details);

        findViewById(R.id.advanced_close).setOnClickListener(closeClickListener);

        // Get handles on a bunch of views needed to apply data to.
        advancedAppConfigView = (ExpandableTextView) findViewById(R.id.advanced_app_config);
        advancedAppConfigView.setLineLimits(0,10);
        advancedAppConfigView.setOnExpandViewClick(findViewById(R.id.advanced_app_config_label));
        TextView releaseView = (TextView) findViewById(R.id.version_release);
        customerNameView = (TextView) findViewById(R.id.version_customer_name);
        trmDateView = (TextView) findViewById(R.id.version_trm);
        privacyDateView = (TextView) findViewById(R.id.version_privacy);
        privacyNameView = (TextView) findViewById(R.id.version_privacy_name);
        whitelistDateView = (TextView) findViewById(R.id.version_whitelist);
        apWhitelistDateView = (TextView) findViewById(R.id.version_ap_whitelist);
        apPolicyDateView = (TextView) findViewById(R.id.version_ap_policy);
        loginView = (TextView) findViewById(R.id.version_login);
        serverView = (TextView) findViewById(R.id.version_server);
        engineStateView = (TextView) findViewById(R.id.version_engine_state);
        malwareThresholdView = (TextView) findViewById(R.id.malware_threshold);
        siteInsightView = (TextView) findViewById(R.id.site_insight_enabled);
        knoxMtdEnabledView = (TextView) findViewById(R.id.advanced_knox_mtd_enabled);
        packageInstallerView = (TextView) findViewById(R.id.version_package_installer);

        // Load version data.
        TextView ziapLabel = (TextView) findViewById(R.id.ziap_version_label);
        ziapLabel.setText("zIAP " + getString(R.string.version));
        TextView ziapName = (TextView) findViewById(R.id.ziap_version_name);
        ziapName.setText(ZDetection.getSdkVersion());

        // IS_RELEASE_VER is a boxed Boolean here, so toString prints true or false.
        releaseView.setText(Version.IS_RELEASE_VER.toString());
        TextView zipsName = (TextView) findViewById(R.id.zips_version_name);
        zipsName.setText("4.20.4");
        TextView zipsBuildId = (TextView) findViewById(R.id.zips_version_buildid);
        zipsBuildId.setText("10154");

        // Shows not-available until refreshAllStatus writes the acceptor stat during onResume.
        serverView.setText(valueOrNotAvailable(""));
        final TextView privacyFlagsView = (TextView) findViewById(R.id.txt_privacy_policy_flags);
        String flags = "";
        // When the privacy summary stat is set, a sticky PRIVACY_POLICY UI event is posted and the
        // collectables are listed; otherwise the flags row shows the not-available text.
        if (ZipsStatistics.getBooleanStat(getApplicationContext(), "privacy_summary_enabled", false)) {
            EventPoster.postSticky(SetUIEvent.PRIVACY_POLICY);
            flags = Zcloud.getCollectables().toString();
        }

        privacyFlagsView.setText(valueOrNotAvailable(flags));

        bindDebugLogButtons();

        View packageInstaller = findViewById(R.id.version_package_container);
        // In debug builds, each tap flips whether ZipsPackageInstaller is enabled and rewrites the
        // row from the state read back afterwards.
        if (FeatureFlags.isDebugBuild()) {
            packageInstaller.setVisibility(View.VISIBLE);
            packageInstaller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toggleActivityEnabled(ZipsPackageInstaller.class);
                    String packageInstallerValue = TextFormatUtil.getEnabledText(v.getContext(), ActivityUtils.isActivityEnabled(ZipsPackageInstaller.class));
                    packageInstallerView.setText(valueOrNotAvailable(packageInstallerValue));
                }
            });

            String packageInstallerValue = TextFormatUtil.getEnabledText(packageInstallerView.getContext(), ActivityUtils.isActivityEnabled(ZipsPackageInstaller.class));
            packageInstallerView.setText(valueOrNotAvailable(valueOrNotAvailable(packageInstallerValue)));
        } else {
            packageInstaller.setVisibility(View.GONE);
        }

        final View shareLink = findViewById(R.id.share_image);
        // A long press on the share icon opens the debug log viewer, while a plain tap shares the
        // configuration text.
        shareLink.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                DebugLogActivity.startDebugLogs(view.getContext());
                return false;
            }
        });
        shareLink.setOnClickListener((View view) -> shareConfiguration(view));

        final View appPermissions = findViewById(R.id.app_permissions);
        appPermissions.setOnClickListener((View view) -> openAppPermissions(view));

        // Call blackberry manager to refresh the status of the MDM.
        if (ZipsApp.getInstance().getBlackberryManager().isEnabled()) {
            ZipsApp.getInstance().getBlackberryManager().refreshStatus(this);
        }


        // Phish statistics and debugging.
        View phishThreshold = findViewById(R.id.phish_threshold);
        // Static labels for the shared row layout are set once here; refreshAllStatus fills each
        // row's advanced_value child.
        if (phishThreshold != null) {
            ((TextView) phishThreshold.findViewById(R.id.advanced_label)).setText(R.string.phish_threshold);
        }

        View phishBlacklist = findViewById(R.id.phish_blacklist);
        if (phishBlacklist != null) {
            ((TextView) phishBlacklist.findViewById(R.id.advanced_label)).setText(R.string.phish_blacklist);
        }

        View phishRevisions = findViewById(R.id.phish_revisions);
        if (phishRevisions != null) {
            ((TextView) phishRevisions.findViewById(R.id.advanced_label)).setText(R.string.phishing_revisions);
        }

        View phishStatistics = findViewById(R.id.phish_statistics);
        if (phishStatistics != null) {
            ((TextView) phishStatistics.findViewById(R.id.advanced_label)).setText(R.string.phish_statistics);
        }

        View networkStatus = findViewById(R.id.network_status);
        if (networkStatus != null) {
            ((TextView) networkStatus.findViewById(R.id.advanced_label)).setText(R.string.network_status);

            // Network status is hidden below Android Q.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                networkStatus.setVisibility(View.GONE);
            }
        }

        View batteryStatus = findViewById(R.id.battery_status);
        if (batteryStatus != null) {
            ((TextView) batteryStatus.findViewById(R.id.advanced_label)).setText(R.string.advanced_battery_title);
        }

        View knoxMtdMalwarePrevention = findViewById(R.id.advanced_knox_mtd_data_loss_prevention);
        if (knoxMtdMalwarePrevention != null) {
            ((TextView) knoxMtdMalwarePrevention.findViewById(R.id.advanced_label)).setText(R.string.advanced_knox_mtd_data_loss_prevention);
        }

        View ruleStatistics = findViewById(R.id.rule_statistics);
        if (ruleStatistics != null) {
            ((TextView) ruleStatistics.findViewById(R.id.advanced_label)).setText(R.string.rule_statistics);
        }


        // Starts the network-status loop. This is its only starting point, so each activity
        // instance has one chain, which ends once the activity is finishing or destroyed.
        updateNetworkStatus(new Handler());

        RadioButton productionRunlevelButton = (RadioButton) findViewById(R.id.advanced_dynamic_detection_production);
        RadioButton betaRunlevelButton = (RadioButton) findViewById(R.id.advanced_dynamic_detection_beta);
        RadioButton qaRunlevelButton = (RadioButton) findViewById(R.id.advanced_dynamic_detection_qa);
        // Only PRODUCTION, BETA and QA have buttons; any other run level leaves all three
        // unchecked.
        switch (ZDetection.getRuleRunLevel()) {
            case PRODUCTION:
                productionRunlevelButton.setChecked(true);
                break;
            case BETA:
                betaRunlevelButton.setChecked(true);
                break;
            case QA:
                qaRunlevelButton.setChecked(true);
                break;
        }
        // Release builds hide the QA option, although a QA run level already in effect still
        // checks the hidden button above.
        qaRunlevelButton.setVisibility(Version.IS_RELEASE_VER ? View.GONE : View.VISIBLE);

        definitionDateView = (TextView) findViewById(R.id.advanced_dynamic_detection_definition_date);
    }


    /**
     * Handles the run-level radio buttons. It acts only on a checked button, maps its id to a
     * RuleRunLevel, and calls ZDetection.setRuleRunLevel only when the level differs from the
     * current one, so tapping the selected option again does nothing. An unknown id keeps the
     * current level.
     */
    public void onDynamicDetectionRunlevelClicked(View view) {
        if (((RadioButton) view).isChecked()) {
            final RuleRunLevel currentRunlevel = ZDetection.getRuleRunLevel();
            RuleRunLevel newRunlevel =  currentRunlevel;
            if (view.getId() == R.id.advanced_dynamic_detection_production)
                newRunlevel = RuleRunLevel.PRODUCTION;
            if (view.getId() == R.id.advanced_dynamic_detection_beta)
                newRunlevel = RuleRunLevel.BETA;
            if (view.getId() == R.id.advanced_dynamic_detection_qa)
                newRunlevel = RuleRunLevel.QA;

            if( newRunlevel != currentRunlevel) {
                ZLog.d("onDynamicDetectionRunlevelClicked new " + newRunlevel);
                ZDetection.setRuleRunLevel(newRunlevel);
            }
        }
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DetectionStateChangedEvent event) {
        // Because the subscription is sticky, each registration in onResume immediately applies
        // the last posted detection state, if there is one.
        engineStateView.setText(event.getNewState().engineState.name());
    }

    /**
     * @brief Called on stats event, update the statistics.
     * @param event the statistics event.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ZipsStatisticsEvent event) {
        // Because the event is sticky, a statistics event posted earlier is redelivered on
        // registration in onResume, so refreshAllStatus may run there twice in a row.
        refreshAllStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, statistics and detection events are not received; onResume catches up
        // through sticky redelivery and a direct refresh.
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the explicit refresh, and the explicit refresh fills the
        // screen even when no statistics event has ever been posted.
        EventPoster.register(this);
        refreshAllStatus();
    }
}
