/*
 * Shows a device safety screen made of a status card and a fixed set of expandable rows, each tied
 * to one threat type, with a value text, a recommendation and an icon colored by severity.
 * bindViews runs from onCreateView and stores each row's string ids and value type as view tags.
 * Each threat event is delivered on the main thread, including the sticky one replayed when
 * onResume registers the fragment, and processThreatEvent then walks every row through
 * setMenuItemContents. That method either hides the row or starts a worker thread that looks up
 * active threats and posts updateThreatRow back to the UI. Host classification from the latest
 * sticky event overrides the active-threat result for the compromised, rooted and vulnerable OS
 * rows.
 */
package com.prinevia.zips.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.SupportedFeatures;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.HostThreatClassification;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ChromeUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.util.DeviceNameUtils;
import com.prinevia.zips.ui.util.ExpandableTextView;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.TextFormatUtil;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSafetyFragment extends BaseFragment {

    /**
     * Set in bindDetailRows. updateThreatRow tells rows apart by reference comparison against
     * these fields, so the views passed to setMenuItemContents must be these same objects.
     */
    private View rootedRow;
    private View compromisedRow;
    private View stagefrightRow;
    private View encryptedRow;
    private View thirdPartyRow;
    private View vulnerableOsRow;
    private View blueborneRow;
    private View developerRow;
    private View usbRow;
    private View screenlockRow;

    /**
     * Created in bindViews. refreshStatus and processThreatEvent both use it, so they must run
     * after onCreateView.
     */
    private ThreatShieldView statusCard;

    /**
     * YES_NO rows show the red/green decision itself as yes or no. ENABLED_DISABLED rows read one
     * flag from the host classification and show the calculating text until a classification
     * exists.
     */
    private enum ValueType {
        YES_NO,
        ENABLED_DISABLED
    }

    /**
     * Bound in bindAppsViews. onResume only uses them when lastScanText was found in the layout.
     */
    private TextView lastScanText;
    private TextView appNameText;

    private View verifyAppsRow;


    /**
     * Runs on the UI thread through row.post. It returns early when the fragment is no longer
     * added, because getString and getActivity need an attached fragment. The activeThreats list
     * gives the first red/green decision, and the host classification may then override it for
     * some rows.
     */
    private void updateThreatRow(final ThreatType threatType, final List activeThreats, final View row, final ExpandableTextView recommendationTextView, final ValueType valueType, final TextView supplementView, final ImageView iconView, final TextView labelView) {
        if (!isAdded()) {
            return;
        }
        // This is the default severity for the row's own type. Only the compromised and vulnerable
        // OS branches below replace it.
        ThreatSeverity severity = ZDetectionInternal.getThreatSeverity(threatType);
        // If we have an active threat, then show the recommendation, and
        // consider the row to be red.
        boolean showRed = !activeThreats.isEmpty();
        // The tags come from bindDetailRow: the recommendation string when red, the default string
        // otherwise. Each row passed here must have been bound there first, or the Integer cast
        // gets no id.
        Spanned recommendation = Html.fromHtml(getString(showRed ? (Integer)row.getTag(R.id.recommendation_text) : (Integer)row.getTag(R.id.default_text)));
        HostThreatClassification hostThreatClassification = null;
        // This is null before any threat event has been posted. In that case only the
        // active-threat list decides, and ENABLED_DISABLED rows show the calculating text.
        ThreatEvent threatEvent = (ThreatEvent)EventPoster.getSticky(ThreatEvent.class);
        if (threatEvent != null) {
            hostThreatClassification = threatEvent.getThreat().getHostClassification();
        }
        if (hostThreatClassification != null) {
            // showRed follows isCompromised. Only when the device is compromised is the
            // recommendation forced and the severity raised to CRITICAL, which selects the
            // critical circle below.
            if (row == compromisedRow) {
                showRed = hostThreatClassification.isCompromised();
                if (showRed) {
                    recommendation = Html.fromHtml(getString((Integer)row.getTag(R.id.recommendation_text)));
                    severity = ThreatSeverity.CRITICAL;
                }
            } else if (row == rootedRow) {
                // The rooted row takes its color from isRooted but keeps the recommendation picked
                // from the active-threat list.
                showRed = hostThreatClassification.isRooted();
            } else if (row == vulnerableOsRow) {
                // Three cases, checked in order: non-upgradeable and vulnerable, then not
                // vulnerable (green, default text), else vulnerable but upgradeable.
                // "[os_version]" is replaced in the raw string before HTML parsing, so a release
                // of "10" appears literally in the text.
                if (hostThreatClassification.isOSNonupgradableAndVulnerable()) {
                    recommendation = Html.fromHtml(getString(R.string.recommendation_vulnerable_os_not_upgradeable).replace("[os_version]", Build.VERSION.RELEASE));
                    severity = ZDetectionInternal.getThreatSeverity(ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION);
                    showRed = true;
                } else if (!hostThreatClassification.isOSVulnerable()) {
                    recommendation = Html.fromHtml(getString(R.string.device_default_vulnerable_os));
                    showRed = false;
                } else {
                    recommendation = Html.fromHtml(getString(R.string.recommendation_vulnerable_os).replace("[os_version]", Build.VERSION.RELEASE));
                    severity = ZDetectionInternal.getThreatSeverity(ThreatType.ANDROID_NOT_UPDATED);
                    showRed = true;
                }
            }
        }
        recommendationTextView.setText(recommendation);
        String contenDescription;
        // For YES_NO rows the value text mirrors showRed, so a rooted device shows "yes".
        if (valueType == ValueType.YES_NO) {
            contenDescription = TextFormatUtil.getYesNoText(getActivity(), showRed);
            supplementView.setText(contenDescription);
        } else if (hostThreatClassification == null) {
            supplementView.setText(R.string.calculating);
        } else {
            // OK, at this point we're only handling the Enabled/Disabled case.
            if (row == usbRow) {
                contenDescription = TextFormatUtil.getEnabledText(getActivity(), hostThreatClassification.isAdbEnabled());
                supplementView.setText(contenDescription);
            } else if (row == verifyAppsRow) {
                contenDescription = TextFormatUtil.getEnabledText(getActivity(), hostThreatClassification.isVerifyAppsEnabled());
                supplementView.setText(contenDescription);
            } else if (row == thirdPartyRow) {
                contenDescription = TextFormatUtil.getEnabledText(getActivity(), hostThreatClassification.supportsThirdPartyApps());
                supplementView.setText(contenDescription);
            } else if (row == developerRow) {
                contenDescription = TextFormatUtil.getEnabledText(getActivity(), hostThreatClassification.isDeveloperMode());
                supplementView.setText(contenDescription);
            } else if (row == encryptedRow) {
                contenDescription = TextFormatUtil.getEnabledText(getActivity(), hostThreatClassification.isEncryptedEnabled());
                supplementView.setText(contenDescription);
            } else if (row == screenlockRow) {
                contenDescription = TextFormatUtil.getEnabledText(getActivity(), hostThreatClassification.isPasscodeEnabled());
                supplementView.setText(contenDescription);
            } else {
                // Any other row leaves its value text as it was.
                contenDescription = "Don't recognize this type: " + row;

            }
        }
        recommendationTextView.setIndicatorImages(iconView, R.drawable.ic_chevron_down, R.drawable.ic_chevron_up);
        // Red rows map CRITICAL to the critical circle and IMPORTANT to the elevated circle. Any
        // other severity falls back to the safe circle, the same as a green row.
        if (showRed) {
            if (severity == ThreatSeverity.CRITICAL) {
                iconView.setBackgroundResource(R.drawable.critical_circle);
            } else if (severity == ThreatSeverity.IMPORTANT) {
                iconView.setBackgroundResource(R.drawable.elevated_circle);
            } else {
                iconView.setBackgroundResource(R.drawable.safe_circle);
            }
        } else {
            iconView.setBackgroundResource(R.drawable.safe_circle);
        }

        // This block does things to allow content descriptions to be set on the rows.
        final String labelAndValue = labelView.getText().toString() + supplementView.getText().toString();
        // The label and value are read back from the views just set. The recommendation is
        // appended only while the row is expanded at this moment, so collapsing later does not
        // shorten the description until the next update.
        row.setContentDescription(recommendationTextView.isExpanded() ? labelAndValue + recommendation : labelAndValue);
    }

    /**
     * Called on the worker thread started in setMenuItemContents, with the child views that were
     * found there. The lookup result is held in a final local so the posted lambda can carry it to
     * the UI thread.
     */
    private void scheduleThreatUpdate(final ThreatType threatType, final View row, final ExpandableTextView recommendationTextView, final ValueType valueType, final TextView supplementView, final ImageView iconView, final TextView labelView) {
        // Looks up the active threats off the UI thread, then updates the row on it.
        final List activeThreats = ThreatUtil.getActiveThreats(threatType);
        row.post(() -> updateThreatRow(threatType, activeThreats, row, recommendationTextView, valueType, supplementView, iconView, labelView));
    }

    /**
     * The passed event drives the status card. The rows instead re-read the sticky event inside
     * updateThreatRow. Each visible row starts its own thread, up to eleven per event, so row
     * updates may land in any order.
     */
    private void processThreatEvent(ThreatEvent threatEvent) {
        final String stringRepresentation = "processThreatEvent: " + threatEvent;
        statusCard.updateFromThreatState(ThreatShieldView.ThreatScope.DEVICE, threatEvent.getThreat());
        statusCard.updateStatusDetail(ThreatShieldView.ThreatScope.DEVICE, threatEvent.getThreat());

        // For each type of threat handled in the device fragment, get the current thread state and update the row appropriately.
        setMenuItemContents(rootedRow, ThreatType.DEVICE_ROOTED);
        // The compromised row uses UNKNOWN, which setMenuItemContents exempts from hiding, so this
        // row is never hidden there.
        setMenuItemContents(compromisedRow, ThreatType.UNKNOWN);
        setMenuItemContents(stagefrightRow, ThreatType.STAGEFRIGHT_VULNERABLE);
        setMenuItemContents(usbRow, ThreatType.USB_DEBUGGING_ON);
        setMenuItemContents(verifyAppsRow, ThreatType.GOOGLE_PLAY_PROTECT_DISABLED);
        setMenuItemContents(developerRow, ThreatType.DEVELOPER_OPTIONS_ON);
        setMenuItemContents(thirdPartyRow, ThreatType.UNKNOWN_SOURCES_ON);

        setMenuItemContents(encryptedRow, ThreatType.ENCRYPTION_NOT_ENABLED);
        setMenuItemContents(screenlockRow, ThreatType.PASSCODE_NOT_ENABLED);
        // ANDROID_NOT_UPDATED is used for the active-threat lookup and the default severity.
        // updateThreatRow may switch the severity to the non-upgradeable type.
        setMenuItemContents(vulnerableOsRow, ThreatType.ANDROID_NOT_UPDATED);
        setMenuItemContents(blueborneRow, ThreatType.BLUEBORNE_VULNERABLE);
    }

    /**
     * Only the status card is updated here, not the rows. It is used on resume and when the
     * fragment is shown again.
     */
    private void refreshStatus() {
        // see if we already have a threat event to work with
        ThreatEvent threatEvent = (ThreatEvent)EventPoster.getSticky(ThreatEvent.class);
        if (threatEvent != null) {
            statusCard.updateFromThreatState(ThreatShieldView.ThreatScope.DEVICE, threatEvent.getThreat());
            statusCard.updateStatusDetail(ThreatShieldView.ThreatScope.DEVICE, threatEvent.getThreat());
        }
    }

    /**
     * Sets the text and image resource for the menu item (row) described by the specified threatType.
     *
     * @param row        The row view to set content to.
     * @param threatType The ThreatType associated with the row.
     */

    private void setMenuItemContents(final View row, final ThreatType threatType) {
        // Rows whose threat severity is HIDDEN or whose statistic collection is off are removed
        // from layout, except the vulnerable OS row, whose visibility bindDetailRows decides from
        // both of its threat types. Once hidden here, they are never made visible again by this method.
        final String stringRepresentation = "setMenuItemContents(): " + threatType.name();
        // in case they are not being used, hide them from the user.
        // UNKNOWN used to indicate compromised
        if (threatType != ThreatType.UNKNOWN && row != vulnerableOsRow &&
                (ZDetectionInternal.getThreatSeverity(threatType) == ThreatSeverity.HIDDEN ||
                        !ZipsStatistics.getInstance(getContext()).getCollectStat(threatType))) {
            row.setVisibility(View.GONE);
            final String stringRepresentation2 = "\t:" + threatType.name() + " is disabled. Hiding.";
            return;
        }
        TextView labelView = row.findViewById(R.id.device_detail_label);
        TextView supplementView = row.findViewById(R.id.device_detail_text);
        // The value type comes from the tag set by bindDetailRow.
        ValueType valueType = (ValueType) row.getTag(R.id.value_type);
        ExpandableTextView recommendationTextView = row.findViewById(R.id.device_detail_recommendation);
        ImageView iconView = row.findViewById(R.id.device_detail_arrow);

        // The child views are found here, on the calling main thread. The worker only passes them
        // on to the posted update. A new thread is created on every call.
        Thread thread = new Thread(() -> scheduleThreatUpdate(threatType, row, recommendationTextView, valueType, supplementView, iconView, labelView));
        thread.start();
    }

    private void bindAppsViews(View rootView) {
        lastScanText = (TextView) rootView.findViewById(R.id.apps_detail_last_scan);
        appNameText = (TextView) rootView.findViewById(R.id.apps_text_name);
    }

    /**
     * All the info we want to save for later, about each detail view.
     */

    private void bindDetailRow(View containerView, int labelId, int defaultId, int recommendationId, ValueType valueType) {
        // A null container is skipped, so layouts that lack a row are tolerated. The three tags
        // are what updateThreatRow later reads.
        if (containerView != null) {
            containerView.setTag(R.id.default_text, defaultId);
            containerView.setTag(R.id.recommendation_text, recommendationId);
            containerView.setTag(R.id.value_type, valueType);
            // set the text of the label.
            TextView labelView = (TextView) containerView.findViewById(R.id.device_detail_label);
            if (labelView != null) {
                labelView.setText(labelId);
            }
            ExpandableTextView recommendationView = containerView.findViewById(R.id.device_detail_recommendation);
            if (recommendationView != null) {
                recommendationView.setLineLimits(0, 10);
                recommendationView.setOnExpandViewClick(containerView);
            }
        }
    }

    /**
     * Finds each row by id and binds its label, its default and recommendation strings and its
     * value type. Some rows also get their first visibility here. setMenuItemContents can still
     * hide any row except the vulnerable OS one.
     */
    private void bindDetailRows(View rootView) {
        developerRow = rootView.findViewById(R.id.developer_detail_container);
        bindDetailRow(developerRow, R.string.developer_mode, R.string.device_default_developer_mode, R.string.recommendation_developer, ValueType.ENABLED_DISABLED);


        usbRow = rootView.findViewById(R.id.usb_detail_container);
        bindDetailRow(usbRow, R.string.usb_debug_mode, R.string.device_default_usb_enabled, R.string.recommendation_usb_debug, ValueType.ENABLED_DISABLED);

        verifyAppsRow = rootView.findViewById(R.id.verify_apps_detail_container);
        bindDetailRow(verifyAppsRow, R.string.verify_apps, R.string.device_default_verify_apps_enabled, R.string.recommendation_verify_apps, ValueType.ENABLED_DISABLED);

        thirdPartyRow = rootView.findViewById(R.id.thirdparty_detail_container);
        bindDetailRow(thirdPartyRow, R.string.third_party_app_store, R.string.device_default_thirdparty, R.string.recommendation_thirdparty, ValueType.ENABLED_DISABLED);
        if (thirdPartyRow != null) {
            // Hidden from Android O on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                thirdPartyRow.setVisibility(View.VISIBLE);
            } else {
                thirdPartyRow.setVisibility(View.GONE);
            }
        }

        compromisedRow = rootView.findViewById(R.id.compromised_detail_container);
        bindDetailRow(compromisedRow, R.string.compromised, R.string.device_default_compromised, R.string.recommendation_compromised, ValueType.YES_NO);


        encryptedRow = rootView.findViewById(R.id.encrypted_detail_container);
        bindDetailRow(encryptedRow, R.string.device_encryption, R.string.device_default_encryption, R.string.recommendation_encryption, ValueType.ENABLED_DISABLED);

        rootedRow = rootView.findViewById(R.id.rooted_detail_container);
        bindDetailRow(rootedRow, R.string.device_rooted, R.string.device_default_rooted, R.string.recommendation_jailbroken, ValueType.YES_NO);

        stagefrightRow = rootView.findViewById(R.id.stagefright_detail_container);
        bindDetailRow(stagefrightRow, R.string.stagefright_vulnerable, R.string.device_default_stagefright, R.string.recommendation_stagefright, ValueType.YES_NO);


        screenlockRow = (View) rootView.findViewById(R.id.screenlock_detail_container);
        bindDetailRow(screenlockRow, R.string.screen_lock, R.string.device_default_screenlock, R.string.recommendation_screenlock, ValueType.ENABLED_DISABLED);

        // The screen lock row is hidden when ChromeUtil reports a Chrome OS device.
        if (ChromeUtil.isChromeOs(getContext())) {
            screenlockRow.setVisibility(View.GONE);
        }

        vulnerableOsRow = rootView.findViewById(R.id.vulnerable_os_detail_container);
        bindDetailRow(vulnerableOsRow, R.string.vulnerable_os_version, R.string.device_default_vulnerable_os, R.string.recommendation_vulnerable_os, ValueType.YES_NO);
        if (vulnerableOsRow != null) {
            // Check the statistics to see if the feature is enabled or not.
            boolean androidNotUpdatedEnabled = ZipsStatistics.getBooleanStat("STAT_ANDROID_NOT_UPDATED_ENABLED", true);
            boolean patchGapEnabled = ZipsStatistics.getBooleanStat("STAT_VULNERABLE_OS_NON_UPGRADABLE_ENABLED", true);
            boolean anyStatEnabled = androidNotUpdatedEnabled || patchGapEnabled;
            // hidden only when both threat types are hidden
            boolean anyTypeShown = ZDetectionInternal.getThreatSeverity(ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION) != ThreatSeverity.HIDDEN ||
                    ZDetectionInternal.getThreatSeverity(ThreatType.ANDROID_NOT_UPDATED) != ThreatSeverity.HIDDEN;

            // The row shows only if the feature is supported, at least one stat is on, and at
            // least one of the two types is not HIDDEN. For example, with both stats false it
            // stays hidden even when supported.
            boolean vulnerableEnabled = SupportedFeatures.isSupported(SupportedFeatures.FEATURE.VULNERABLE_OS) && anyStatEnabled && anyTypeShown;

            vulnerableOsRow.setVisibility(vulnerableEnabled ? View.VISIBLE : View.GONE);
        }
        blueborneRow = rootView.findViewById(R.id.vulnerable_blueborne_detail_container);
        bindDetailRow(blueborneRow, R.string.vulnerable_blueborne_version, R.string.device_default_vulnerable_blueborne, R.string.recommendation_vulnerable_blueborne, ValueType.YES_NO);
        if (blueborneRow != null) {
            // This depends only on feature support. setMenuItemContents may still hide the row
            // because of its severity or stat.
            blueborneRow.setVisibility(SupportedFeatures.isSupported(SupportedFeatures.FEATURE.VULNERABLE_BLUEBORNE) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Fills static device facts. The name text is set without a null check, while the other blocks
     * only run when their container exists. Each container gets a content description joining
     * label and value, so accessibility reads the row as one item.
     */
    private void bindDeviceInfo(View rootView) {
        // do device/name
        TextView deviceNameText = (TextView) rootView.findViewById(R.id.device_text_name);
        deviceNameText.setText(DeviceNameUtils.getDeviceName());


        TextView deviceDetailName;
        TextView deviceDetailVersion;

        View androidNameContainer = rootView.findViewById(R.id.android_name_container);
        if (androidNameContainer != null) {
            deviceDetailName = (TextView) rootView.findViewById(R.id.device_detail_name);
            deviceDetailName.setText(DeviceNameUtils.getDeviceName());

            deviceDetailVersion = (TextView) rootView.findViewById(R.id.device_detail_android_version);

            deviceDetailVersion.setText(android.os.Build.VERSION.RELEASE);
            // add the content description to the whole row
            androidNameContainer.setContentDescription("Device Name: " + deviceDetailName.getText() + "       " +
                    "Version: " + deviceDetailVersion.getText());
        }
        // do version

        View versionContainer = rootView.findViewById(R.id.version_container);
        if (versionContainer != null) {
            deviceDetailVersion = (TextView) rootView.findViewById(R.id.device_detail_firmware_version);

            deviceDetailVersion.setText(Build.ID);
            TextView deviceDetailLabel = (TextView) rootView.findViewById(R.id.version_label);
            versionContainer.setContentDescription(deviceDetailLabel.getText() + "       " + deviceDetailVersion.getText());
        }

        // Kernel version
        View kernelVersionContainer = rootView.findViewById(R.id.kernel_version_container);
        if (kernelVersionContainer != null) {
            TextView deviceDetailText = rootView.findViewById(R.id.device_detail_kernel_version);

            // On Android the "os.version" system property holds the kernel version string.
            deviceDetailText.setText(System.getProperty("os.version"));
            TextView deviceDetailLabel = (TextView) rootView.findViewById(R.id.kernel_version_label);
            kernelVersionContainer.setContentDescription(deviceDetailLabel.getText() + "       " + deviceDetailText.getText());
        }

        View protectionEnabledContainer = rootView.findViewById(R.id.protection_enabled_container);
        if (protectionEnabledContainer != null) {
            TextView deviceDetailLabel = rootView.findViewById(R.id.device_detail_protection_label);
            TextView deviceDetailText = rootView.findViewById(R.id.device_detail_protection_text);

            // This row only gets a content description. Its label and text come from the layout as
            // inflated.
            protectionEnabledContainer.setContentDescription(deviceDetailLabel.getText().toString() + "    " + deviceDetailText.getText().toString());
        }
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.device_safety);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.detail_device, container, false);
        bindViews(rootView);
        return rootView;
    }

    /**
     * Because the subscription is sticky, registering in onResume delivers the last posted
     * ThreatEvent right away. MAIN threading lets processThreatEvent touch views directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent threatEvent) {
        final String stringRepresentation = "onEvent:" + threatEvent.toString();
        processThreatEvent(threatEvent);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the status card is refreshed when the fragment is shown again. Rows wait for the
        // next event.
        if (!hidden) {
            refreshStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with register in onResume, so no events reach the fragment while it is
        // paused.
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lastScanText != null) {
            lastScanText.setText(ZipsStatistics.formatDateStatistic(getActivity(), "STAT_MALWARE_DATE"));
            // The not-yet-scanned text replaces both fields only when the scan percent is not 100
            // and no scan date is stored (0). Otherwise the formatted date stays. appNameText is
            // expected to exist whenever lastScanText does.
            if (ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") != 100 &&
                    ZipsStatistics.getLStat("STAT_MALWARE_DATE") == 0) {
                lastScanText.setText(R.string.not_yet_scanned);
                appNameText.setText(R.string.not_yet_scanned);
            }
        }
        // The card is refreshed first. register then replays the sticky event, which also updates
        // every row.
        refreshStatus();
        EventPoster.register(this);
    }

    protected void bindViews(View rootView) {
        bindDeviceInfo(rootView);
        bindDetailRows(rootView);
        bindAppsViews(rootView);
        statusCard = new ThreatShieldView(rootView.findViewById(R.id.status_container));
        statusCard.setIconVisible(true);
        // The status card is hidden while the host reports full-screen mode.
        statusCard.setVisible(!FragmentUtils.getHost().isFullScreen());
    }
}
