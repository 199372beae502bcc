/*
 * Dashboard screen that paints a shield, three safety items (device, network, apps) and a pinned
 * menu from the latest threat summary. Views are looked up and wired in onStart. onResume then
 * refreshes the screen and registers for bus events, and sticky ThreatEvent, NetworkEvent and
 * statistics events repaint all or part of it. onPause resets an unfinished scan animation and
 * unregisters. Each item repaint picks a severity style and then lays the selected style over it
 * when selectedSection matches that item. Clicks post sticky SetUIEvent values, and
 * setSelectedSection stores the current section and repaints with it.
 */
package com.prinevia.zips.ui.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.AppThreatClassification;
import com.prinevia.zdetection.threats.NetworkThreatClassification;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.ui.LoadingOverlay;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.ImageLoader;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.ViewFadeUtils;
import com.prinevia.zips.apprisk.AppRiskNotifier;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.DangerZoneStateEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ToggleEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.events.model.NetworkEvent;
import com.prinevia.zips.events.model.ZipsPausedEvent;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;
import com.prinevia.zips.base.BaseFragment;

import java.util.Hashtable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DashboardFragment extends BaseFragment {
    private View deviceContainer;
    private View networkContainer;
    private View appsContainer;
    private ThreatShieldView shieldItem;
    private View rootView;
    private View pinnedMenuContainer;
    private View deviceMonitorPinnedItem;
    private View appRiskPinnedItem;
    /**
     * Section currently chosen. Each update method checks it to give the matching item its
     * selected background.
     */
    private SetUIEvent selectedSection;
    private ActivityMonitorItem activityMonitorItem;
    private LoadingOverlay loadingOverlay;
    /**
     * Most recent summary from a ThreatEvent, kept so setSelectedSection can repaint without a new
     * event. It is null until the first one arrives.
     */
    private ThreatClassification lastSummary;
    /**
     * Accessibility importance of each root child, keyed by ViewFadeUtils view name and saved
     * while a ToggleEvent is off. The map is created lazily on the first toggle that is handled.
     */
    private Hashtable<String, Integer> savedImportanceMap;

    public DashboardFragment() {
    }

    /**
     * Called on resume and when the fragment is unhidden. It needs the activityMonitorItem and
     * loadingOverlay that onStart creates.
     */
    private void refreshContent() {
        // A scan animation that has already run is not replayed; its container is just hidden.
        if (activityMonitorItem.isAnimationFinished()) {
            activityMonitorItem.animate(false);
        }

        // With no threat summary posted yet, show the spinner and paint every item in its neutral
        // safe state until one arrives. Otherwise a summary already exists and only the overlay is
        // removed.
        if (EventPoster.getSticky(ThreatEvent.class) == null) {
            loadingOverlay.showSpinner();
            fillContent(null);
        } else {
            loadingOverlay.hide();
        }
    }

    private void updateActivityMonitor(ThreatClassification sum) {
        // The animation runs only when there is a summary and at least one scan has been counted.
        // A scan total of zero keeps the container hidden.
        activityMonitorItem.animate(sum == null || ZipsStatistics.getScanTotal() == 0 ? false : true);
    }

    /**
     * Severity is checked from CRITICAL down to IMPORTANT. Anything lower, a null summary or a
     * missing apps classification falls back to the safe icon and background.
     */
    private void updateAppsItem(ThreatClassification sum) {
        if (appsContainer != null) {
            TextView title = appsContainer.findViewById(R.id.db_apps_title);
            title.setText(R.string.apps_safety);

            ImageView image = appsContainer.findViewById(R.id.db_apps_image);

            AppThreatClassification appsClass = sum != null && sum.getAppClassification() != null ? sum.getAppClassification() : null;

            if (appsClass != null) {
                if (appsClass.hasActiveThreat(ThreatSeverity.CRITICAL)) {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(appsContainer.getContext(), R.drawable.dashboard_icon_critical,
                            R.color.dashboard_menu_item_icon_critical_color));
                    image.setBackgroundResource(R.drawable.critical_circle);
                    appsContainer.setBackgroundResource(R.drawable.dashboard_item_critical_background);
                } else if (appsClass.hasActiveThreat(ThreatSeverity.IMPORTANT)) {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(appsContainer.getContext(), R.drawable.dashboard_icon_elevated,
                            R.color.dashboard_menu_item_icon_elevated_color));
                    image.setBackgroundResource(R.drawable.elevated_circle);
                    appsContainer.setBackgroundResource(R.drawable.dashboard_item_elevated_background);
                } else {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(appsContainer.getContext(), R.drawable.dashboard_icon_safe,
                            R.color.dashboard_menu_item_icon_safe_color));
                    image.setBackgroundResource(R.drawable.safe_circle);
                    appsContainer.setBackgroundResource(R.drawable.dashboard_item_background);
                }
            } else {
                image.setImageDrawable(ImageLoader.loadTintedDrawable(appsContainer.getContext(), R.drawable.dashboard_icon_safe,
                        R.color.dashboard_menu_item_icon_safe_color));
                image.setBackgroundResource(R.drawable.safe_circle);
                appsContainer.setBackgroundResource(R.drawable.dashboard_item_background);
            }

            TextView detail = appsContainer.findViewById(R.id.db_apps_detail);

            ImageView badge = appsContainer.findViewById(R.id.db_apps_badge);
            AppRiskNotifier notifier = ZipsApp.getInstance().getAppRiskManager();

            // The badge and detail line appear only while reminders are enabled and a scan
            // happened after the reminder was last shown. For example, last scan 2000 against last
            // shown 1500 shows them, and equal times hide them.
            if (notifier.isReminderEnabled() && notifier.getLastScanTime() > notifier.getLastShownTime()) {
                badge.setVisibility(View.VISIBLE);
                detail.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
                detail.setVisibility(View.GONE);
            }

            // Applied after the severity background, so a selected item shows the selected style
            // whatever its threat level.
            if (this.selectedSection == SetUIEvent.APP_LOOKUP ||
                    this.selectedSection == SetUIEvent.APP_DETAIL) {
                appsContainer.setBackgroundResource(R.drawable.dashboard_item_background_selected);
            }

            // The spoken label prefixes the title with the item's position, here 3 of 3; device is
            // 1 and network is 2.
            appsContainer.setContentDescription(getString(R.string.listitem_x_of_y, 3, 3) + " " + title.getText());
        }
    }

    /**
     * Same severity ladder as the apps item, driven by the host classification's critical and
     * elevated checks.
     */
    private void updateDeviceItem(ThreatClassification sum) {
        if (deviceContainer != null) {
            TextView title = deviceContainer.findViewById(R.id.db_device_item_title);
            title.setText(R.string.device_safety);

            ImageView image = deviceContainer.findViewById(R.id.db_device_item_image);

            if (sum != null) {
                if (sum.getHostClassification().hasActiveCriticalThreat()) {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(deviceContainer.getContext(), R.drawable.dashboard_icon_critical,
                            R.color.dashboard_menu_item_icon_critical_color));
                    image.setBackgroundResource(R.drawable.critical_circle);
                    deviceContainer.setBackgroundResource(R.drawable.dashboard_item_critical_background);
                } else if (sum.getHostClassification().hasActiveElevatedThreat()) {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(deviceContainer.getContext(), R.drawable.dashboard_icon_elevated,
                            R.color.dashboard_menu_item_icon_elevated_color));
                    image.setBackgroundResource(R.drawable.elevated_circle);
                    deviceContainer.setBackgroundResource(R.drawable.dashboard_item_elevated_background);
                } else {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(networkContainer.getContext(), R.drawable.dashboard_icon_safe,
                            R.color.dashboard_menu_item_icon_safe_color));
                    image.setBackgroundResource(R.drawable.safe_circle);
                    deviceContainer.setBackgroundResource(R.drawable.dashboard_item_background);
                }
            } else {
                image.setImageDrawable(ImageLoader.loadTintedDrawable(deviceContainer.getContext(), R.drawable.dashboard_icon_safe,
                        R.color.dashboard_menu_item_icon_safe_color));
                image.setBackgroundResource(R.drawable.safe_circle);
                deviceContainer.setBackgroundResource(R.drawable.dashboard_item_background);
            }

            // The device-detail selection replaces the severity background set above.
            if (this.selectedSection == SetUIEvent.DEVICE_DETAIL) {
                deviceContainer.setBackgroundResource(R.drawable.dashboard_item_background_selected);
            }

            deviceContainer.setContentDescription(getString(R.string.listitem_x_of_y, 1, 3) + " " + title.getText());
        }
    }

    private void updateNetworkItem(ThreatClassification sum) {
        if (networkContainer != null) {
            TextView title = networkContainer.findViewById(R.id.db_network_title);
            title.setText(R.string.network_safety);

            ImageView image = networkContainer.findViewById(R.id.db_network_image);
            // A null summary and a summary without a network classification both take the neutral
            // branch below.
            NetworkThreatClassification netClass = (sum != null) ? sum.getNetworkClassification() : null;

            if (netClass != null) {
                if (netClass.hasActiveCriticalThreat()) {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(networkContainer.getContext(), R.drawable.dashboard_icon_critical,
                            R.color.dashboard_menu_item_icon_critical_color));
                    image.setBackgroundResource(R.drawable.critical_circle);
                    networkContainer.setBackgroundResource(R.drawable.dashboard_item_critical_background);
                } else if (netClass.hasActiveElevatedThreat()) {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(networkContainer.getContext(), R.drawable.dashboard_icon_elevated,
                            R.color.dashboard_menu_item_icon_elevated_color));
                    image.setBackgroundResource(R.drawable.elevated_circle);
                    networkContainer.setBackgroundResource(R.drawable.dashboard_item_elevated_background);
                } else {
                    image.setImageDrawable(ImageLoader.loadTintedDrawable(networkContainer.getContext(), R.drawable.dashboard_icon_safe,
                            R.color.dashboard_menu_item_icon_safe_color));
                    image.setBackgroundResource(R.drawable.safe_circle);
                    networkContainer.setBackgroundResource(R.drawable.dashboard_item_background);
                }
            } else {
                // The neutral state uses the plain safe icon resource and sets the title again.
                networkContainer.setBackgroundResource(R.drawable.dashboard_item_background);
                image.setImageResource(R.drawable.dashboard_icon_safe);
                image.setBackgroundResource(R.drawable.safe_circle);
                title.setText(R.string.network_safety);
            }

            if (this.selectedSection == SetUIEvent.NETWORK_DETAIL) {
                networkContainer.setBackgroundResource(R.drawable.dashboard_item_background_selected);
            }

            networkContainer.setContentDescription(getString(R.string.listitem_x_of_y, 2, 3) + " " + title.getText());
        }
    }

    /**
     * The shield always reflects the full threat scope and updates both its icon state and its
     * detail text from the same summary, which may be null.
     */
    private void updateShieldItem(ThreatClassification sum) {
        ThreatShieldView.ThreatScope scope = ThreatShieldView.ThreatScope.ALL;
        shieldItem.updateFromThreatState(scope, sum);
        shieldItem.updateStatusDetail(scope, sum);
    }

    /**
     * Central repaint. A null summary leaves the loading overlay in place while the items draw
     * their safe defaults and the scan container is hidden.
     */
    private void fillContent(ThreatClassification sum) {
        String message = "fillContent: " + sum;

        View view = getView();

        // There is no view before onCreateView or after the view is destroyed, so there is nothing
        // to paint.
        if (view == null) {
            return;
        }

        if (sum != null) {
            loadingOverlay.hide();
        }

        updateShieldItem(sum);
        updateDeviceItem(sum);
        updateNetworkItem(sum);
        updateAppsItem(sum);
        updateActivityMonitor(sum);
    }

    /**
     * Each click only posts the target section as a sticky SetUIEvent; no view changes here.
     */
    private void setupClickListeners(View view) {
        if (deviceContainer != null) {
            deviceContainer.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.DEVICE_DETAIL));
        }

        if (networkContainer != null) {
            networkContainer.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.NETWORK_DETAIL));
        }

        // The pinned items are read whenever their container exists, because initPinnedMenu looks
        // them up inside it.
        if (pinnedMenuContainer != null) {
            appRiskPinnedItem.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.DANGER_ZONE));
            deviceMonitorPinnedItem.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.ACTIVITY_MONITOR));
        }

        // The apps target is fixed when listeners are set in onStart: app lookup while reminders
        // are enabled, app detail otherwise. Changing the reminder setting later does not rebind
        // it until the next onStart.
        if (appsContainer != null) {
            if (ZipsApp.getInstance().getAppRiskManager().isReminderEnabled()) {
                appsContainer.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.APP_LOOKUP));
            } else {
                appsContainer.setOnClickListener(v -> EventPoster.postSticky(SetUIEvent.APP_DETAIL));
            }
        }
    }

    /**
     * Also re-run on DangerZoneStateEvent. findViewById returns the same views, so the click
     * listeners stay attached, and the fresh ActivityMonitorItem still sees the shared static
     * animation timestamps.
     */
    private void initPinnedMenu(View view) {
        pinnedMenuContainer = view.findViewById(R.id.pinned_menu_container);
        activityMonitorItem = new ActivityMonitorItem(pinnedMenuContainer);

        deviceMonitorPinnedItem = pinnedMenuContainer.findViewById(R.id.device_monitor_pinned_item);
        appRiskPinnedItem = pinnedMenuContainer.findViewById(R.id.apprisk_pinned_item);
        // The danger-zone entry is shown only when its feature flag is on, checked again on each
        // call.
        appRiskPinnedItem.setVisibility((FeatureFlags.isDangerZoneEnabled(getContext())) ? View.VISIBLE : View.GONE);

        pinnedMenuContainer.setBackgroundColor(getResources().getColor(R.color.dashboard_background));
    }

    /**
     * Must run before setupClickListeners and before any update method, since they read these
     * containers.
     */
    private void initItems(View view) {
        networkContainer = view.findViewById(R.id.db_network_container);
        deviceContainer = view.findViewById(R.id.db_device_container);
        appsContainer = view.findViewById(R.id.db_apps_container);

        shieldItem = new ThreatShieldView(view.findViewById(R.id.sheild_item));
        shieldItem.setIconVisible(true);
    }

    /**
     * Leaving the app-lookup section marks the app-risk reminder as shown, which can hide the apps
     * badge on the repaint below.
     */
    public void setSelectedSection(SetUIEvent section) {
        if (this.selectedSection == SetUIEvent.APP_LOOKUP) {
            ZipsApp.getInstance().getAppRiskManager().markReminderShown();
        }

        this.selectedSection = section;
        // Repaint with the stored summary so the new section's item gets the selected background
        // and the previous one loses it.
        fillContent(lastSummary);

        // Clear both pinned highlights first, then mark at most one.
        appRiskPinnedItem.setBackgroundResource(R.drawable.pinned_menu_item_background);
        deviceMonitorPinnedItem.setBackgroundResource(R.drawable.pinned_menu_item_background);

        if (section == SetUIEvent.DANGER_ZONE) {
            appRiskPinnedItem.setBackgroundResource(R.drawable.pinned_menu_item_background_selected);
        } else if (section == SetUIEvent.ACTIVITY_MONITOR) {
            deviceMonitorPinnedItem.setBackgroundResource(R.drawable.pinned_menu_item_background_selected);
        }
    }

    @Override
    public boolean hidesTopbar() {
        return true;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept for onStart and for DangerZoneStateEvent, which look up children in it.
        rootView = inflater.inflate(R.layout.dashboard, container, false);
        return rootView;
    }

    /**
     * A danger-zone state change rebuilds the pinned menu so the feature-flag visibility is
     * applied again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DangerZoneStateEvent event) {
        String message = "onEvent:" + event.toString();
        initPinnedMenu(rootView);
    }

    // Hides the children from accessibility while the toggle is off and restores their previous importance afterwards.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleEvent event) {
        String message = "onEvent:" + event.toString();

        // Acts only while accessibility is enabled and the dashboard is visible. Toggles received
        // otherwise are ignored, so nothing is saved or restored for them.
        if (ZipsApp.getInstance().isAccessibilityEnabled() &&
                isVisible()) {

            if (savedImportanceMap == null) {
                savedImportanceMap = new Hashtable<>();
            }

            ViewGroup elements = (ViewGroup) getView();

            if (elements != null) {
                // Only direct children of the root view are hidden or restored.
                for (int i = 0; i < elements.getChildCount(); i++) {

                    View v = elements.getChildAt(i);

                    String viewName = ViewFadeUtils.getViewName(v);
                    String viewNameMessage = "\tViewName: " + viewName;

                    if (event.isOff()) {
                        int importance = v.getImportantForAccessibility();

                        String storingMessage = "\tStoring: " + viewName + "=" + importance;

                        // The first off event for a name stores the original importance, and later
                        // off events keep it instead of storing the hidden value. For example,
                        // AUTO is stored and the view set to NO_HIDE_DESCENDANTS; a second off
                        // keeps AUTO, and the next on event restores AUTO and drops the entry.
                        if (!savedImportanceMap.containsKey(viewName)) {
                            savedImportanceMap.put(viewName, importance);
                        }

                        v.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    } else {
                        if (savedImportanceMap.containsKey(viewName)) {
                            int importance = savedImportanceMap.get(viewName);
                            String restoringMessage = "\tRestoring: " + viewName + "=" + importance;
                            v.setImportantForAccessibility(importance);
                            savedImportanceMap.remove(viewName);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sticky, so the last summary arrives on registration as well as on each new post. Storing it
     * lets setSelectedSection repaint later.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent event) {
        String message = "onEvent:" + event.toString();
        lastSummary = event.getThreat();

        fillContent(lastSummary);
    }


    /**
     * Repaints only the network item, using the summary from the sticky ThreatEvent rather than
     * this event. With no summary yet it does nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkEvent event) {
        String message = "onEvent:" + event.toString();
        ThreatEvent threatEvent = (ThreatEvent) EventPoster.getSticky(ThreatEvent.class);

        if (threatEvent != null) {
            updateNetworkItem(threatEvent.getThreat());
        }
    }

    /**
     * Runs on a background thread. reset only clears the shared timestamps, so no view is touched
     * off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ZipsPausedEvent event) {
        String message = "onEvent:" + event.toString();

        if (this.activityMonitorItem != null) {
            activityMonitorItem.reset();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ZipsStatisticsEvent event) {
        String message = "onEvent:" + event.toString();

        // Only the malware-date statistic affects this screen, and it refreshes the apps item;
        // other categories are ignored.
        if (TextUtils.equals(event.getCategory(), "STAT_MALWARE_DATE")) {
            ThreatEvent threatEvent = (ThreatEvent) EventPoster.getSticky(ThreatEvent.class);
            updateAppsItem(threatEvent != null ? threatEvent.getThreat() : null);
        }
    }

    /**
     * When unhidden, the content is refreshed as on resume but without registering again. When
     * hidden, any loading overlay is removed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        String message = "onHiddenChanged(" + hidden + ")";

        if (!hidden)
            refreshContent();
        else if (loadingOverlay != null) {
            loadingOverlay.hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // An animation that started but did not end, or never started, is cleared so it plays from
        // the beginning next time.
        if (!activityMonitorItem.isAnimationFinished()) {
            activityMonitorItem.reset();
        }

        // While paused, events posted meanwhile reach this fragment only if they are sticky,
        // delivered on the next registration.
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh happens before registering, so sticky events delivered on registration then
        // paint over the spinner state.
        refreshContent();
        EventPoster.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        final SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.dash_refresh);

        // Pull-to-refresh triggers a command read only in debug builds; other builds disable the
        // gesture.
        if (FeatureFlags.isDebugBuild()) {
            refreshLayout.setColorSchemeResources(R.color.app_primary_color, R.color.app_accent_color, R.color.app_primary_color);
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Further pulls are blocked for 5000 ms, and the spinner is cleared on a fixed
                    // 750 ms timer.
                    refreshLayout.setEnabled(false);
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setEnabled(true);
                        }
                    }, 5000);
                    ZDetectionInternal.readCommands(null);
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    }, 750);
                }
            });
        } else {
            refreshLayout.setEnabled(false);
        }

        // The overlay and views are built here, before onResume calls refreshContent, which needs
        // them. initItems and initPinnedMenu must come before setupClickListeners.
        loadingOverlay = new LoadingOverlay(getActivity(), (ViewGroup) getView());
        initItems(rootView);
        initPinnedMenu(rootView);
        setupClickListeners(rootView);
    }

    /**
     * Hide the overlay so it does not stay over the stopped screen.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (loadingOverlay != null) {
            loadingOverlay.hide();
        }
    }
}
