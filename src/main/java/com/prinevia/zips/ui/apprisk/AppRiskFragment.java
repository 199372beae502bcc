package com.prinevia.zips.ui.apprisk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListListener;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.AppUninstalledEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ShowToastEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.events.model.ThreatMitigatedEvent;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;
import com.prinevia.zips.ui.LoadingOverlay;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.ViewFadeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists installed apps and APKs flagged as suspected, each with its app risk, and searches app
 * risks for apps that are not installed. appRisks is the lock for both lists and for the lookups
 * that come back on other threads.
 */
public class AppRiskFragment extends BaseFragment implements AppRiskListener {
    private final List<String> installedPackages = new ArrayList<>();
    private final List<AppRiskInfo> appRisks = new ArrayList<>();

    private EditText searchInput;
    private RecyclerView recyclerView;
    private View noResultsView;
    private AppRiskAdapter adapter;

    private ThreatShieldView statusHelper;
    private View searchIcon;
    private View clearButton;
    private Bundle savedState;
    private LoadingOverlay statusView;
    private TextWatcher searchWatcher;

    private String language = null;

    final Runnable hideKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            hideKeyboard();
        }
    };

    /**
     * Does nothing until a sticky ThreatEvent exists. Finished results win over progress, so a
     * rescan that reports 40 percent still shows the detail when STAT_MALWARE_DATE is set.
     */
    private void updateStatus() {
        // Get the ThreatState that told us to start the scan.
        final ThreatEvent event = EventPoster.getSticky(ThreatEvent.class);
        if (event != null) {
            // First fill in the current state for the overall score.
            statusHelper.updateFromThreatState(ThreatShieldView.ThreatScope.APPS, event.getThreat());

            // Now see how far we've progressed along the scan.
            long percent = ZipsStatistics.getLStat("STAT_MALWARE_PERCENT");

            // If we've scanned everything so far, or if we already have results, switch to that.
            if (percent == 100 || ZipsStatistics.getLStat("STAT_MALWARE_DATE") > 0) {
                statusHelper.updateStatusDetail(ThreatShieldView.ThreatScope.APPS, event.getThreat());
                // We can hide the scan in the compact view. We'll get an event later if something changes.
                statusHelper.setVisible(!FragmentUtils.getHost().isFullScreen());
            } else if (percent <= 0 || percent >= 100) {
                // We haven't started scanning yet. Show that.
                statusHelper.setVisible(true);
                statusHelper.setStatusText(getString(R.string.starting_app_scan));
            } else {
                // We have some kind of percent. Show string with percentage.
                statusHelper.setVisible(true);
                // For example, 42 percent gives the scan_in_progress text followed by " [42%]".
                final StringBuilder stringBuilder = new StringBuilder(getString(R.string.scan_in_progress))
                        .append(" [").append(percent).append("%]");
                statusHelper.setStatusText(stringBuilder.toString());
            }
        }
    }

    private void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && getView() != null) {
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        }
    }

    /**
     * True only strictly between 0 and 100, so a scan that has not started or has finished counts
     * as not in progress.
     */
    private boolean isScanInProgress() {
        long percent = ZipsStatistics.getLStat("STAT_MALWARE_PERCENT");
        return (percent > 0 && percent < 100);
    }

    /**
     * The pending search is cancelled before the text is cleared, so a queued search can't run on
     * stale text and show the spinner again.
     */
    private void clearSearch() {
        searchInput.removeCallbacks(searchRunnable);
        statusView.hide();
        searchInput.setText("");
        adapter.filter("");
        hideKeyboard();
        searchInput.clearFocus();
        ViewFadeUtils.fadeIn(searchIcon, 150);
        ViewFadeUtils.fadeOut(clearButton, 150);
    }

    private void onClearClicked(View v) {
        // An empty field has nothing to clear. The clear is posted so it runs after the current
        // click is handled.
        if (searchInput.getText().length() <= 0) return;
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                clearSearch();
            }
        });
    }

    private void onAppClicked(AppRiskInfo appRisk) {
        // An entry with no install time is only opened once a scan has finished or has a result
        // date. Otherwise a toast says whether the scan is running or starting.
        if (appRisk.getInstallTime() <= 0
                && ZipsStatistics.getLStat("STAT_MALWARE_DATE") <= 0
                && ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") != 100) {
            EventPoster.post(ShowToastEvent.of(getString(isScanInProgress()
                            ? R.string.scan_in_progress
                            : R.string.starting_app_scan)));
        } else {
            EventPoster.postSticky(SetUIEvent.APP_PRIVACY_DETAIL
                    .putExtra("entry", appRisk)
                    .putExtra("title", " "));
        }
    }

    private void onMalwareStatsChanged() {
        updateSearchHint();
        adapter.notifyDataSetChanged();
    }

    private void onStatsUpdated() {
        updateStatus();
    }

    private void onAppRisksChanged() {
        adapter.notifyDataSetChanged();
        updateStatus();
    }

    private void onThreatsChanged() {
        adapter.notifyDataSetChanged();
        updateStatus();
    }

    private void onSearchCleared(View v) {
        adapter.filter(searchQuery);
        statusView.hide();
    }

    /**
     * Runs on event-bus background threads as well as on the main thread, so the list work is
     * guarded by appRisks. The adapter itself is only updated through notifyRunnable, which is
     * posted to the main thread.
     */
    private void refreshAppRisks() {
        synchronized (appRisks) {
            List<String> packages = ZipsApp.getInstance().getPackageMonitor().getInstalledPackages();
            // Suspected APKs in the download directory are listed alongside the installed apps.
            for (Threat threat : ThreatUtil.getActiveThreats(ThreatType.APK_SUSPECTED)) {
                if (ApkUtil.isInDownloadDirectory(threat.getMalwarePath())) {
                    if (!packages.contains(threat.getPackageName())) {
                        packages.add(threat.getPackageName());
                    }
                }
            }
            // The list is sorted so equals() compares package sets no matter what order the
            // monitor returns them in. The rebuild only runs when the set really changed.
            Collections.sort(packages);

            if (!installedPackages.equals(packages)) {
                // This is the same monitor already held above. Taking it again in the same thread
                // is re-entrant and has no further effect.
                synchronized (appRisks) {
                    appRisks.clear();
                    installedPackages.clear();
                    installedPackages.addAll(packages);
                    for (String packageName : installedPackages) {
                        // Cached risks are shown right away. Only packages that miss the cache
                        // start an async lookup, which calls back through onAppRisk().
                        ZipsApp.getInstance().getPackageMonitor().checkPackage(packageName);
                        AppRiskInfo cached = ZDetectionInternal.getAppRiskManager(getContext())
                                .getCachedAppRisk(packageName);
                        if (cached != null) {
                            appRisks.add(cached);
                            continue;
                        }
                        // Show a placeholder until the lookup reports back through onAppRisk().
                        appRisks.add(adapter.createPlaceholder(packageName));
                        ZDetection.getAppRisks(getContext()).requestAppRisk(packageName, this);
                    }
                    // Posting moves the adapter update onto the main thread. An unchanged set
                    // still posts, so the adapter picks up any entries replaced in the meantime.
                    searchInput.post(notifyRunnable);
                }
            } else {
                searchInput.post(notifyRunnable);
            }
        }
    }

    private void onResumeStatus() {
        updateStatus();
    }

    /**
     * Restore any data that was saved between pauses
     */
    private boolean restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return false;
        }

        // A missing or wrong-typed entry, or a failure in the layout manager, lands in the catch.
        // The method then returns false and the caller rebuilds the list from scratch.
        try {
            List<AppRiskInfo> appRiskList = (List<AppRiskInfo>)
                    savedInstanceState.getSerializable("APP_RISK_LIST");
            adapter.setAppRisks(appRiskList);

            final Parcelable layoutState = savedInstanceState.getParcelable("RECYCLER_STATE");
            recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

            return true;
        } catch (Exception ex) {
            // Nothing usable was saved; the list gets rebuilt instead.
        }

        return false;
    }

    /**
     * Save any transient data so we can show it later if the screen changes
     */
    private Bundle saveState(Bundle outState) {
        // Nothing is saved until a scan has finished or has a result date. That way a restore
        // never freezes a list that is only half scanned.
        if (ZipsStatistics.getLStat("STAT_MALWARE_DATE") <= 0
                && ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") != 100) {
            return outState;
        }

        try {
            if (adapter != null) {
                List<AppRiskInfo> privacyAppInfoList = adapter.getAllApps();
                // An empty list is not stored. restoreState then gets null for the list.
                if (privacyAppInfoList != null && privacyAppInfoList.size() > 0) {
                    outState.putSerializable("APP_RISK_LIST",
                            (Serializable) privacyAppInfoList);
                }
            }

            final Parcelable layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
            if (layoutState != null) outState.putParcelable("RECYCLER_STATE", layoutState);
        } catch (Throwable ex) {
            // Saving is best effort.
        }

        return outState;
    }

    private void updateSearchHint() {
        final EditText editText = searchInput;
        final Context context = getContext();
        // When app risk lookups are not enabled OR we're actively scanning, we do NOT want to provide the full-blown search capabilities.
        if (!ZDetectionInternal.getAppRiskManager(context).isEnabled() || isScanInProgress()) {
            editText.setHint(R.string.apprisk_search_hint_disabled);
        } else {
            editText.setHint(R.string.apprisk_search_hint_enabled);
        }
    }

    //region AppRiskListener

    @Override
    public void onError(Exception e) {
        // Tapping the error re-applies the current filter and hides the overlay.
        // Lookup errors arrive off the main thread; the overlay is updated on it.
        searchInput.post(() -> {
            statusView.showError(e.toString());
            statusView.setErrorClickListener(this::onSearchCleared);
        });
    }

    //endregion

    @Override
    public CharSequence getTitle(final Context context) {
        return context.getString(R.string.apps_safety);
    }

    //region AppRiskListener

    @Override
    public void onAppRisk(AppRiskInfo appRisk) {
        // An older entry for the same package is dropped, whether it was a placeholder or a cached
        // value, so each package appears at most once.
        synchronized (appRisks) {
            final Iterator<AppRiskInfo> it = appRisks.iterator();
            while (it.hasNext()) {
                if (TextUtils.equals(it.next().getPackageName(),
                        appRisk.getPackageName())) {
                    it.remove();
                }
            }

            appRisks.add(appRisk);
        }

        // Wait a few to collect results in a buffer, so we dont do it everytime.
        searchInput.postDelayed(notifyRunnable, 500);
    }

    //endregion

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.apprisk_fragment, container, false);

        // Fill in the status helper for our current state.
        statusHelper = new ThreatShieldView(rootView.findViewById(R.id.status_container));
        statusHelper.setIconVisible(true);

        // Shown in place of the list when a search returns nothing.
        noResultsView = rootView.findViewById(R.id.no_results_message);

        // Grab the views we care about
        searchInput = (EditText) rootView.findViewById(R.id.apprisk_search_input);
        // This must come after searchInput is assigned, because it sets the hint on that field.
        updateSearchHint();
        searchIcon = rootView.findViewById(R.id.apprisk_search_icon);
        clearButton = rootView.findViewById(R.id.apprisk_search_clear);
        clearButton.setOnClickListener(this::onClearClicked);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.privacy_app_list);
        statusView = new LoadingOverlay(getActivity(), (ViewGroup) rootView);

        // Configure the adapter and recycler view
        adapter = new AppRiskAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        if (recyclerView.getItemAnimator() != null) {
            // The call is left exactly as it is. Its argument 0 is passed straight through.
            recyclerView.getItemAnimator().setAddDuration(0);
        }

        adapter.setClickListener(this::onAppClicked);
        recyclerView.setAdapter(adapter);

        // We want to listen to scroll events to determine when to put the keyboard away.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean wasScrolling;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        wasScrolling = false;
                        break;
                    }

                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        // Only react to the start of a drag.
                        if (wasScrolling) return;

                        // The user started scrolling; put the keyboard away.
                        hideKeyboard();
                        searchInput.clearFocus();
                        wasScrolling = true;
                        break;
                    }
                }
            }
        });

        // Check for a saved bundle over a page rotation
        boolean restored = savedInstanceState != null
                && restoreState(savedInstanceState);

        // If we do not start off with an initialized instance, populate the list now.
        if (!restored) refreshAppRisks();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saved into a field when the view is destroyed.
        savedState = saveState(new Bundle());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(AppUninstalledEvent event) {
        // Only an uninstall of a package that is listed triggers a rebuild.
        if (installedPackages.contains(event.getPackageName())) {
            refreshAppRisks();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ThreatEvent event) {
        // Only refresh for threat events older than ten seconds.
        if ((System.currentTimeMillis() - event.getTimestamp()) > TimeUnit.SECONDS.toMillis(10)) {
            refreshAppRisks();
            searchInput.post(this::onAppRisksChanged);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(ThreatMitigatedEvent event) {
        if (event.getThreat().getThreatCategory() == ThreatCategory.APPLICATION) {
            refreshAppRisks();
            searchInput.post(this::onThreatsChanged);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.BACKGROUND)
    public void onEvent(final ZipsStatisticsEvent event) {
        // Avoid processing extraneous statistics messages
        if (TextUtils.equals(event.getCategory(), "STAT_APPRISK_SCAN_DATE")
                || TextUtils.equals(event.getCategory(), "STAT_MALWARE_START")
                || TextUtils.equals(event.getCategory(), "STAT_MALWARE_DATE")
                || TextUtils.equals(event.getCategory(), "STAT_MALWARE_PERCENT")) {
            // Anytime the first-time or complete scan progress is met, update the search adapter.
            final boolean malwareDateChanged = TextUtils.equals(event.getCategory(), "STAT_MALWARE_DATE")
                    || ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") == 100;
            if (malwareDateChanged) searchInput.post(this::onMalwareStatsChanged);

            searchInput.post(this::onStatsUpdated);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (searchInput != null) {
            // Pending searches and refreshes are dropped while paused, and events stop arriving,
            // so nothing touches the views in the background. onResume re-runs the search.
            searchInput.removeCallbacks(searchRunnable);
            searchInput.removeCallbacks(notifyRunnable);
        }

        EventPoster.unregister(this);
    }

    private final Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (appRisks) {
                // The adapter is handed the shared list while the lock is held. setAppRisks runs
                // under the same lock that the background writers use.
                adapter.setAppRisks(appRisks);
            }

            if (searchQuery.length() > 0) {
                adapter.filter(searchQuery);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    private String searchQuery = "";

    private final Runnable searchRunnable = new Runnable() {
        private void updateEmptyState() {
            if (adapter.getItemCount() == 0) {
                recyclerView.setVisibility(View.INVISIBLE);
                noResultsView.setVisibility(View.VISIBLE);
                // Bring the message above the other views.
                noResultsView.bringToFront();
                return;
            }

            recyclerView.setVisibility(View.VISIBLE);
            noResultsView.setVisibility(View.INVISIBLE);
        }

        private void scheduleEmptyStateUpdate() {
            searchInput.post(() -> updateEmptyState());
        }

        // Queries of three or more characters are searched. For the listed languages any non-null
        // query is searched. language must be set in onStart before this runs.
        boolean isSearchable(final String query) {
            return query != null && (query.length() > 2
                    || language.equals("zh")
                    || language.equals("vi")
                    || language.equals("ko")
                    || language.equals("ja"));
        }

        @Override
        public void run() {
            final String query = searchQuery;
            if (!isSearchable(query)) {
                // The query does not qualify for a search.
                statusView.hide();
                return;
            }

            // If we haven't progressed so far in the overall scan, do not attempt to search.
            if (isScanInProgress()) {
                scheduleEmptyStateUpdate();
                return;
            }

            statusView.showSpinner();
            statusView.setGlassPaneEnabled(false);

            final AppRiskListListener listener = new AppRiskListListener() {
                private void refreshAdapter() {
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e) {
                    statusView.hide();
                }

                @Override
                public void onAppRisksList(List<AppRiskInfo> appRisksList) {
                    statusView.hide();
                    // Installed apps are already listed, so they are left out of the search
                    // results to avoid duplicates.
                    adapter.clearSearchResults(false);

                    for (AppRiskInfo appRisk : appRisksList) {
                        // We don't want to show listings for already-installed apps.
                        if (installedPackages.contains(appRisk.getPackageName())) continue;
                        adapter.addSearchResult(appRisk);
                    }

                    scheduleEmptyStateUpdate();

                    searchInput.post(() -> refreshAdapter());

                    // Dismiss the keyboard shortly after the results arrive.
                    searchInput.postDelayed(hideKeyboardRunnable, 250);
                }
            };

            ZDetection.getAppRisks(getContext())
                    .requestAppRiskList(query, listener);
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        ZipsApp.getInstance().getPackageMonitor().refresh();
        onResumeStatus();

        // Re-run the search for any text already entered
        searchQuery = searchInput.getText().toString();
        if (searchQuery.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);
            searchInput.post(searchRunnable);
        } else {
            searchIcon.setVisibility(View.VISIBLE);
        }

        EventPoster.register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cached for the search length check.
        language = Locale.getDefault().getLanguage().toLowerCase();

        // A watcher is added on every onStart and removed in onStop. It cancels and reschedules
        // the searchRunnable.
        searchInput.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Every keystroke cancels the pending search, so only the last edit made within
                // 500 ms starts a search.
                searchInput.removeCallbacks(searchRunnable);
                searchInput.removeCallbacks(hideKeyboardRunnable);
                statusView.hide();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clean up the filter text as best we can. We need it for the adapter as well as the search.
                searchQuery = s.toString().trim();
                // Reset the state of our empty views.
                recyclerView.setVisibility(View.VISIBLE);
                noResultsView.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(searchQuery)) {
                    ViewFadeUtils.fadeIn(clearButton, 150);
                    ViewFadeUtils.fadeOut(searchIcon, 150);

                    adapter.filter(searchQuery);
                    // Search once typing has paused for a moment.
                    searchInput.postDelayed(searchRunnable, 500);
                } else {
                    ViewFadeUtils.fadeIn(searchIcon, 150);
                    ViewFadeUtils.fadeOut(clearButton, 150);

                    // Clearing the text drops the remote search results and the filter together.
                    adapter.clearSearchResults(false);
                    adapter.filter("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        searchInput.removeTextChangedListener(searchWatcher);
        hideKeyboard();
    }
}
