/*
 * Backs the app risk RecyclerView with one flat sequence built from three lists, in order: threat
 * apps, installed apps and search results. setAppRisks copies the incoming risks into allApps and
 * sorts them by label. An ApprisksSummary then splits them into the threat and installed lists,
 * and the current text filter is reapplied. Filtering puts a synthetic divider row at the head of
 * a list when its first match qualifies. Dividers are cached AppRiskInfo objects whose package
 * name holds the DividerType name, which is how binding recognises them. Rebuilding and filtering
 * run under a private lock.
 */
package com.prinevia.zips.ui.apprisk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ui.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AppRiskAdapter extends RecyclerView.Adapter<AppRiskViewHolder> {

    /**
     * Replaced by each setAppRisks call; rebuildLists, filterList and fillAppDetails read it
     * directly, so setAppRisks must run before them.
     */
    private ApprisksSummary riskClassifier;
    interface OnAppClickListener {
        void onClick(AppRiskInfo appInfo);
    }

    private final Context context;
    private OnAppClickListener clickListener;

    /**
     * Kinds of section header; each maps to a title and a description string resource that
     * fillAppDetails shows.
     */
    private enum DividerType {
        THREAT,
        INSTALLED,
        SEARCH,
        REPORT;

        int getDescriptionRes() {
            if (this == THREAT) {
                return R.string.apprisk_divider_threats_description;
            } else if (this == INSTALLED) {
                return R.string.apprisk_divider_installed_description;
            } else if (this == REPORT) {
                return R.string.apprisk_divider_report_description;
            } else if (this == SEARCH) {
                return R.string.apprisk_divider_search_description;
            }
            return -1;
        }

        int getTitleRes() {
            if (this == THREAT) {
                return R.string.apprisk_divider_threats;
            } else if (this == INSTALLED) {
                return R.string.apprisk_divider_installed;
            } else if (this == SEARCH) {
                return R.string.apprisk_divider_search;
            } else if (this == REPORT) {
                return R.string.apprisk_divider_report;
            }
            return -1;
        }
    }

    private String filterText = "";
    /**
     * threatApps and installedApps are derived from allApps by rebuildLists and then narrowed by
     * the filter; reportApps holds search results and changes only through addSearchResult and
     * clearSearchResults.
     */
    private final List<AppRiskInfo> allApps, threatApps, installedApps, reportApps;
    /**
     * Guards rebuilding and filtering of the derived lists.
     */
    private final Object lock = new Object();
    /**
     * One divider per type, so each type keeps yielding the same object, which isDividerApp then
     * finds among the map's values.
     */
    private Map<DividerType, AppRiskInfo> dividerByApp = new HashMap<>();
    private boolean reportMode;
    private int reportCount;

    /**
     * Creates a classifier if none exists yet; fillAppDetails uses it for the installed check.
     */
    private ApprisksSummary getRiskClassifier() {
        if (riskClassifier == null) {
            riskClassifier = new ApprisksSummary();
        }
        return riskClassifier;
    }

    AppRiskAdapter(Context c) {
        allApps = new ArrayList<>();
        installedApps = new ArrayList<>();
        reportApps = new ArrayList<>();
        threatApps = new ArrayList<>();
        reportMode = false;
        context = c;
        // Item IDs come from getItemId, which uses each item's hashCode.
        setHasStableIds(true);
    }

    /**
     * Orders by label, ignoring case; lists of zero or one item are left untouched.
     */
    private void sortByLabel(List<AppRiskInfo> list) {
        if (list.size() > 1) {
            Collections.sort(list, new Comparator<AppRiskInfo>() {
                @Override
                public int compare(AppRiskInfo appRisk, AppRiskInfo appRisk2) {
                    return appRisk.getAppLabel().compareToIgnoreCase(appRisk2.getAppLabel());
                }
            });
        }
    }

    /**
     * Refills threatApps and installedApps from allApps, undoing any narrowing done by earlier
     * filtering.
     */
    private void rebuildLists() {
        synchronized (lock) {
            installedApps.clear();
            threatApps.clear();
            // Sort each app risk into the threat or installed list
            for (AppRiskInfo appRisk : allApps) {
                List<AppRiskInfo> appRiskList;
                // Threat checks come first, so an app that is both installed and sideloaded lands
                // in threatApps; an app matching none of the checks appears in neither list.
                if (riskClassifier.isMalicious(appRisk) || riskClassifier.isOutOfCompliance(appRisk) || riskClassifier.isSideloaded(appRisk)) {
                    appRiskList = threatApps;
                } else if (riskClassifier.isInstalled(appRisk)) {
                    appRiskList = installedApps;
                } else if (riskClassifier.hasDownloadedThreat(appRisk)) {
                    appRiskList = installedApps;
                } else {
                    continue;
                }

                appRiskList.add(appRisk);
            }
            sortByLabel(installedApps);
            sortByLabel(threatApps);
        }
    }

    /**
     * Builds a header row as an AppRiskInfo: the package name carries the type name for
     * DividerType.valueOf in fillAppDetails, and the other fields are empty, null or -1.
     */
    private AppRiskInfo createDivider(final DividerType type) {
        return new AppRiskInfo() {

            @Override
            public String getVersionName() {
                return null;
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
            public List<String> getPermissions(Context context) {
                return null;
            }

            @Override
            public int getTargetSdk() {
                return -1;
            }

            @Override
            public String getAppLabel() {
                return "";
            }

            @Override
            public String getPackageName() {
                return type.name();
            }

            @Override
            public AppRiskLevel getPrivacyRisk() {
                return null;
            }

            @Override
            public AppRiskLevel getSecurityRisk() {
                return null;
            }

            @Override
            public int getUid() {
                return -1;
            }

            @Override
            public List<String> getPrivacyPermissions(Context context) {
                return null;
            }

            @Override
            public String getInstallerPackage() {
                return null;
            }
        };
    }

    /**
     * Stands in for a package without risk data: the label is resolved through ApkUtil and both
     * risk levels are UNKNOWN.
     */
    AppRiskInfo createPlaceholder(final String packageName) {
        return new AppRiskInfo() {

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
            public List<String> getPermissions(Context context) {
                return null;
            }

            @Override
            public int getTargetSdk() {
                return -1;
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
            public AppRiskLevel getPrivacyRisk() {
                return AppRiskLevel.UNKNOWN;
            }

            @Override
            public AppRiskLevel getSecurityRisk() {
                return AppRiskLevel.UNKNOWN;
            }

            @Override
            public int getUid() {
                return -1;
            }

            @Override
            public List<String> getPrivacyPermissions(Context context) {
                return null;
            }

            @Override
            public String getInstallerPackage() {
                return "";
            }
        };
    }

    void filter(String query) {
        applyFilter(query, true);
    }

    /**
     * When the new query is shorter than the previous one, the lists are first rebuilt from
     * allApps, because the current lists were narrowed by the longer query; a query of equal or
     * greater length filters the current lists further. Example: going from "ma" to "mail" keeps
     * narrowing, while going from "mail" back to "ma" rebuilds first.
     */
    private void applyFilter(String query, boolean notify) {
        synchronized (lock) {
            if (query.toLowerCase().trim().length() < filterText.length()) {
                rebuildLists();
            }

            // Stored lowercased and trimmed; the length comparison above is made against this
            // normalized form.
            filterText = query.toLowerCase().trim();
            List<AppRiskInfo> temp = filterList(filterText, threatApps);
            // The list is replaced only when the filtered result differs from it.
            if (!temp.equals(threatApps)) {
                threatApps.clear();
                threatApps.addAll(temp);
            }

            temp = filterList(filterText, installedApps);
            if (!temp.equals(installedApps)) {
                installedApps.clear();
                installedApps.addAll(temp);
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns matching apps in their original order and inserts a divider at index 0 when the
     * first match is added. Example: in the threat list, a first match with threats gets THREAT in
     * front; in the installed list, an installed or downloaded-threat first match gets REPORT in
     * report mode and INSTALLED otherwise. An empty query matches every app.
     */
    private List<AppRiskInfo> filterList(String query, List<AppRiskInfo> apps) {
        List<AppRiskInfo> matches = new ArrayList<>();

        AppRiskInfo divider = null;
        for (AppRiskInfo app : apps) {
            if (query.length() == 0 || app.getAppLabel().toLowerCase().contains(query.toLowerCase())) {
                matches.add(app);
                if (riskClassifier.getThreats(app).size() > 0) {
                    // Only the first match decides the header: if it passes neither check, this
                    // list gets no divider, even when later matches would pass.
                    if (matches.size() == 1) {
                        matches.add(0, getDivider(DividerType.THREAT));
                    }
                } else if (riskClassifier.isInstalled(app) || riskClassifier.hasDownloadedThreat(app)) {
                    if (matches.size() == 1) {
                        divider = getDivider(reportMode ? DividerType.REPORT : DividerType.INSTALLED);
                        matches.add(0, divider);
                    }
                }
            }
        }

        return matches;
    }

    @Override
    public void onBindViewHolder(AppRiskViewHolder viewHolder, int index) {
        AppRiskInfo app = getItemAt(index);
        if (app == null) {
            return;
        }

        fillAppDetails(viewHolder, app);
    }

    /**
     * Maps an adapter position onto threatApps, then installedApps, then reportApps. Example with
     * 3 threat, 2 installed and 1 report item: position 4 gives installedApps[1], position 5 gives
     * reportApps[0], and position 6 returns null.
     */
    private AppRiskInfo getItemAt(int position) {
        List<AppRiskInfo> list;
        if (position < getThreatCount()) {
            list = threatApps;
        } else {
            position -= getThreatCount();
            if (position < getInstalledCount()) {
                list = installedApps;
            } else {
                position -= getInstalledCount();
                if (position < reportApps.size()) {
                    list = reportApps;
                } else {
                    return null;
                }
            }
        }

        return list.get(position);
    }

    private void fillAppDetails(AppRiskViewHolder holder, AppRiskInfo appInfo) {
        if (isDividerApp(appInfo)) {
            holder.appViewContainer.setVisibility(View.GONE);

            holder.dividerContainer.setVisibility(View.VISIBLE);
            holder.dividerContainer.setClickable(false);
            holder.dividerLabel.setText(appInfo.getAppLabel());

            // The title comes from the DividerType recovered from the package name and replaces
            // the empty label set just above.
            DividerType type = DividerType.valueOf(appInfo.getPackageName());
            holder.dividerLabel.setText(type.getTitleRes());
            if (type == DividerType.REPORT) {
                // The REPORT description is a format string filled with the count given to
                // setReportMode; the details view is hidden when the text resolves to empty.
                holder.dividerDetails.setText(ZipsApp.getInstance().getString(type.getDescriptionRes(), reportCount));
            } else {
                holder.dividerDetails.setText(type.getDescriptionRes());
            }
            holder.dividerDetails.setVisibility((holder.dividerDetails.getText().length() > 0) ? View.VISIBLE : View.GONE);
        } else {
            holder.dividerContainer.setVisibility(View.GONE);

            holder.itemView.setVisibility(View.GONE);
            holder.itemView.setVisibility(View.VISIBLE);
            holder.appViewContainer.setVisibility(View.VISIBLE);
            holder.dividerContainer.setVisibility(View.GONE);

            holder.itemView.setOnClickListener(v -> onItemClicked(appInfo, v));

            holder.appName.setText(riskClassifier.getAppDisplayName(appInfo));
            holder.appDescription.setText(riskClassifier.getRiskSummary(context, appInfo));
            holder.appDescription.setVisibility((holder.appDescription.getText().length() > 0) ? View.VISIBLE : View.GONE);

            holder.appBadge.setVisibility(View.GONE);

            // Installed apps get their launcher icon, plus a badge when installed after the last
            // seen time. An app without a version code shows the suspicious-app icon only if it is
            // malicious. Otherwise the version code value is passed to loadUrlImage. INVISIBLE
            // rather than GONE keeps the image's space in the layout.
            if (getRiskClassifier().isInstalled(appInfo)) {
                holder.appBadge.setVisibility(appInfo.getInstallTime() > ZipsApp.getInstance().getAppRiskManager().getLastSeenTime() ? View.VISIBLE : View.GONE);
                holder.appImage.setVisibility(ImageLoader.loadAppIcon(holder.appImage, appInfo.getPackageName()) ? View.VISIBLE : View.INVISIBLE);
            } else if (TextUtils.isEmpty(appInfo.getVersionCode())) {
                if (riskClassifier.isMalicious(appInfo)) {
                    holder.appImage.setImageResource(R.drawable.ic_apprisk_suspicious_app);
                    holder.appImage.setVisibility(View.VISIBLE);
                } else {
                    holder.appImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.appImage.setVisibility(ImageLoader.loadUrlImage(holder.appImage, appInfo.getVersionCode()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private AppRiskInfo getDivider(final DividerType which) {
        if (!dividerByApp.containsKey(which)) {
            dividerByApp.put(which, createDivider(which));
        }

        return dividerByApp.get(which);
    }

    private boolean isDividerApp(AppRiskInfo app) {
        return dividerByApp.containsValue(app);
    }


    private void onItemClicked(AppRiskInfo appInfo, View v) {
        OnAppClickListener listener = clickListener;
        if (listener != null) {
            listener.onClick(appInfo);
        }
    }

    @Override
    public AppRiskViewHolder onCreateViewHolder(ViewGroup parent, int viewInt) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.apprisk_list_item, parent, false);
        return new AppRiskViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(AppRiskViewHolder holder) {
    }

    void setReportMode(boolean mode, int appsInSafeBrowse) {
        reportCount = appsInSafeBrowse;
        reportMode = mode;
    }

    void setClickListener(OnAppClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The count includes divider rows, because dividers are stored inside the lists.
        return getThreatCount() + getInstalledCount() + reportApps.size();
    }

    @Override
    public long getItemId(int position) {
        AppRiskInfo info = getItemAt(position);
        // Falls back to the position when the index is out of range.
        return info != null ? info.hashCode() : position;
    }

    /**
     * The SEARCH divider is put ahead of the first result; nothing is notified here, so the caller
     * refreshes the view.
     */
    void addSearchResult(final AppRiskInfo app) {
        reportApps.add(app);
        if (reportApps.size() == 1) {
            reportApps.add(0, getDivider(DividerType.SEARCH));
        }
    }

    private int getThreatCount() {
        return threatApps.size();
    }

    private int getInstalledCount() {
        return installedApps.size();
    }

    /**
     * Replaces all data: a fresh classifier, a sorted copy in allApps, rebuilt lists, and the
     * current filter reapplied without notifying, so callers call notifyDataSetChanged afterwards,
     * as AppReportActivity does.
     */
    void setAppRisks(List<AppRiskInfo> appRisks) {
        riskClassifier = new ApprisksSummary();

        allApps.clear();
        allApps.addAll(appRisks);
        sortByLabel(allApps);
        rebuildLists();
        applyFilter(filterText, false);
    }

    /**
     * Drops every search result, including the SEARCH divider.
     */
    void clearSearchResults(boolean notify) {
        reportApps.clear();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the backing list itself, so changes made by the caller affect later rebuilds.
     */
    List<AppRiskInfo> getAllApps() {
        return allApps;
    }
}
