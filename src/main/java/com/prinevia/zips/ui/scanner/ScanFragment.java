/*
 * Drives the malware-scan screen: it starts and binds to MalwareScanService, receives scan-state
 * and threat-count callbacks through ScanListener, and turns them into status text, icons, counts
 * and accessibility announcements. While a scan runs, a 500 ms timer polls the service on the UI
 * thread to advance the shown progress, app name and icon. Subscriptions to threat, APK-deletion
 * and uninstall events keep the scanResults list and the results text in step after the scan. The
 * views exist only after onCreateView. The service is started in onCreate before onResume binds to
 * it, and the scan is stopped on back press or when the host finishes.
 */
package com.prinevia.zips.ui.scanner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.sefford.circularprogressdrawable.CircularProgressDrawable;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZThreatDisposition;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BackPressHandler;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ApkDeletedEvent;
import com.prinevia.zips.events.model.AppUninstalledEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.services.MalwareScanService;
import com.prinevia.zips.services.MaliciousApp;
import com.prinevia.zips.services.ScanListener;
import com.prinevia.zips.services.ScanState;
import com.prinevia.zips.ui.util.PackageFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScanFragment extends BaseFragment implements BackPressHandler, ScanListener {

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or stopScan;
     * updateProgress returns early while it is null.
     */
    private MalwareScanService service;
    private ImageView statusIcon;
    private TextView statusText;
    private ImageView progressIcon;
    private TextView progressText;
    private TextView progressDetail;
    private TextView appsScannedText;
    private TextView appsTotalText;
    private TextView resultsText;
    private TextView actionButton;

    private ScanResultDialog threatDialog;
    /**
     * Last state handled by onStateChanged; each new state is compared with it so announcements
     * and content descriptions are refreshed only when the state changes.
     */
    private ScanState scanState = ScanState.INITIAL;
    /**
     * Non-null while a progress timer is scheduled; startTimer checks it so repeated scanning
     * callbacks never schedule a second timer.
     */
    private Timer progressTimer;
    /**
     * Shown scan position. It trails the service's progress by at most one step per timer tick,
     * and it also indexes installedApps to pick the app that is shown.
     */
    private int scannedCount = 0;
    private int totalApps;

    private View statusContainer;
    /**
     * Detections shown in the results dialog and counted in resultsText; loadScanResults fills it
     * and the deletion and uninstall events trim it.
     */
    private final List<MaliciousApp> scanResults = new ArrayList<>();
    /**
     * Installed applications as read in onResume; updateProgress picks the displayed label and
     * icon from it by position.
     */
    private List<ApplicationInfo> installedApps;

    /**
     * Marked sticky, so the last posted ThreatEvent can be delivered on the main thread as soon as
     * registration happens. Results are cleared only when the event shows no active critical
     * threat and the service is absent or reports no malicious apps; the status background is
     * refreshed either way.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent event) {
        // if all malware removed, zero out
        if (!event.getThreat().getAppClassification().hasActiveCriticalThreat()) {
            if (service == null || service.getMaliciousApps().size() == 0) {
                onMaliciousCountChanged(0);
                scanResults.clear();
            }
        }

        updateStatusBackground();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ApkDeletedEvent event) {
        String packageName = event.getApkName();

        //remove file, update UI + statuses
        for (MaliciousApp app : scanResults) {
            if (TextUtils.equals(app.getFile().getPath(), packageName)) {
                scanResults.remove(app);
                break;
            }
        }
        // The count is sent again even when nothing matched, so the results text is always
        // rewritten from the current list size.
        onMaliciousCountChanged(scanResults.size());
        updateStatusBackground();
    }

    /**
     * Not sticky, unlike the other two subscriptions, so an uninstall posted while the fragment is
     * unregistered is not replayed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppUninstalledEvent event) {
        String packageName = event.getPackageName();

        //remove file, update UI + statuses
        for (MaliciousApp app : scanResults) {
            // Both the package name and an INSTALLED source, compared case-insensitively through
            // toUpperCase, must match, so a DOWNLOADED entry for the same package stays in the
            // list.
            if (TextUtils.equals(app.getPackageName(), packageName)
                    && app.getSource().toUpperCase().contains("INSTALLED")) {
                scanResults.remove(app);
                break;
            }
        }
        onMaliciousCountChanged(scanResults.size());
        updateStatusBackground();
    }

    /**
     * The dialog is created once and reused; each click splits the current scanResults again, so
     * the dialog reflects removals made since it was last shown.
     */
    private final View.OnClickListener showThreatsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (threatDialog == null) {
                threatDialog = new ScanResultDialog(getActivity());
            }

            threatDialog.splitDetections(scanResults);
            threatDialog.show();
        }
    };

    /**
     * Attached to the action button during scanning; it stops the service's scan and the polling
     * timer but leaves the service bound.
     */
    private final View.OnClickListener abortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            service.stopScan();
            stopTimer();
        }
    };

    /**
     * Bound in onResume and unbound in onPause. On connect the fragment registers itself as the
     * service's listener, which is how onStateChanged and onMaliciousCountChanged reach this
     * screen.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MalwareScanService.LocalBinder binder = (MalwareScanService.LocalBinder) service;
            ScanFragment.this.service = binder.getService();
            ScanFragment.this.service.setListener(ScanFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Polling stops first so no timer tick reads the service while it is being detached.
            stopTimer();
            if (ScanFragment.this.service != null) {
                ScanFragment.this.service.setListener(null);
            }
            ScanFragment.this.service = null;
        }
    };

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.app_scanner);
    }

    /**
     * Text of the last percentage announcement, kept so the same text is not spoken twice.
     */
    private String lastPercentText = "";

    /**
     * Announces only multiples of ten above zero, and only when the text differs from the last
     * one, because the timer calls this every 500 ms and the shown percent often stays the same
     * across ticks. For example, 30 gives one announcement of "30% " followed by the
     * scan_completed string, while 35 and 0 give none.
     */
    private void announcePercent(int percent) {
        if (ZipsApp.getInstance().isAccessibilityEnabled()
                && percent > 0 && percent % 10 == 0) {
            String percentCompleted = percent + "% " + getString(R.string.scan_completed);
            if (!TextUtils.equals(percentCompleted, lastPercentText)) {
                ZipsApp.getInstance().sendAccessibilityAnnouncement(percentCompleted);
            }
            lastPercentText = percentCompleted;
        }
    }

    private String lastResultsText = "";

    /**
     * Speaks the current results text when accessibility is enabled and the text differs from what
     * was last spoken, so repeated count callbacks with the same count stay silent.
     */
    private void announceResults() {
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            if (!TextUtils.equals(lastResultsText, resultsText.getText())) {
                ZipsApp.getInstance().sendAccessibilityAnnouncement(resultsText.getText().toString());
            }
            lastResultsText = resultsText.getText().toString();
        }
    }

    /**
     * States not listed, such as SCANNING_MALICIOUS_FOUND, produce no announcement. The complete
     * states speak the status container's content description and then the results text.
     */
    private void announceState(ScanState state) {
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            switch(state) {
                case SCANNING_NOTHING_FOUND:
                    ZipsApp.getInstance().sendAccessibilityAnnouncement(getString(R.string.scan_in_progress));
                    break;
                case SCANNING_TIMEOUT_NOTHING_FOUND:
                case SCANNING_TIMEOUT_MALICIOUS_FOUND:
                    ZipsApp.getInstance().sendAccessibilityAnnouncement(getString(R.string.scan_timed_out));
                    break;
                case COMPLETE_NOTHING_FOUND:
                case COMPLETE_MALICIOUS_FOUND:
                    ZipsApp.getInstance().sendAccessibilityAnnouncement(statusContainer.getContentDescription().toString());
                    announceResults();
                    break;
                case CONNECTION_ERROR:
                    ZipsApp.getInstance().sendAccessibilityAnnouncement(getString(R.string.connection_error));
                    break;
                case SERVER_ERROR:
                    ZipsApp.getInstance().sendAccessibilityAnnouncement(getString(R.string.server_error));
                    break;
            }
        }
    }

    /**
     * The Timer thread cannot touch views, so each tick hands updateProgress to the UI thread
     * through runOnUiThread. The first tick runs after 100 ms and the rest every 500 ms. A tick
     * that finds no activity skips the update but still checks whether to cancel.
     */
    private void startTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                                                  @Override
                                                  public void run() {

                                                      // execute progress checks every 500ms on ui-thread

                                                      Activity activity = getActivity();
                                                      if (activity != null) {
                                                          activity.runOnUiThread(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  updateProgress();
                                                              }
                                                          });
                                                      }

                                                      // cancel timer if service reports it is not scanning
                                                      if (service != null && !service.isScanning() && progressTimer != null) {
                                                          progressTimer.cancel();
                                                      }
                                                  }
                                              },
                    100,
                    500);
        }
    }

    /**
     * Cancels the timer and clears the field, which lets a later startTimer schedule a new one.
     */
    private void stopTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Stops polling, tells the service to stop scanning, stops the started service and drops the
     * reference, so later updateProgress ticks return early. The manual-scan statistic is reset
     * even when no service is bound.
     */
    private void stopScan() {
        stopTimer();

        if (service != null) {
            service.stopScan();
            getActivity().stopService(new Intent(getActivity(), MalwareScanService.class));
            service = null;
        }

        //explicitly stop
        ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);
    }

    /**
     * Back navigation always ends the scan and the service before returning false.
     */
    @Override
    public boolean onBackPressed() {
        stopScan();
        return false;
    }

    /**
     * Both complete states give 1, a zero service total gives 0, and any other case gives the
     * shown count divided by the service total; for example, 50 of 200 gives 0.25. The service
     * must be non-null, which updateProgress ensures before calling this.
     */
    private float getProgressFraction() {

        // roughly calculate the scan progress from the scanned and total counts
        float progress = 1f;

        if (service.getState() == ScanState.COMPLETE_MALICIOUS_FOUND
                || service.getState() == ScanState.COMPLETE_NOTHING_FOUND) {

            progress = 1f;

        } else {
            if (service.getTotal() == 0) {
                progress = 0f;
            } else {
                progress = (float) scannedCount / (float) service.getTotal();
            }
        }

        return progress;
    }

    /**
     * Merges three sources into scanResults: the service's malicious apps, the installed malware
     * packages from the sticky ThreatEvent mapped to their APK paths, and its downloaded malware
     * files. Event entries are skipped when their path is empty or already present, so a package
     * the service reported under the same APK path is not listed twice. The service's own apps are
     * appended without that check, so the list must be cleared first, as the complete states do.
     */
    private void loadScanResults() {

        ThreatEvent event =
                EventPoster.getSticky(ThreatEvent.class);

        if (service != null) {
            scanResults.addAll(service.getMaliciousApps());
        }

        List<String> scanResultFiles = new ArrayList<>();
        for (MaliciousApp i : scanResults) {
            scanResultFiles.add(i.getFile().getPath());
        }

        if (event != null) {
            for (String s : event.getThreat().getAppClassification().getInstalledMalware()) {
                // A package whose path comes back null or empty is skipped by the check below.
                String fileName = PackageFileUtils.getApkPath(s);
                if (!TextUtils.isEmpty(fileName) && !scanResultFiles.contains(fileName)) {
                    scanResults.add(new MaliciousApp(fileName, s, "INSTALLED"));
                    scanResultFiles.add(fileName);
                }
            }
            for (java.io.File f : event.getThreat().getAppClassification().getDownloadedMalware()) {
                String fileName = f.getPath();
                if (!TextUtils.isEmpty(fileName) && !scanResultFiles.contains(fileName)) {
                    scanResults.add(new MaliciousApp(fileName, f.getName(), "DOWNLOADED"));
                    scanResultFiles.add(fileName);
                }
            }
        }

        // Posts the merged size, which updates the results text and its content description.
        onMaliciousCountChanged(scanResults.size());
    }

    /**
     * Strips any "..." from the status text before joining it with the app name or the percentage,
     * so a screen reader speaks one phrase per container. A missing activity or container view is
     * skipped.
     */
    private void updateContentDescriptions() {
        String scanProgressDescription;

        Activity activity = getActivity();
        if (activity != null) {
            View scanInProgressContainer = activity.findViewById(R.id.currentAppScanContainer);
            if (scanInProgressContainer != null) {
                scanProgressDescription = statusText.getText().toString().replace("...", "") + " " + progressText.getText();
                scanInProgressContainer.setContentDescription(scanProgressDescription);
            }

            View progressContainer = activity.findViewById(R.id.progressContainer);
            if (progressContainer != null) {
                scanProgressDescription = statusText.getText().toString().replace("...", "") + " " + progressDetail.getText();
                progressContainer.setContentDescription(scanProgressDescription);
            }

            View resultsContainer = activity.findViewById(R.id.resultsContainer);
            if (resultsContainer != null) {
                resultsContainer.setContentDescription(resultsText.getText());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.zscanner, container, false);

        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable.Builder()
                .setOutlineColor(getResources().getColor(R.color.zips_white))
                .setRingColor(getResources().getColor(R.color.zips_white))
                .setRingWidth(4)
                .create();
        circularProgressDrawable.setIndeterminate(true);

        // The progress property is animated from 45 to 3 × 360 − 45 = 1035 over 3600 ms and then
        // back, repeating without end, with easing at both ends. The drawable is also set
        // indeterminate, and this spinner becomes the status icon.
        float currentRotation = 45;
        ObjectAnimator animator = ObjectAnimator.ofFloat(circularProgressDrawable, "progress", currentRotation, 3 * 360
                - currentRotation);
        animator.setDuration(3600);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();


        statusIcon = (ImageView) layout.findViewById(R.id.zscanner_status_icon);
        statusText = (TextView) layout.findViewById(R.id.zscanner_status_text);

        progressIcon = (ImageView) layout.findViewById(R.id.zscanner_progress_icon);
        progressText = (TextView) layout.findViewById(R.id.zscanner_progress_text);

        progressDetail = (TextView) layout.findViewById(R.id.zscanner_progress_detail);

        appsScannedText = (TextView) layout.findViewById(R.id.zscanner_appscount_progress);
        appsTotalText = (TextView) layout.findViewById(R.id.zscanner_appscount_total);
        resultsText = (TextView) layout.findViewById(R.id.zscanner_results);
        actionButton = (TextView) layout.findViewById(R.id.zscanner_button);

        statusIcon.setImageDrawable(circularProgressDrawable);

        return layout;
    }

    /**
     * Runs on the UI thread from the timer and from onStateChanged. It returns early when there is
     * no context, package manager, bound service or known total. Any exception, such as an index
     * error from an empty installedApps list, is swallowed, so a bad tick only skips that refresh.
     */
    private void updateProgress() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }

        if (service == null) {
            return;
        }

        ApplicationInfo appInfo;
        try {

            if (service.getTotal() == 0) {
                return;
            }

            totalApps = service.getTotal();

            int tempScannedCount = service.getScanProgress();

            // The first nonzero service progress is taken at once. After that the shown count
            // rises by one per call and never falls, so a service jump from 5 to 8 is shown as 6,
            // 7 and 8 over three ticks.
            if (scannedCount == 0 && tempScannedCount > 0) {
                scannedCount = tempScannedCount;
            }

            if (scannedCount < tempScannedCount) {
                ++scannedCount;
            }

            /*
             * Corner case where the package manager reports fewer apps than the scanner.
             * Let's not break.
             */
            if (scannedCount >= installedApps.size()) {
                appInfo = installedApps.get(installedApps.size() - 1);
            } else {
                appInfo = installedApps.get(scannedCount);
            }

            float progressPercent = getProgressFraction();

            // With 200 apps and a fraction of 0.25 this shows 50 of 200 and 25%. In a complete
            // state the fraction is 1, so the full total is shown whatever scannedCount is.
            int scannedAppCount = (int) (totalApps * progressPercent);

            String appName = appInfo.loadLabel(packageManager).toString();

            Drawable appIcon = appInfo.loadIcon(packageManager);

            appsScannedText.setText(Integer.toString(scannedAppCount));
            appsTotalText.setText(Integer.toString(totalApps));

            int progress1 = (int) (progressPercent * 100.0);
            progressDetail.setText(progress1 + "%");

            progressText.setText(appName);

            progressIcon.setImageDrawable(appIcon);

            announcePercent(progress1);
            updateContentDescriptions();

        } catch (Exception e) {
            // ignore progress update failures
        }
    }

    /**
     * A service callback that may arrive off the main thread, so the work is posted to statusIcon;
     * it needs onCreateView to have run. Scanning states start polling, while the timeout,
     * complete and error states stop it and reset the manual-scan statistic. scanState is set
     * after the try, so the new state is recorded even when an exception is caught.
     */
    @Override
    public void onStateChanged(final ScanState state, ScanType type) {
        statusIcon.post(new Runnable() {
            @Override
            public void run() {

                try {
                    updateProgress();

                    switch (state) {
                        case SCANNING_NOTHING_FOUND:
                            startTimer();
                            statusText.setText(R.string.scanning);
                            actionButton.setText(R.string.abort_scan);
                            actionButton.setOnClickListener(abortListener);
                            actionButton.setVisibility(View.GONE);

                            statusIcon.setVisibility(View.VISIBLE);
                            break;

                        case SCANNING_MALICIOUS_FOUND:
                            startTimer();
                            statusText.setText(R.string.scanning);
                            actionButton.setText(R.string.abort_scan);
                            actionButton.setOnClickListener(abortListener);
                            actionButton.setVisibility(View.GONE);

                            statusIcon.setVisibility(View.VISIBLE);
                            resultsText.setTextColor(getResources().getColor(R.color.critical_color));
                            break;

                        case SCANNING_TIMEOUT_NOTHING_FOUND:
                            stopTimer();
                            ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);

                            statusText.setText(R.string.scan_timed_out);
                            progressText.setText(R.string.scan_timed_out);
                            actionButton.setText(R.string.show_threats);
                            actionButton.setOnClickListener(showThreatsListener);

                            // A timeout with nothing found shows the success shield, and the
                            // status spinner stays visible.
                            progressIcon.setImageResource(R.drawable.ic_shield_success);

                            statusIcon.setVisibility(View.VISIBLE);
                            break;

                        case SCANNING_TIMEOUT_MALICIOUS_FOUND:
                            stopTimer();
                            ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);

                            statusText.setText(R.string.scan_timed_out);
                            progressText.setText(R.string.scan_timed_out);
                            actionButton.setText(R.string.show_threats);
                            actionButton.setOnClickListener(showThreatsListener);

                            progressIcon.setImageResource(R.drawable.ic_shield_critical);

                            statusIcon.setVisibility(View.VISIBLE);
                            break;

                        case COMPLETE_NOTHING_FOUND:
                        case COMPLETE_MALICIOUS_FOUND:
                            ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);

                            stopTimer();
                            // The list is cleared before loadScanResults so the service's apps are
                            // not appended twice when a complete state arrives more than once.
                            scanResults.clear();

                            statusText.setText(R.string.scan_completed);
                            progressText.setText(R.string.view_results_below);
                            actionButton.setText(R.string.show_threats);
                            actionButton.setOnClickListener(showThreatsListener);

                            // loadScanResults also posts onMaliciousCountChanged, which runs after
                            // this block and rewrites resultsText for the final count.
                            loadScanResults();

                            if (scanResults.size() > 0) {
                                actionButton.setVisibility(View.VISIBLE);
                                progressIcon.setImageResource(R.drawable.ic_shield_critical);
                                statusIcon.setVisibility(View.GONE);
                                resultsText.setTextColor(getResources().getColor(R.color.critical_color));
                            } else {
                                actionButton.setVisibility(View.GONE);
                                progressIcon.setImageResource(R.drawable.ic_shield_success);
                                statusIcon.setVisibility(View.GONE);
                                resultsText.setText(R.string.no_malicious_apps_found);
                            }
                            break;

                        case SERVER_ERROR:
                            ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);

                            stopTimer();
                            statusText.setText(R.string.server_error);
                            progressText.setText(R.string.server_error);
                            actionButton.setVisibility(View.GONE);
                            progressIcon.setImageResource(R.drawable.ic_shield_critical);
                            statusIcon.setVisibility(View.GONE);
                            break;

                        case CONNECTION_ERROR:
                            ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);

                            stopTimer();
                            statusText.setText(R.string.connection_error);
                            progressText.setText(R.string.connection_error);
                            actionButton.setVisibility(View.GONE);
                            progressIcon.setImageResource(R.drawable.ic_shield_critical);
                            statusIcon.setVisibility(View.GONE);
                            break;
                    }

                    // Announcements run once per distinct state, since the service can report the
                    // same state repeatedly.
                    if (state != scanState) {
                        announceState(state);
                        updateContentDescriptions();
                    }
                } catch (Exception e) {
                    ZipsStatistics.setStat("STAT_MANUAL_MALWARE_DATE", 0L);
                }

                scanState = state;
            }
        });
    }

    /**
     * Posted to resultsText so it runs on the UI thread. A count of one uses its own string,
     * larger counts are formatted into threats_detected, and zero restores the primary colour and
     * the no-threats text and hides the action button. Any failure in this update is ignored.
     */
    @Override
    public void onMaliciousCountChanged(final int count) {
        resultsText.post(new Runnable() {
            @Override
            public void run() {

                try {
                    if (count > 0) {
                        resultsText.setTextColor(getResources().getColor(R.color.critical_color));
                        if (count == 1) {
                            resultsText.setText(R.string.one_threat_detected);
                        } else {
                            resultsText.setText(service.getString(R.string.threats_detected, count));
                        }
                        announceResults();
                    } else {
                        resultsText.setTextColor(getResources().getColor(R.color.app_primary_color));
                        resultsText.setText(R.string.no_malicious_apps_found);
                        actionButton.setVisibility(View.GONE);
                    }

                    updateContentDescriptions();
                } catch (Exception e) {
                    // ignore UI update failures
                }
            }
        });
    }

    /**
     * Starting the service here keeps it running on its own, so it stays alive after onPause
     * unbinds and can be bound again in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // start the malware scan service
        getActivity().startService(new Intent(getActivity(), MalwareScanService.class));
    }

    /**
     * The scan is stopped only when the host is finishing, so a fragment destroyed for a
     * configuration change leaves the service and the scan running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (FragmentUtils.getHost().isFinishing()) {
            stopScan();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume, so the label lookup in updateProgress follows installs and
        // removals made while the screen was away.
        installedApps = getContext().getPackageManager()
                .getInstalledApplications(0);

        // bind to the malware scan service; report a server error if binding fails
        if (!getActivity().bindService(new Intent(getActivity(), MalwareScanService.class), serviceConnection, 0)) {
            onStateChanged(ScanState.SERVER_ERROR, ScanType.LOCAL_AND_SERVER);
        }

        updateContentDescriptions(); //need for accessibility updates
    }

    @Override
    public void onPause() {
        super.onPause();

        // unbind service
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception e) {
            // not bound
        }
    }

    /**
     * Always checks the APK_SUSPECTED threat type rather than the scan results. An inactive threat
     * gives the safe background. An active one picks the safe, critical or risk background by
     * severity, and any other severity leaves the background unchanged. Disposition and severity
     * are read on the calling thread, and only the background change is posted to statusContainer.
     */
    private void updateStatusBackground() {
        ZThreatDisposition disposition = new ZThreatDisposition(getContext());

        final ThreatType threatType = ThreatType.APK_SUSPECTED;
        final ThreatSeverity threatSeverity = ZDetectionInternal.getThreatSeverity(threatType);
        final boolean isActive = disposition.isThreatActive(threatType);

        statusContainer.post(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    if (threatSeverity == ThreatSeverity.LOW || threatSeverity == ThreatSeverity.HIDDEN) {
                        statusContainer.setBackgroundResource(R.drawable.status_safe_background);
                    } else if (threatSeverity == ThreatSeverity.CRITICAL) {
                        statusContainer.setBackgroundResource(R.drawable.status_critical_background);
                    } else if (threatSeverity == ThreatSeverity.IMPORTANT) {
                        statusContainer.setBackgroundResource(R.drawable.status_risk_background);
                    }
                } else {
                    statusContainer.setBackgroundResource(R.drawable.status_safe_background);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            // statusContainer is looked up before registering, because sticky subscriptions may be
            // called as soon as registration happens and they post to that view.
            statusContainer = getActivity().findViewById(R.id.currentAppScanContainer);
        }
        EventPoster.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // While unregistered, the non-sticky uninstall events are missed; sticky threat and
        // deletion events can be delivered again at the next onStart.
        EventPoster.unregister(this);
    }

}
