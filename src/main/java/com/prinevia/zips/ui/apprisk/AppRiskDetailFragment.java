/*
 * Shows the risk details of one app package, named by the package name in the fragment arguments.
 * The screen has a header with icon, label, developer and an uninstall, delete or install button,
 * a severity shield, up to three threat tabs, privacy, security and out-of-compliance scales with
 * bullet lists, and an expandable recommendation text. onStart reads the package name and looks
 * for a cached AppRiskInfo. onResume registers for events and calls processVisible, which either
 * uses that cached entry or asks the detection library for it and waits for onAppRisk or onError.
 * loadDetails then posts populateViews, which fills every section from appRisk through the
 * ApprisksSummary helper in riskHelper. Scan statistics events and showing the hidden fragment
 * again rerun the same path, and an uninstall event for this package closes the screen.
 */
package com.prinevia.zips.ui.apprisk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BulletSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.api.v1.enums.EventType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.AppUninstalledEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;
import com.prinevia.zips.ui.LoadingOverlay;
import com.prinevia.zips.ui.util.ExpandableTextView;
import com.prinevia.zips.ui.util.ImageLoader;
import com.prinevia.zips.ui.util.PackageFileUtils;
import com.prinevia.zips.ui.util.ThreadingHelper;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.UrlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AppRiskListener so processVisible can pass this fragment to requestAppRisk and
 * receive the answer in onAppRisk or onError.
 */
public class AppRiskDetailFragment extends BaseFragment
        implements TitleProvider, AppRiskListener {

    /**
     * Risk data for packageName; null until it is found in the cache or delivered to onAppRisk,
     * and every populate method assumes it is set.
     */
    private AppRiskInfo appRisk;
    private String packageName;
    /**
     * Answers all threat and status questions about appRisk; the button handlers set it to null
     * and loadDetails creates a new one, so the next refresh starts from a new helper.
     */
    private ApprisksSummary riskHelper;

    /**
     * Holds the recommendation text and is also the view that loadDetails and onAppRisk post their
     * UI work on.
     */
    private View recommendationContainer;

    /**
     * Severity shield in the header, set by applyMaxSeverity.
     */
    private ThreatShieldView scrollHelper;
    /**
     * Loading overlay over the root view; shows a spinner while appRisk is still being looked up
     * and is hidden by loadDetails.
     */
    private LoadingOverlay tabHelper;

    /**
     * Set once the uninstall activity has been started, so populateHeader keeps showing the
     * uninstall button instead of the install button when a later refresh finds the app no longer
     * installed.
     */
    private boolean uninstallStarted = false;

    /**
     * Tabs that setupTab made visible during the last updateTabs, in the order sideloaded,
     * out-of-compliance, suspicious; selectTab only walks this list.
     */
    private List<View> tabViews = new ArrayList<>();

    /**
     * Tabs appear only when the app is installed or has a downloaded threat, and it is also either
     * untrusted or has at least one threat. Otherwise the tab bar is hidden and one recommendation
     * is shown: the trusted text for trusted apps, then the warning text when isWarningRisk holds,
     * else the safe text. Each tab is set up in turn and selected if its threat applies. selectTab
     * deactivates the other listed tabs, so the last match wins: a malicious sideloaded app ends
     * on the suspicious tab.
     */
    private void updateTabs(Activity activity) {
        View tabs = activity.findViewById(R.id.apprisk_tab_container);
        boolean hasRisk = riskHelper.isInstalled(appRisk) || riskHelper.hasDownloadedThreat(appRisk);
        boolean hasThreats =
                !riskHelper.isTrusted(appRisk) || riskHelper.getThreats(appRisk).size() > 0;
        if (!hasRisk || !hasThreats) {
            // No tabs to show, only a general recommendation
            tabs.setVisibility(View.GONE);
            showRecommendation(riskHelper.isTrusted(appRisk)
                    ? getString(R.string.apprisk_trusted_recommendation_details,
                    riskHelper.getAppDisplayName(appRisk))
                    : isWarningRisk() ?
                    getString(R.string.apprisk_warn_recommendation_details,
                            riskHelper.getAppDisplayName(appRisk))
                    : getString(R.string.apprisk_safe_recommendation_details,
                            riskHelper.getAppDisplayName(appRisk)));
        } else {
            View suspiciousAppTab =
                    tabs.findViewById(R.id.apprisk_suspicious_app_tab);
            View oocTab = tabs.findViewById(R.id.apprisk_ooc_tab);
            View sideLoadedTab =
                    tabs.findViewById(R.id.apprisk_sideloaded_tab);

            // Cleared so that a repeated refresh does not keep tabs from an earlier pass.
            tabViews.clear();
            boolean tabSelected = false;
            if (setupTab(sideLoadedTab, R.drawable.ic_apprisk_sideloaded,
                    R.string.apprisk_sideloaded_tab, ThreatType.SIDELOADED_APP)) {
                tabViews.add(sideLoadedTab);
                if (riskHelper.isSideloaded(appRisk)) {
                    tabSelected = true;
                    selectTab(sideLoadedTab, false);
                }
            } else {
                sideLoadedTab.setVisibility(View.GONE);
            }

            if (setupTab(oocTab, R.drawable.ic_apprisk_ooc,
                    R.string.apprisk_ooc_tab, ThreatType.OUT_OF_COMPLIANCE_APP)) {
                tabViews.add(oocTab);
                if (riskHelper.isOutOfCompliance(appRisk)) {
                    tabSelected = true;
                    selectTab(oocTab, false);
                }
            } else {
                oocTab.setVisibility(View.GONE);
            }

            if (setupTab(suspiciousAppTab,
                    R.drawable.ic_apprisk_suspicious_app,
                    R.string.apprisk_suspicious_app_tab, ThreatType.APK_SUSPECTED)) {
                tabViews.add(suspiciousAppTab);
                if (riskHelper.isMalicious(appRisk)) {
                    tabSelected = true;
                    selectTab(suspiciousAppTab, false);
                }
            } else {
                suspiciousAppTab.setVisibility(View.GONE);
            }

            // When no tab is visible, for example because every threat type is hidden or not
            // collected, the bar is hidden even though the app qualified for tabs.
            if (tabViews.size() > 0) {
                // Fall back to the last visible tab when no threat matched
                if (!tabSelected) {
                    selectTab(tabViews.get(tabViews.size() - 1), false);
                }
                tabs.setVisibility(View.VISIBLE);
            } else {
                tabs.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the package name goes into the arguments; the AppRiskInfo itself is not kept and is
     * looked up again from the cache in onStart or requested later.
     */
    public static AppRiskDetailFragment newInstance(AppRiskInfo appRisk) {
        AppRiskDetailFragment result = new AppRiskDetailFragment();
        Bundle args = new Bundle();
        args.putString("package_name",
                appRisk.getPackageName());
        result.setArguments(args);
        return result;
    }

    /**
     * Joins the strings into one text and puts a BulletSpan on the first character of each item.
     * Each item is prefixed by two spaces, and each except the last is followed by two spaces and
     * a newline. For ["A", "BC"] the text is "  A  \n  BC" with spans at 0..1 and 6..7. An empty
     * list gives an empty text, which setupExpandable treats as a reason to hide the section.
     */
    private SpannableString buildBulletText(List<String> strings) {
        String result = "";
        List<Integer> spanIndicies = new ArrayList<>();
        if (strings.size() > 0) {
            String sep = "  ";
            String newLine = "  \n";
            for (int i = 0; i < strings.size(); i++) {
                // Records the item's start before appending, so the span covers its first leading
                // space.
                spanIndicies.add(result.length());
                result = result + sep + strings.get(i);
                if (i + 1 < strings.size()) {
                    result = result + newLine;
                }
            }
            SpannableString spanString = new SpannableString(result);
            for (Integer index : spanIndicies) {
                spanString.setSpan(new BulletSpan(), index, index + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spanString;
        }
        return new SpannableString(result);
    }

    /**
     * Started from populateHeader through ThreadingHelper.execute; it reads the developer name for
     * the package and posts the result to the label. The label is shown only when the name is
     * non-empty and is not the word null in any letter case.
     */
    private void loadDeveloper(final TextView actvAppLabel) {
        String developer = ApkUtil.getDeveloperName(getContext(), packageName);
        actvAppLabel.post(() -> {
            actvAppLabel.setText(developer);
            actvAppLabel.setVisibility(developer.length() > 0 &&
                    !developer.toLowerCase().equals("null") ?
                    View.VISIBLE : View.GONE);
        });
    }

    /**
     * Deletes any downloaded APK files of this app first, marking a threat as mitigated only when
     * its file was actually deleted. It then starts the system uninstall screen for the package.
     */
    private void uninstallApp(View v) {
        if (riskHelper.hasDownloadedThreat(appRisk)) {
            for (Threat threat : riskHelper.getDownloadedThreats(appRisk)) {
                com.prinevia.zdetection.db.model.Threat dbThreat =
                        (com.prinevia.zdetection.db.model.Threat) threat;
                if (new File(dbThreat.getMalwarePath()).delete()) {
                    dbThreat.setAppMitigated(getContext(),
                            com.prinevia.zdetection.db.model.Threat.AppMitigationReason.DELETED);
                }
            }
        }
        // uninstallStarted is set only after startActivity returns; if it throws, the catch leaves
        // the flag false.
        try {
            Uri packageUri = Uri.fromParts("package", packageName, null);
            startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
                    packageUri));
            uninstallStarted = true;
        } catch (Exception e) {
        }

        // With the helper gone, loadDetails builds a new one on the next refresh, after the
        // deletion or uninstall has changed the app's state.
        riskHelper = null;
    }

    /**
     * Deletes each downloaded threat file through PackageFileUtils.deleteMediaFile, marks the
     * deleted ones as mitigated, and then leaves the screen.
     */
    private void deleteThreats(View v) {
        for (Threat threat : riskHelper.getDownloadedThreats(appRisk)) {
            com.prinevia.zdetection.db.model.Threat dbThreat =
                    (com.prinevia.zdetection.db.model.Threat) threat;
            if (PackageFileUtils.deleteMediaFile(getContext(),
                    new File(dbThreat.getMalwarePath()))) {
                dbThreat.setAppMitigated(getContext(),
                        com.prinevia.zdetection.db.model.Threat.AppMitigationReason.DELETED);
            }
        }

        riskHelper = null;
        FragmentUtils.getHost().goBack(true);
    }

    private void openStore(View v, View anchorView) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            // No store app available, fall back to the web link if there is one
            if (!TextUtils.isEmpty(appRisk.getVersionName())) {
                UrlHelper helper = new UrlHelper(
                        getContext(), true, true);
                helper.openUrl(appRisk.getVersionName());
            } else {
                v.setVisibility(View.GONE);
            }
        }

        riskHelper = null;
    }

    /**
     * Fills all sections one after another; each step reads appRisk and riskHelper, which
     * loadDetails makes sure are non-null before posting this.
     */
    private void populateViews(Activity activity) {
        applyMaxSeverity();
        updateTabs(activity);
        populateHeader(activity);
        populateScales(activity);
        populateRiskSections(activity);
    }

    /**
     * Click handler installed by setupTab; it passes expand as true so that a tab chosen by the
     * user is also announced when accessibility is on.
     */
    private void onTabClick(View v, View owner) {
        selectTab(v, true);
    }

    /**
     * Leaves the screen when the fragment has no activity or there is no risk data. Otherwise it
     * recreates riskHelper if a button handler cleared it, hides the loading overlay, and posts
     * populateViews to run after the current message.
     */
    private void loadDetails() {
        final Activity activity = getActivity();
        if (activity == null || appRisk == null) {
            FragmentUtils.getHost().goBack(true);
            return;
        }

        if (riskHelper == null) {
            riskHelper = new ApprisksSummary();
        }

        tabHelper.hide();
        recommendationContainer.post(() -> populateViews(activity));
    }

    /**
     * Entry point for every refresh: onResume, showing the hidden fragment again, and scan
     * statistics events. A cached risk goes straight to loadDetails. Otherwise the spinner is
     * shown unless the overlay is already up, and the library is asked for the risk with this
     * fragment as listener, which answers through onAppRisk or onError.
     */
    private void processVisible() {
        if (appRisk == null) {
            appRisk = ZDetectionInternal.getAppRiskManager(getContext()).getCachedAppRisk(
                    packageName);
        }

        if (appRisk != null) {
            loadDetails();
        } else {
            // Not cached yet, look it up and wait for onAppRisk
            if (!tabHelper.isShown()) {
                tabHelper.showSpinner();
            }

            ZDetection.getAppRisks(getContext()).requestAppRisk(packageName, this);
        }
    }

    /**
     * True when either the security or the privacy level is MEDIUM or HIGH; LOW or UNKNOWN on both
     * gives false, which selects the safe recommendation in updateTabs.
     */
    private boolean isWarningRisk() {
        return appRisk
                .getSecurityRisk() == AppRiskLevel.MEDIUM
                || appRisk.getSecurityRisk() ==
                AppRiskLevel.HIGH || appRisk.getPrivacyRisk() ==
                AppRiskLevel.MEDIUM
                || appRisk
                .getPrivacyRisk() == AppRiskLevel.HIGH;
    }

    /**
     * Activates tab v, deactivates every other listed tab, and builds the recommendation for the
     * tab type stored in its tag. If the tab's threat is present, its summary is shown. Otherwise
     * the scan-in-progress text is used when STAT_MALWARE_DATE is zero or less and
     * STAT_MALWARE_PERCENT is not 100, else the tab's default text. For example, date 0 with
     * percent 40 gives scan in progress, while date 0 with percent 100 gives the default text.
     */
    private void selectTab(View v, boolean expand) {
        for (View view : tabViews) {
            if (view == v) {
                view.setActivated(true);
                String summary = "";
                // The tag holds the ThreatType name set by setupTab, which is the only way the tab
                // type is recognised here.
                String tag = (String) view.getTag();
                if (TextUtils.equals(ThreatType.APK_SUSPECTED.name(), tag)) {
                    if (riskHelper.isMalicious(appRisk)) {
                        Threat apkSuspected = riskHelper
                                .findThreat(appRisk,
                                        ThreatType.APK_SUSPECTED);
                        summary = apkSuspected.getHumanThreatSummary().toString();
                    } else {
                        if (ZipsStatistics.getLStat("STAT_MALWARE_DATE") <= 0 &&
                                ZipsStatistics.getLStat
                                        ("STAT_MALWARE_PERCENT") != 100) {
                            summary = getString(R.string.scan_in_progress);
                        } else {
                            summary = getString(R.string
                                            .apprisk_default_suspicious_app,
                                    riskHelper.getAppDisplayName(appRisk));
                        }
                    }

                } else if (TextUtils.equals(
                        ThreatType.OUT_OF_COMPLIANCE_APP.name(), tag)) {
                    if (riskHelper.isOutOfCompliance(appRisk)) {
                        Threat oocApp = riskHelper
                                .findThreat(appRisk,
                                        ThreatType.OUT_OF_COMPLIANCE_APP);
                        summary = oocApp.getHumanThreatSummary().toString();
                    } else {
                        // An app that is malicious but not out of compliance gets the
                        // out-of-compliance alert text with [app_name] replaced, instead of the
                        // scan-state check the other tabs use.
                        if (riskHelper.isMalicious(appRisk)) {
                            summary =
                                    getString(R.string.alert_out_of_compliance_app)
                                            .replace("[app_name]",
                                                    riskHelper.getAppDisplayName(appRisk));
                        } else {
                            if (ZipsStatistics.getLStat("STAT_MALWARE_DATE") <= 0 &&
                                    ZipsStatistics.getLStat
                                            ("STAT_MALWARE_PERCENT") != 100) {
                                summary = getString(R.string.scan_in_progress);
                            } else {
                                summary = getString(R.string
                                                .apprisk_default_ooc_app,
                                        riskHelper.getAppDisplayName(appRisk));
                            }
                        }
                    }

                } else if (TextUtils.equals(
                        ThreatType.SIDELOADED_APP.name(), tag)) {
                    if (riskHelper.isSideloaded(appRisk)) {
                        Threat sideloadedApp = riskHelper
                                .findThreat(appRisk,
                                        ThreatType.SIDELOADED_APP);
                        summary = sideloadedApp.getHumanThreatSummary().toString();
                    } else {
                        if (ZipsStatistics.getLStat("STAT_MALWARE_DATE") <= 0 &&
                                ZipsStatistics.getLStat
                                        ("STAT_MALWARE_PERCENT") != 100) {
                            summary = getString(R.string.scan_in_progress);
                        } else {
                            summary = getString(R.string
                                            .apprisk_default_sideloaded_app,
                                    riskHelper.getAppDisplayName(appRisk));
                        }
                    }
                }

                // An empty summary leaves the previous recommendation text in place.
                if (!TextUtils.isEmpty(summary)) {
                    showRecommendation(summary);
                    // Only user clicks pass expand as true, so the automatic selection during
                    // updateTabs is never announced.
                    if (expand && ZipsApp.getInstance().isAccessibilityEnabled()) {
                        ZipsApp.getInstance().announce(summary);
                    }
                }
            } else {
                view.setActivated(false);
            }
        }
    }

    /**
     * Shows riskContainer with the bullet text collapsed to 5 lines and expandable to 15, using
     * expandView as the click target and the container's arrow as the collapsed indicator. An
     * empty bullet hides riskContainer instead.
     */
    private void setupExpandable(View riskContainer, View expandView,
                                 SpannableString bullet) {
        ExpandableTextView text =
                riskContainer.findViewById(R.id.expandable_text);
        if (bullet.length() > 0) {
            riskContainer.setMinimumHeight(16);
            riskContainer.setVisibility(View.VISIBLE);
            View arrow =
                    riskContainer.findViewById(R.id.expandable_more_indicator);
            text.setLineLimits(5,
                    15);
            text.setText(bullet, TextView.BufferType.SPANNABLE);
            text.setExpandable(true);
            text.setOnExpandViewClick(expandView);
            text.setMinimizedIndicator(arrow);
            text.refresh();
        } else {
            riskContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the message into the expandable recommendation text, with clicks on the whole container
     * toggling it; an empty message hides both the text and its arrow.
     */
    private void showRecommendation(String message) {
        View arrowView =
                recommendationContainer.findViewById(R.id.expandable_more_indicator);
        ExpandableTextView recommendation =
                recommendationContainer.findViewById(R.id.expandable_text);
        if (message.length() > 0) {
            recommendation.setVisibility(View.VISIBLE);

            int minLines;
            int maxLines;
            // Line limits depend on whether app risk scoring is enabled: 5 to 20 lines when it is,
            // 10 to 25 when it is not, the same flag that makes populateScales hide the privacy
            // and security scales.
            if (ZDetectionInternal.getAppRiskManager(getContext())
                    .isAppRiskEnabled()) {
                minLines = 5;
                maxLines = 20;
            } else {
                minLines = 10;
                maxLines = 25;
            }
            recommendation.setLineLimits(minLines,
                    maxLines);

            recommendation.setText(message);
            recommendation.setExpandable(true);
            recommendation.setOnExpandViewClick(recommendationContainer);
            recommendation.setMinimizedIndicator(arrowView);
            recommendation.refresh();
        } else {
            recommendation.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);
        }
    }

    /**
     * Prepares one tab for requiredThreat and returns whether it is shown. The tag is set before
     * the visibility check so selectTab can identify the tab by its ThreatType name. A visible tab
     * gets its image, its label and a lowercase content description. It also gets a badge coloured
     * by the threat's risk level when riskHelper finds that threat.
     */
    private boolean setupTab(View tabView, int pictureId, int titleId,
                             ThreatType requiredThreat) {
        tabView.setTag(requiredThreat.name());
        if (isTabVisible(requiredThreat)) {
            tabView.setVisibility(View.VISIBLE);
            ((ImageView) tabView.findViewById(R.id.apprisk_tab_image))
                    .setImageResource(pictureId);
            TextView label = tabView.findViewById(R.id.apprisk_tab_label);
            label.setText(titleId);
            label.setContentDescription(label.getText().toString()
                    .toLowerCase());

            ImageView image = tabView.findViewById(R.id.apprisk_tab_badge);
            Threat threat = riskHelper.findThreat(appRisk, requiredThreat);
            if (threat != null) {
                image.setVisibility(View.VISIBLE);
                AppRiskLevel risk =
                        riskHelper.getRiskLevelForThreat(appRisk, requiredThreat);
                image.setImageResource(riskHelper.getDashboardIconDrawable(risk));
                image.setBackgroundResource(riskHelper.getRiskCircleDrawable(risk));
            } else {
                // INVISIBLE rather than GONE keeps the badge's space, so tabs with and without a
                // badge keep the same layout.
                image.setVisibility(View.INVISIBLE);
            }
            // onTabClick receives the tab and the clicked view, which are the same view here.
            tabView.setOnClickListener(v -> onTabClick(tabView, v));
            return true;
        }

        tabView.setVisibility(View.GONE);
        return false;
    }

    /**
     * A tab type appears only when its threat severity is not HIDDEN and statistics collection is
     * enabled for that type.
     */
    private boolean isTabVisible(ThreatType threatType) {
        return ZDetectionInternal.getThreatSeverity(threatType) !=
                ThreatSeverity.HIDDEN
                && ZipsStatistics.getInstance(getContext()).getCollectStat(threatType);
    }

    /**
     * Shows the icon, label and developer, then picks one of three button states. Installed apps
     * get an uninstall button. Apps with only downloaded threat files get a delete button. Other
     * apps get an install button that opens the store, unless an uninstall was started from this
     * screen, in which case the uninstall button stays visible.
     */
    private void populateHeader(Activity activity) {
        ImageView icon = (ImageView) activity.findViewById(R.id.lookup_app_icon);
        TextView labelView = (TextView) activity.findViewById(R.id.lookup_app_label);
        labelView.setText(riskHelper.getAppDisplayName(appRisk));
        TextView developer = (TextView) activity.findViewById(R.id.lookup_app_developer);
        // The installer package value fills the developer line first; when it is empty or reads
        // null, loadDeveloper looks up the real name through ThreadingHelper.execute and decides
        // the line's visibility.
        developer.setText(appRisk.getInstallerPackage());
        if (!(developer.getText().length() > 0 && !developer.getText()
                .toString()
                .toLowerCase()
                .equals("null"))) {
            ThreadingHelper.execute(() -> loadDeveloper(developer));
        } else {
            developer.setVisibility(View.VISIBLE);
        }
        TextView uninstallButton =
                (TextView) activity.findViewById(R.id.lookup_detail_uninstall);
        View installButton = activity.findViewById(R.id.lookup_detail_install);
        if (riskHelper.isInstalled(appRisk)) {
            boolean appIconSet =
                    ImageLoader.loadAppIcon(icon, appRisk.getPackageName());
            icon.setVisibility(appIconSet ? View.VISIBLE : View.GONE);
            installButton.setVisibility(View.GONE);
            uninstallButton.setText(R.string.uninstall);
            uninstallButton.setVisibility(View.VISIBLE);
            uninstallButton.setContentDescription(
                    getString(R.string.uninstall) + " "
                            + appRisk.getAppLabel());
            uninstallButton.setOnClickListener(this::uninstallApp);
        } else if (riskHelper.hasDownloadedThreat(appRisk)) {
            boolean imageSet;
            // For a downloaded threat, the icon comes from the getVersionCode value as an image
            // URL when that is set, from the suspicious-app drawable when the app is malicious,
            // and otherwise is left out. Without an image the icon is INVISIBLE, so it still keeps
            // its space.
            if (!TextUtils.isEmpty(appRisk.getVersionCode())) {
                imageSet = ImageLoader.loadUrlImage(icon,
                        appRisk.getVersionCode());
            } else if (riskHelper.isMalicious(appRisk)) {
                icon.setImageResource(R.drawable
                        .ic_apprisk_suspicious_app);
                imageSet = true;
            } else {
                imageSet = false;
            }

            icon.setVisibility(imageSet ? View.VISIBLE : View.INVISIBLE);
            installButton.setVisibility(View.GONE);
            uninstallButton.setVisibility(View.VISIBLE);
            uninstallButton.setText(R.string.delete);
            uninstallButton.setContentDescription(
                    getString(R.string.delete) + " "
                            + labelView.getText());
            uninstallButton.setOnClickListener(this::deleteThreats);
        } else {
            boolean isIconSet =
                    riskHelper.isInstalled(appRisk) ? ImageLoader
                            .loadUrlImage(icon, appRisk.getPackageName())
                            : ImageLoader.loadUrlImage(icon,
                            appRisk.getVersionCode());
            icon.setVisibility(isIconSet ? View.VISIBLE : View.GONE);
            // After the uninstall activity has been started, the uninstall button stays visible
            // with the click handler it was given earlier.
            if (!uninstallStarted) {
                uninstallButton.setVisibility(View.GONE);
                installButton.setVisibility(View.VISIBLE);
                installButton.setOnClickListener(view -> openStore(installButton,
                        view));
            } else {
                uninstallButton.setVisibility(View.VISIBLE);
                installButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Out-of-compliance apps show only the compliance list, and trusted apps show no section.
     * Other apps show a privacy and a security section for each of the two levels that is not
     * UNKNOWN. A LOW level still shows the section but passes an empty list, so setupExpandable
     * hides its items.
     */
    private void populateRiskSections(Activity activity) {
        View privacyRisk = activity.findViewById(R.id.privacy_container);
        View securityRisk = activity.findViewById(R.id.security_container);
        View oocRisk = activity.findViewById(R.id.ooc_container);

        if (riskHelper.isOutOfCompliance(appRisk)) {
            oocRisk.setVisibility(View.VISIBLE);
            securityRisk.setVisibility(View.GONE);
            privacyRisk.setVisibility(View.GONE);
            List<String> oocPermissions = new ArrayList<>();
            // The threat comes from ThreatUtil by package name; when no active threat exists the
            // list stays empty and the items are hidden.
            Threat threat =
                    ThreatUtil.getActiveAppThreat(appRisk.getPackageName(),
                            ThreatType.OUT_OF_COMPLIANCE_APP);
            if (threat != null) {
                // Collect each violated characteristic once across all policies
                List<EventType> addedEventTypes = new ArrayList<>();
                for (String policy : threat.getOocPolicyNames()) {
                    for (EventType violation : threat.getOocPolicyCharacteristics(policy)) {
                        // Example: policies with characteristics {A, B} and {B, C} give three
                        // labels, A, B and C, in first-seen order.
                        if (!addedEventTypes.contains(violation)) {
                            String permission = violation.getLabel(getContext());
                            oocPermissions.add(permission);
                            addedEventTypes.add(violation);
                        }
                    }
                }
                addedEventTypes.clear();
            }

            SpannableString viewable = buildBulletText(oocPermissions);
            setupExpandable(activity.findViewById(R.id.ooc_items), oocRisk,
                    viewable);
        } else {

            if (riskHelper.isTrusted(appRisk)) {
                oocRisk.setVisibility(View.GONE);
                securityRisk.setVisibility(View.GONE);
                privacyRisk.setVisibility(View.GONE);
            } else {
                oocRisk.setVisibility(View.GONE);
                List<String> permissions;

                if (appRisk.getPrivacyRisk() !=
                        AppRiskLevel.UNKNOWN) {
                    if (appRisk.getPrivacyRisk() ==
                            AppRiskLevel.LOW) {
                        permissions = new ArrayList<>();
                    } else {
                        permissions =
                                appRisk.getPrivacyPermissions(getContext());
                    }

                    privacyRisk.setVisibility(View.VISIBLE);
                    SpannableString viewable =
                            buildBulletText(permissions);
                    setupExpandable(activity.findViewById(R.id.privacy_items),
                            privacyRisk, viewable);
                } else {
                    privacyRisk.setVisibility(View.GONE);
                }

                if (appRisk
                        .getSecurityRisk() != AppRiskLevel.UNKNOWN) {
                    securityRisk.setVisibility(View.VISIBLE);
                    if (appRisk.getSecurityRisk() ==
                            AppRiskLevel.LOW) {
                        permissions = new ArrayList<>();
                    } else {
                        permissions =
                                appRisk.getPermissions(getContext());
                    }

                    SpannableString viewable =
                            buildBulletText(permissions);
                    setupExpandable(activity.findViewById(R.id.security_items),
                            securityRisk, viewable);
                } else {
                    securityRisk.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Draws each scale as two weighted bars, where the remainder bar always gets 100 minus the
     * first bar's weight. Out-of-compliance apps show only the compliance scale. Untrusted apps
     * with app risk scoring enabled show the privacy and security scales. Every other case hides
     * all three.
     */
    private void populateScales(Activity activity) {
        View privacyScale = activity.findViewById(R.id.privacy_scale);
        View securityScale = activity.findViewById(R.id.security_scale);
        View oocScale = activity.findViewById(R.id.ooc_scale);

        if (riskHelper.isOutOfCompliance(appRisk)) {
            privacyScale.setVisibility(View.GONE);
            securityScale.setVisibility(View.GONE);
            oocScale.setVisibility(View.VISIBLE);
            TextView diff = oocScale.findViewById(R.id.scale_label);
            diff.setText(R.string.this_app_can);
            LinearLayout average =
                    oocScale.findViewById(R.id.score_average);
            LinearLayout.LayoutParams averageParams =
                    (LinearLayout.LayoutParams) average.getLayoutParams();
            Threat threat =
                    riskHelper.findThreat(appRisk,
                            ThreatType.OUT_OF_COMPLIANCE_APP);
            // CRITICAL gives 80, IMPORTANT 50 and any other severity 20, so IMPORTANT splits the
            // bar 50 to 50 and LOW splits it 20 to 80.
            averageParams.weight =
                    threat.getThreatSeverity() == ThreatSeverity.CRITICAL
                            ? 80
                            : threat
                            .getThreatSeverity() == ThreatSeverity.IMPORTANT ?
                            50f : 20f;
            average.setLayoutParams(averageParams);

            LinearLayout remainder =
                    oocScale.findViewById(R.id.score_remainder);
            LinearLayout.LayoutParams remainderParams =
                    (LinearLayout.LayoutParams) remainder.getLayoutParams();
            remainderParams.weight = 100 - averageParams.weight;
            remainder.setLayoutParams(remainderParams);
            oocScale.requestLayout();
        } else if (!riskHelper.isTrusted(appRisk)
                && ZDetectionInternal.getAppRiskManager(getContext())
                .isAppRiskEnabled()) {
            privacyScale.setVisibility(View.VISIBLE);
            securityScale.setVisibility(View.VISIBLE);
            oocScale.setVisibility(View.GONE);

            TextView label = privacyScale.findViewById(R.id.scale_label);
            List<String> permissions;
            if (appRisk.getPrivacyRisk() ==
                    AppRiskLevel.MEDIUM
                    || appRisk
                    .getPrivacyRisk() ==
                    AppRiskLevel.HIGH) {
                permissions = appRisk.getPrivacyPermissions(getContext());
            } else {
                permissions = null;
            }

            // Only MEDIUM and HIGH privacy levels count permissions; with three of them the label
            // uses the privacy issues text with 3, and with none it falls back to the plain
            // privacy level text.
            int privacyValue = permissions != null ? permissions.size() : 0;

            if (privacyValue > 0) {
                label.setText(getString(R.string.apprisk_privacy_issues,
                        privacyValue));
            } else {
                label.setText(R.string.privacy_level);
            }

            LinearLayout average =
                    privacyScale.findViewById(R.id.score_average);
            LinearLayout.LayoutParams averageParams =
                    (LinearLayout.LayoutParams) average.getLayoutParams();

            averageParams.weight = appRisk.getTargetSdk();
            average.setLayoutParams(averageParams);

            LinearLayout remainder =
                    privacyScale.findViewById(R.id.score_remainder);
            LinearLayout.LayoutParams remainderParams =
                    (LinearLayout.LayoutParams) remainder.getLayoutParams();
            remainderParams.weight = 100 - averageParams.weight;
            remainder.setLayoutParams(remainderParams);
            privacyScale.requestLayout();
            // The content description joins the label with the status text of the privacy level,
            // so screen readers hear both.
            privacyScale.setContentDescription(label.getText() + " " +
                    riskHelper.getStatusText(getContext(),
                            appRisk.getPrivacyRisk()));

            label = securityScale.findViewById(R.id.scale_label);
            if (appRisk
                    .getSecurityRisk() == AppRiskLevel.MEDIUM
                    || appRisk.getSecurityRisk() ==
                    AppRiskLevel.HIGH) {
                permissions = appRisk.getPermissions(getContext());
            } else {
                permissions = null;
            }

            // Same counting as for privacy, using the security level and getPermissions.
            int securityValue = permissions != null ? permissions.size() : 0;
            if (securityValue > 0) {
                label.setText(getString(R.string.apprisk_security_issues,
                        securityValue));
            } else {
                label.setText(R.string.security_level);
            }

            average = securityScale.findViewById(R.id.score_average);
            averageParams = (LinearLayout.LayoutParams) average.getLayoutParams();

            averageParams.weight = appRisk.getUid();
            average.setLayoutParams(averageParams);

            remainder = securityScale.findViewById(R.id.score_remainder);
            remainderParams = (LinearLayout.LayoutParams) remainder.getLayoutParams();
            remainderParams.weight = 100 - averageParams.weight;
            remainder.setLayoutParams(remainderParams);
            securityScale.requestLayout();
            securityScale.setContentDescription(label.getText() + " " +
                    riskHelper.getStatusText(getContext(),
                            appRisk.getSecurityRisk()));
        } else {
            privacyScale.setVisibility(View.GONE);
            securityScale.setVisibility(View.GONE);
            oocScale.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the highest severity among the app's threats by enum ordinal, starting from LOW, so it
     * depends on ThreatSeverity being declared in rising order; with no threats the maximum stays
     * LOW. The shield shows that severity when app risk scoring is disabled or the maximum is
     * CRITICAL or IMPORTANT. Otherwise it shows the app's overall risk level from riskHelper.
     */
    private void applyMaxSeverity() {
        ThreatSeverity maxLevel = ThreatSeverity.LOW;
        for (Threat threat : riskHelper.getThreats(appRisk)) {
            if (threat.getThreatSeverity().ordinal() > maxLevel.ordinal()) {
                maxLevel = threat.getThreatSeverity();
            }
        }

        if (!ZDetectionInternal.getAppRiskManager(getContext())
                .isAppRiskEnabled() ||
                maxLevel == ThreatSeverity.CRITICAL
                || maxLevel == ThreatSeverity.IMPORTANT) {
            scrollHelper.setSeverity(maxLevel);
        } else {
            scrollHelper.setRiskLevel(riskHelper.getOverallRiskLevel(appRisk));
        }
    }

    /**
     * Any failed lookup closes the screen.
     */
    @Override
    public void onError(final Exception e) {
        FragmentUtils.getHost().goBack(true);
    }

    @Override
    public CharSequence getTitle(Context ctx) {
        return ctx.getString(R.string.apprisk_detail_fragment_title);
    }

    /**
     * Called by the detection library with the requested risk. A null result becomes a placeholder
     * that keeps the package name and the APK label. It reports UNKNOWN for both levels, empty
     * installer and version strings, -1 for the numbers and null permission lists. With UNKNOWN
     * levels the privacy and security sections stay hidden and the scales count no permissions, so
     * the null lists are never read.
     */
    @Override
    public void onAppRisk(AppRiskInfo result) {
        // Use an empty placeholder when the lookup found nothing
        this.appRisk = result == null ? new AppRiskInfo() {
            @Override
            public List<String> getPrivacyPermissions(Context context) {
                return null;
            }

            @Override
            public List<String> getPermissions(Context context) {
                return null;
            }

            @Override
            public String getAppLabel() {
                return ApkUtil.getApkLabel(packageName);
            }

            @Override
            public String getPackageName() {
                return packageName;
            }

            @Override
            public String getInstallerPackage() {
                return "";
            }

            @Override
            public String getVersionName() {
                return "";
            }

            @Override
            public String getVersionCode() {
                return "";
            }

            @Override
            public long getInstallTime() {
                return -1;
            }

            @Override
            public int getTargetSdk() {
                return -1;
            }

            @Override
            public AppRiskLevel
            getPrivacyRisk() {
                return AppRiskLevel.UNKNOWN;
            }

            @Override
            public AppRiskLevel
            getSecurityRisk() {
                return AppRiskLevel.UNKNOWN;
            }

            @Override
            public int getUid() {
                return -1;
            }
        } : result;
        // Lookup results arrive off the main thread; the views are updated on it.
        recommendationContainer.post(this::loadDetails);
    }

    /**
     * Builds the view objects: riskHelper, the loading overlay over the root view, the
     * recommendation container, and the shield, which is hidden when the host is full screen.
     * onStart runs after this, so tabHelper already exists when it may show the spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        riskHelper = new ApprisksSummary();
        View rootView = inflater
                .inflate(R.layout.apprisk_details_fragment, parent, false);

        tabHelper =
                new LoadingOverlay(getActivity(),
                        (ViewGroup) rootView);
        recommendationContainer = rootView.findViewById(R.id.apprisk_recommendation_container);
        scrollHelper = new ThreatShieldView(rootView);
        scrollHelper.setIconVisible(true);
        scrollHelper.setVisible(!FragmentUtils.getHost().isFullScreen());

        return rootView;
    }

    /**
     * When this package is uninstalled the screen closes and a sticky SetUIEvent switches the UI
     * to app lookup; the null check ignores events that arrive before any risk is loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppUninstalledEvent event) {
        if (appRisk != null &&
                TextUtils.equals(event.getPackageName(),
                        appRisk.getPackageName())) {
            FragmentUtils.getHost().goBack(true);
            EventPoster.postSticky(SetUIEvent.APP_LOOKUP);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent event) {
    }

    /**
     * Sticky, so the last statistics event is delivered again when onResume registers; only the
     * app risk and malware scan date categories trigger a refresh, which also updates the
     * scan-in-progress texts chosen in selectTab.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ZipsStatisticsEvent event) {
        if (TextUtils.equals(event.getCategory(),
                "STAT_APPRISK_SCAN_DATE")
                || TextUtils.equals(event.getCategory(),
                "STAT_MALWARE_DATE")) {
            processVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Refreshes when the fragment is shown again.
        if (!hidden) {
            processVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registering before processVisible means a sticky statistics event can start one more refresh
     * in addition to the direct call.
     */
    @Override
    public void onResume() {
        super.onResume();

        EventPoster.register(this);
        processVisible();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Does not call super; nothing is saved before the app risk has loaded.
        if (appRisk != null) {
            outState.putString("label", appRisk.getAppLabel());
        }
    }

    /**
     * Reads the package name from the arguments and leaves the screen when it is missing or empty.
     * Otherwise it creates a new helper and loads the cached risk; a missing entry shows the
     * spinner until processVisible in onResume requests it.
     */
    @Override
    public void onStart() {
        super.onStart();

        Bundle args = getArguments();
        packageName = args != null ? args.getString(
                "package_name") : "";
        if (TextUtils.isEmpty(packageName)) {
            FragmentUtils.getHost().goBack(true);
        } else {
            riskHelper = new ApprisksSummary();
            appRisk = ZDetectionInternal
                    .getAppRiskManager(getContext())
                    .getCachedAppRisk(packageName);

            if (appRisk == null) {
                tabHelper.showSpinner();
            }
        }
    }

    /**
     * Unregisters from events, so no event-driven refresh runs while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventPoster.unregister(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
