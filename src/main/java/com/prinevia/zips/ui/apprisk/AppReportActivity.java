/*
 * Shows the app risk report in one of two modes, chosen by the launching intent: with a "package"
 * extra it shows one AppRiskDetailFragment for that package, otherwise it lists every reported
 * package through AppRiskAdapter. Risks are first read from the ZDetectionInternal cache. Any that
 * are missing are requested from ZDetection with this activity as the AppRiskListener, and the
 * results arrive in onAppRisk. The appRisks list is shared between onStart and those callbacks and
 * is guarded by its own monitor. Tapping a row in list mode starts a new instance of this activity
 * in single mode.
 */
package com.prinevia.zips.ui.apprisk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsApp;

import java.util.ArrayList;
import java.util.List;

public class AppReportActivity extends AppCompatActivity implements AppRiskListener {

    /**
     * Risks gathered so far; the list is also the monitor that keeps onStart's rebuild and the
     * appends in onAppRisk from interleaving.
     */
    private final List<AppRiskInfo> appRisks = new ArrayList<>();
    /**
     * Empty means list mode; onCreate sets it from the "package" extra to select single-report
     * mode.
     */
    private String packageName = "";
    /**
     * Created on the first showSingleReport call and reused afterwards, so a later risk does not
     * replace the detail already shown.
     */
    private Fragment reportFragment = null;
    /**
     * Only created in list mode, so single-mode paths must not touch it.
     */
    private AppRiskAdapter adapter;

    /**
     * Reopens this activity with the tapped package as the "package" extra, which sends the new
     * instance down the single-report path.
     */
    private void openReport(AppRiskInfo appRisk) {
        Intent intent = new Intent(this, AppReportActivity.class);
        intent.putExtra("package", appRisk.getPackageName());
        startActivity(intent);
    }

    private void showFragment() {
        // The fragment takes over the whole content area; commitAllowingStateLoss lets the
        // transaction go through even if the activity state has already been saved.
        getSupportFragmentManager().beginTransaction().
                replace(android.R.id.content, reportFragment).
                commitAllowingStateLoss();
    }

    private void showSingleReport(AppRiskInfo appRisk) {
        if (reportFragment == null) {
            reportFragment = AppRiskDetailFragment.newInstance(appRisk);
        }
        // Posted to the UI thread because this is also reached from onAppRisk callbacks.
        runOnUiThread(this::showFragment);
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onAppRisk(AppRiskInfo appRisk) {
        synchronized (appRisks) {
            if (!TextUtils.isEmpty(packageName)) {
                showSingleReport(appRisk);
            } else {
                appRisks.add(appRisk);
                // The whole list is handed over each time; setAppRisks copies, re-sorts and
                // reclassifies it.
                adapter.setAppRisks(appRisks);
                // Callbacks arrive off the main thread; the list is redrawn on it.
                runOnUiThread(adapter::notifyDataSetChanged);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("package")) {
            packageName = getIntent().getStringExtra("package");
            // A cached risk lets the detail appear at once; when it is null, onStart finds
            // appRisks empty and requests it instead.
            AppRiskInfo appRisk = ZDetectionInternal.getAppRiskManager(this.getApplicationContext()).getAppRisk(packageName);
            if (appRisk != null) {
                appRisks.add(appRisk);
                showSingleReport(appRisk);
            }
        } else {
            setContentView(R.layout.apprisk_fragment);
            findViewById(R.id.apprisk_search_container).setVisibility(View.GONE);
            // Setup app list
            RecyclerView listView = findViewById(R.id.privacy_app_list);
            listView.setLayoutManager(new LinearLayoutManager(this));
            listView.setHasFixedSize(true);

            if (listView.getItemAnimator() != null) {
                // Newly added rows appear without an add animation.
                listView.getItemAnimator().setAddDuration(0);
            }


            adapter = new AppRiskAdapter(this);
            // Report mode makes the adapter use the REPORT divider, whose description is formatted
            // with this count.
            adapter.setReportMode(true, ZipsApp.getInstance().getAppRiskManager().getReportedAppCount());

            adapter.setClickListener(this::openReport);

            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(packageName)) {
            if (appRisks.size() == 0) {
                // The result comes back through onAppRisk, which shows the single report.
                ZDetection.getAppRisks(getApplicationContext()).requestAppRisk(packageName, this);
            } else {
                showSingleReport(appRisks.get(0));
            }
        } else {
            // Holds the lock that onAppRisk takes, so a risk arriving meanwhile waits for the list.
            synchronized (appRisks) {
                for (String packageName : ZipsApp.getInstance().getAppRiskManager().getReportedPackages()) {
                    ZipsApp.getInstance().getAppRiskManager().acknowledgePackage(packageName);
                    AppRiskInfo appRisk = ZDetectionInternal.getAppRiskManager(this).getAppRisk(packageName);

                    if (appRisk != null) {
                        // Skips risks already in the list, as judged by equals, so running onStart
                        // again after returning to the activity adds no duplicates.
                        if (!appRisks.contains(appRisk)) {
                            appRisks.add(appRisk);
                        }
                    } else {
                        // Not cached yet, so it is requested asynchronously; onAppRisk appends it
                        // and refreshes the adapter when it arrives.
                        ZDetection.getAppRisks(this).requestAppRisk(packageName, this);
                    }
                }

                adapter.setAppRisks(appRisks);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
