/*
 * Shows the apps-safety screen: a scan status header, a shield status card, and four collapsible
 * sections that list active threats for suspicious, sideloaded, accessibility or device-admin, and
 * out-of-compliance apps. While resumed it is registered with EventPoster. A sticky ThreatEvent
 * leads to onScanResult, which starts one worker thread per enabled category to query ThreatUtil
 * and posts each list back to its container. There fillAppContainer builds the rows and
 * bindAppSection sets the count, the severity icon and the click behavior. Scan progress is read
 * from ZipsStatistics by updateScanStatus, which also turns the manual-scan action on or off;
 * every handler relies on the views stored by onCreateView.
 */
package com.prinevia.zips.ui.scanner;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;
import com.prinevia.zips.ui.util.ImageLoader;
import com.prinevia.zips.ui.util.PackageFileUtils;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.ViewFadeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Apps tab fragment
 */

public class AppsDetailFragment extends BaseFragment {

    /**
     * Header views filled by updateScanStatus; lastScanText and statusText are also read back for
     * content descriptions and for the toast text.
     */
    private View lastScanContainer;
    private TextView lastScanText;
    private TextView statusText;
    private ImageView scanStatusImage;
    /**
     * Wraps the status_container view and is refreshed from each ThreatClassification in
     * onScanResult.
     */
    private ThreatShieldView statusCard;
    /**
     * Hidden when neither suspicious-APK nor sideloaded statistics are collected;
     * setManualScanListener swaps its click action.
     */
    private View manualScanView;

    // suspicious, sideloaded, risky and ooc apps
    private LinearLayout maliciousAppsContainer;
    private LinearLayout sideloadedAppsContainer;
    private LinearLayout deviceAdminAppsContainer;
    private LinearLayout oocAppsContainer;

    /**
     * Shared by every non-empty section header that bindAppSection sets up; the view passed in is
     * the section container, so the lookup finds that section's own list. A visible list fades out
     * and gets a down arrow, and a hidden one fades in and gets an up arrow.
     */
    private final View.OnClickListener containerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LinearLayout container = (LinearLayout) view.findViewById(R.id.app_recommendation_container);
            if (container.getVisibility() == View.VISIBLE) {
                ViewFadeUtils.fadeOut(container, 100L);
                setArrowDirection(view, true);
            } else {
                ViewFadeUtils.fadeIn(container, 100L);
                // if accessibility is enabled then send the number of items in this list
                if (ZipsApp.getInstance().isAccessibilityEnabled()) {
                    // The position argument is 0 and the total is the row count, so opening a
                    // section of three apps announces the list-item text with 0 and 3.
                    ZipsApp.getInstance().sendAccessibilityAnnouncement(getString(R.string.listitem_x_of_y, 0, container.getChildCount()));
                }
                setArrowDirection(view, false);

            }
        }
    };

    /**
     * Last toast made by showToast, kept so that a new tap or onStop can cancel it.
     */
    private Toast toast = null;

    public AppsDetailFragment() {
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.apps_safety);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detail_app, container, false);

        lastScanContainer = view.findViewById(R.id.lastScan_container);
        lastScanText = (TextView) view.findViewById(R.id.apps_detail_last_scan);

        statusText = (TextView) view.findViewById(R.id.apps_text_name);

        scanStatusImage = (ImageView) view.findViewById(R.id.scan_status_image);

        manualScanView = view.findViewById(R.id.manual_scan);

        // threat container
        View tablet = view.findViewById(R.id.shield_container);
        statusCard = new ThreatShieldView(view.findViewById(R.id.status_container));
        statusCard.setIconVisible(true);
        // On a full-screen host the shield container is hidden; the null check covers layouts that
        // lack it.
        if (FragmentUtils.getHost().isFullScreen() && tablet != null) {
            tablet.setVisibility(View.GONE);
        }

        maliciousAppsContainer = (LinearLayout) view.findViewById(R.id.malicious_apps_container);
        // Each section's tag holds its label string, which fillAppContainer logs and
        // bindAppSection writes into the section's app_label text.
        maliciousAppsContainer.setTag(getString(R.string.app_details_suspicious_app_label));
        sideloadedAppsContainer = (LinearLayout) view.findViewById(R.id.sideloaded_apps_container);
        sideloadedAppsContainer.setTag(getString(R.string.app_details_sideloaded_app_label));
        deviceAdminAppsContainer = (LinearLayout) view.findViewById(R.id.device_admin_apps_container);
        deviceAdminAppsContainer.setTag(getString(R.string.app_details_risky_app_label));
        oocAppsContainer = (LinearLayout) view.findViewById(R.id.ooc_apps_container);
        oocAppsContainer.setTag(getString(R.string.app_details_ooc_app_label));

        return view;
    }

    /**
     * Sticky, so the latest ThreatEvent arrives as soon as onResume registers. BACKGROUND mode can
     * run this off the main thread, so the UI work is posted to statusText's message queue.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final ThreatEvent event) {
        String logMessage = "onEvent:" + event.toString();
        final ThreatClassification appDetectionResult = event.getThreat();
        statusText.post(() -> onScanResult(appDetectionResult));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(final ZipsStatisticsEvent event) {
        String logMessage = "onEvent:" + event.toString();

        // Only the last-scan-date statistic changes what updateScanStatus shows, so other
        // categories are ignored.
        if (TextUtils.equals(event.getCategory(), "STAT_MALWARE_DATE")) {
            updateScanStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so events reach this fragment only while it
        // is resumed.
        EventPoster.unregister(this);
    }

    // update screen with latest threats
    private void onScanResult(final ThreatClassification threatClassification) {
        // A critical app threat overrides the scan status text; otherwise updateScanStatus picks
        // in-progress, completed or waiting text.
        if (threatClassification.getAppClassification().hasActiveCriticalThreat()) {
            statusText.setText(R.string.malicious_apps_found);
        } else {
            updateScanStatus();
        }

        // The section reloads run asynchronously, so the card and content descriptions below are
        // updated before the lists are filled.
        startThreatLoading();
        statusCard.updateFromThreatState(ThreatShieldView.ThreatScope.APPS, threatClassification);
        statusCard.updateStatusDetail(ThreatShieldView.ThreatScope.APPS, threatClassification);
        updateContentDescriptions();
    }

    /**
     * Each enabled category gets its own thread that queries its threats and posts the result to
     * its container, while disabled categories are faded out. The threads may finish in any order,
     * but each touches only its own section. The risky-app section shows when either accessibility
     * or device-admin tracking is enabled.
     */
    private void startThreatLoading() {
        if (isThreatTypeEnabled(ThreatType.OUT_OF_COMPLIANCE_APP)) {
            new Thread(this::loadOocApps).start();
        } else {
            ViewFadeUtils.fadeOut(oocAppsContainer);
        }

        if (isThreatTypeEnabled(ThreatType.APK_SUSPECTED)) {
            new Thread(this::loadMaliciousApps).start();
        } else {
            ViewFadeUtils.fadeOut(maliciousAppsContainer);
        }

        if (isThreatTypeEnabled(ThreatType.SIDELOADED_APP)) {
            new Thread(this::loadSideloadedApps).start();
        } else {
            ViewFadeUtils.fadeOut(sideloadedAppsContainer);
        }

        if (isThreatTypeEnabled(ThreatType.ACCESSIBILITY_ENABLED_APP) ||
                isThreatTypeEnabled(ThreatType.DEVICE_ADMIN_ENABLED_APP)) {
            new Thread(this::loadDeviceAdminApps).start();
        } else {
            ViewFadeUtils.fadeOut(deviceAdminAppsContainer);
        }

    }

    /**
     * Runs on a worker thread; the post hands the list to the UI thread before any view is
     * touched.
     */
    private void loadOocApps() {
        final List<Threat> oocApps = ThreatUtil.getActiveThreats(ThreatType.OUT_OF_COMPLIANCE_APP);
        oocAppsContainer.post(() -> fillOocApps(oocApps));
    }

    private void loadMaliciousApps() {
        final List<Threat> apks = ThreatUtil.getActiveThreats(ThreatType.APK_SUSPECTED);
        maliciousAppsContainer.post(() -> fillMaliciousApps(apks));
    }

    private void loadSideloadedApps() {
        final List<Threat> sideloaded = getNonIgnoredSideloaded();
        sideloadedAppsContainer.post(() -> fillSideloadedApps(sideloaded));
    }

    /**
     * Merges both risky-app types into one list and rechecks each type so that a disabled one adds
     * nothing; accessibility threats come first.
     */
    private void loadDeviceAdminApps() {
        final List<Threat> deviceAdminApps = new ArrayList<>();
        if (isThreatTypeEnabled(ThreatType.ACCESSIBILITY_ENABLED_APP)) {
            deviceAdminApps.addAll(ThreatUtil.getActiveThreats(ThreatType.ACCESSIBILITY_ENABLED_APP));
        }
        if (isThreatTypeEnabled(ThreatType.DEVICE_ADMIN_ENABLED_APP)) {
            deviceAdminApps.addAll(ThreatUtil.getActiveThreats(ThreatType.DEVICE_ADMIN_ENABLED_APP));
        }
        deviceAdminAppsContainer.post(() -> fillDeviceAdminApps(deviceAdminApps));
    }

    /**
     * The four fill methods differ only in which container they pass to fillAppContainer.
     */
    private void fillDeviceAdminApps(List<Threat> threats) {
        fillAppContainer(deviceAdminAppsContainer, threats);
    }

    private void fillSideloadedApps(List<Threat> threats) {
        fillAppContainer(sideloadedAppsContainer, threats);
    }

    private void fillMaliciousApps(List<Threat> threats) {
        fillAppContainer(maliciousAppsContainer, threats);
    }

    private void fillOocApps(List<Threat> threats) {
        fillAppContainer(oocAppsContainer, threats);
    }

    /**
     * Rebuilds a section's rows from scratch so repeated scan results don't duplicate items, and
     * tracks the highest severity for the section icon. For example, apps of LOW, CRITICAL and
     * IMPORTANT severity leave CRITICAL, while an empty list keeps LOW and bindAppSection shows
     * the success icon.
     */
    private void fillAppContainer(LinearLayout container, List<Threat> apps) {
        String logMessage = "fillAppContainer(): " + container.getTag() + " - " + apps.size();
        LinearLayout listContainer = (LinearLayout) container.findViewById(R.id.app_recommendation_container);
        listContainer.removeAllViews();

        // Stays LOW for an empty list; otherwise it holds the highest severity in the list, LOW at
        // the least.
        ThreatSeverity severity = ThreatSeverity.LOW;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Threat app : apps) {
            View view = inflater.inflate(R.layout.detail_list_app_item, listContainer, false);
            TextView appName = (TextView) view.findViewById(R.id.ooc_detail_appname);

            // load icon
            ImageView icon = (ImageView) view.findViewById(R.id.detail_app_icon);
            // A row whose icon can't be loaded collapses the icon view instead of leaving an empty
            // slot.
            if (ImageLoader.loadAppIcon(icon, app.getPackageName())) {
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }

            // APKs on external storage are named by their file name, since they are identified by
            // path; other threats use the installed app's label.
            appName.setText(PackageFileUtils.isOnExternalStorage(app.getMalwarePath())
                    ? new File(app.getMalwarePath()).getName()
                    : PackageFileUtils.getAppLabel(getContext(), app.getPackageName()));
            // The handler is chosen when the row is built, so turning accessibility on or off
            // takes effect only on the next fill. Both handlers post a sticky THREAT_DETAIL event
            // and differ only in its title.
            view.setOnClickListener(
                    ZipsApp.getInstance().isAccessibilityEnabled()
                    ? (View v) -> showAppThreatDetails(app, v)
                    : (View v) -> showSafetyDetails(app, v));

            listContainer.addView(view);
            // ThreatSeverity is listed from lowest to highest.
            if (app.getThreatSeverity().compareTo(severity) > 0) {
                severity = app.getThreatSeverity();
            }
            // The child count already includes this row, so with three apps the second row is
            // described as item 2 of 3, followed by the app name.
            appName.setContentDescription(getString(R.string.listitem_x_of_y, listContainer.getChildCount(), apps.size()) + "   " + app.getAppName());
        }

        bindAppSection(container, severity);
    }

    /**
     * Titled with the screen name; rows get this handler when accessibility is off.
     */
    private void showSafetyDetails(Threat app, View view) {
        EventPoster.postSticky(SetUIEvent.THREAT_DETAIL
                .putExtra("threat", app)
                .putExtra("title", getString(R.string.apps_safety)));
    }

    /**
     * Titled with the threat type's description; rows get this handler when accessibility is on.
     */
    private void showAppThreatDetails(Threat app, View view) {
        EventPoster.postSticky(SetUIEvent.THREAT_DETAIL
                .putExtra("threat", app)
                .putExtra("title", app.getThreatType().getDescription(getContext())));
    }

    /**
     * Down marks a collapsed list and up an expanded one, matching containerClickListener.
     */
    private void setArrowDirection(View aContainer, boolean down) {
        ImageView arrow = (ImageView) aContainer.findViewById(R.id.app_arrow);
        arrow.setImageResource(down ? R.drawable.ic_chevron_down : R.drawable.ic_chevron_up);
    }

    // sets up one app section: depending on whether it lists any apps,
    // we set the status icon and set or unset the click listener
    private void bindAppSection(View container, ThreatSeverity level) {
        String logMessage = "setMenuItemContainer: " + container.getTag() + " - " + level;

        LinearLayout recommendations = (LinearLayout) container.findViewById(R.id.app_recommendation_container);

        TextView label = (TextView) container.findViewById(R.id.app_label);
        label.setText((String) container.getTag());

        // The count shown is the number of rows that fillAppContainer has just added.
        int childCount = recommendations.getChildCount();
        String childCountMessage = "\tchildCount=" + childCount;
        TextView detail = (TextView) container.findViewById(R.id.app_detail);
        detail.setText(Integer.toString(childCount));

        // Read before anything changes, so the arrow matches the list's current visibility.
        boolean collapsed = recommendations.getVisibility() != View.VISIBLE;

        ImageView arrow = (ImageView) container.findViewById(R.id.app_arrow);

        // An empty section shows the success icon, closes its list and drops both click listeners
        // so it can't be toggled; its accessibility delegate keeps it focusable but not clickable.
        if (recommendations.getChildCount() == 0) {
            arrow.setImageResource(R.drawable.ic_success);
            arrow.setBackgroundResource(R.drawable.safe_circle);
            if (!collapsed) {
                ViewFadeUtils.fadeOut(recommendations, 100L);
            }

            recommendations.setClickable(false);
            recommendations.setOnClickListener(null);
            container.setClickable(false);
            container.setOnClickListener(null);

            androidx.core.view.ViewCompat.setAccessibilityDelegate(container,new androidx.core.view.AccessibilityDelegateCompat(){
                @Override
                public void onPopulateAccessibilityEvent( View host, AccessibilityEvent event){
                    host.setFocusable( true);
                    host.setClickable(false);
                    host.setLongClickable(false);
                }
            });
        } else {
            // CRITICAL and IMPORTANT each get their own circle, while LOW and any other level
            // share the safe circle.
            if (level == ThreatSeverity.CRITICAL) {
                arrow.setBackgroundResource(R.drawable.critical_circle);
            } else if (level == ThreatSeverity.IMPORTANT) {
                arrow.setBackgroundResource(R.drawable.elevated_circle);
            } else {
                arrow.setBackgroundResource(R.drawable.safe_circle);
            }

            recommendations.setClickable(true);
            container.setClickable(true);
            container.setOnClickListener(containerClickListener);

            setArrowDirection(container, collapsed);
            // The delegate sets focusable and clickable again on each accessibility event, so a
            // screen reader treats the header as something that can be activated.
            androidx.core.view.ViewCompat.setAccessibilityDelegate(container,new androidx.core.view.AccessibilityDelegateCompat(){
                @Override
                public void onPopulateAccessibilityEvent( View host, AccessibilityEvent event){
                    host.setFocusable( true);
                    host.setClickable(true);
                    host.setLongClickable(false);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // if we were scanning when leaving the screen, we display the manual scan
        if (ZipsStatistics.getLStat("STAT_MANUAL_MALWARE_DATE") > 0
                && !FragmentUtils.getHost().isFullScreen()) {
            FragmentUtils.getHost().showFragment(new ScanFragment(), false);
        } else {
            updateScanStatus();
            EventPoster.register(this);
            updateContentDescriptions();
        }
        String malwareDateMessage = "\tZipsStatistics.getLStat(ZipsStatistics.STAT_MALWARE_DATE): " + ZipsStatistics.getLStat("STAT_MALWARE_DATE");
        String malwarePercentMessage = "\tZipsStatistics.getLStat(ZipsStatistics.STAT_MALWARE_PERCENT): " + ZipsStatistics.getLStat("STAT_MALWARE_PERCENT");
    }

    // we are getting the information from the last scan
    private void updateScanStatus() {
        // The scan header appears only when suspicious-APK or sideloaded statistics are collected.
        // The checks run in order: a percent strictly between 0 and 100, such as 42, means a scan
        // is running even if a past date exists. Otherwise a nonzero date or 100 percent means the
        // scan completed, and anything else means nothing has run yet.
        if (ZipsStatistics.getInstance(getContext()).getCollectStat(ThreatType.APK_SUSPECTED) || ZipsStatistics.getInstance(getContext()).getCollectStat(ThreatType.SIDELOADED_APP)) {
            lastScanContainer.setVisibility(View.VISIBLE);
            manualScanView.setVisibility(View.VISIBLE);
            if (ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") > 0 && ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") < 100) {
                lastScanText.setText(R.string.scan_in_progress);
                statusText.setText(R.string.scan_in_progress);
                // Starts the spinner only when none is attached, so repeated refreshes during a
                // scan don't restart it.
                if (scanStatusImage.getAnimation() == null) {
                    scanStatusImage.setVisibility(View.VISIBLE);
                    scanStatusImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_circle_center));
                }
                // While a scan runs, or before any scan, the manual-scan button only shows a toast
                // with the status text.
                setManualScanListener(false);
            } else if (ZipsStatistics.getLStat("STAT_MALWARE_DATE") != 0
                    || ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") == 100) {
                statusText.setText(R.string.scan_completed);
                scanStatusImage.clearAnimation();
                scanStatusImage.setVisibility(View.GONE);
                setManualScanListener(true);
                lastScanText.setText(ZipsStatistics.formatDateStatistic(getActivity(), "STAT_MALWARE_DATE"));
            } else {
                statusText.setText(R.string.waiting_configuration);
                lastScanText.setText(R.string.not_yet_scanned);
                scanStatusImage.clearAnimation();
                scanStatusImage.setVisibility(View.GONE);
                setManualScanListener(false);
            }
        } else {
            lastScanContainer.setVisibility(View.GONE);
            manualScanView.setVisibility(View.GONE);
        }
        updateContentDescriptions();
    }

    /**
     * Critical sideloaded apps are kept even if the user ignored the package; other ignored
     * packages are dropped.
     */
    private List<Threat> getNonIgnoredSideloaded() {
        List<Threat> nonIgnoredSideloaded = new ArrayList<>();
        List<Threat> allSideloaded = ThreatUtil.getActiveThreats(ThreatType.SIDELOADED_APP);
        for (Threat sideloaded : allSideloaded) {
            if (sideloaded.getThreatSeverity() == ThreatSeverity.CRITICAL || !ZipsApp.getInstance().isIgnored(sideloaded.getPackageName())) {
                nonIgnoredSideloaded.add(sideloaded);
            }
        }

        String logMessage = "getNonIgnoredSideLoaded: " + Arrays.toString(nonIgnoredSideloaded.toArray(new Threat[0]));

        return nonIgnoredSideloaded;
    }

    /**
     * A type counts as enabled only if its statistics are collected and its configured severity is
     * not HIDDEN.
     */
    private boolean isThreatTypeEnabled(ThreatType threatType) {
        if (!ZipsStatistics.getInstance(getContext()).getCollectStat(threatType)) {
            return false;
        } else {
            // verify that it is not HIDDEN
            return ZDetectionInternal.getThreatSeverity(threatType) != ThreatSeverity.HIDDEN;
        }
    }

    // this is a manual scan
    private void setManualScanListener(boolean enable) {
        if (enable) {
            manualScanView.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.MANUAL_SCAN));
        } else {
            manualScanView.setOnClickListener(this::showToast);
        }
    }

    /**
     * Cancels any earlier toast first, so rapid taps show only the newest message.
     */
    private void showToast(View v) {
        if ( null != toast ) {
            toast.cancel();
        }
        // The text is read at tap time, so it reflects the current scan status.
        toast = Toast.makeText(this.getContext(), statusText.getText(), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending toast so it doesn't stay on screen after the fragment stops.
        if ( null != toast ) {
            toast.cancel();
        }
    }

    /**
     * Finds the views through the activity, and any of them may be absent, hence the null checks.
     * The texts are copied from statusText and lastScanText, so this must run after those change.
     */
    private void updateContentDescriptions() {
        View titleView = this.getActivity().findViewById(R.id.appScan_title_container);
        if ( null != titleView ) {
            titleView.setContentDescription(statusText.getText());
        }

        View dateView = this.getActivity().findViewById(R.id.lastScan_container);
        if ( null != dateView ) {
            dateView.setContentDescription(this.getString(R.string.last_scan) + " " + lastScanText.getText());
        }

        View detailsView = this.getActivity().findViewById(R.id.appProtection_container);
        if ( null != detailsView ) {
            detailsView.setContentDescription(this.getString(R.string.app_protection_title) + " " + this.getString(R.string.enabled));
        }
    }
}
