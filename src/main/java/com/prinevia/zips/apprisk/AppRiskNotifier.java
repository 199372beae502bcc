package com.prinevia.zips.apprisk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskCallback;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskListener;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.prefs.ZipsValues;
import com.prinevia.zips.ui.apprisk.AppReportActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AppRiskNotifier implements AppRiskCallback {
    /**
     * Fixed IDs mean a new reminder replaces the previous one rather than stacking. Report
     * notifications are cancelled per tag under a separate ID.
     */
    private static final int REMINDER_NOTIFICATION_ID = 7690;
    private static final int REPORT_NOTIFICATION_ID = 7691;

    private Context context;
    private NotificationChannel reportChannel;
    private NotificationChannel reminderChannel;
    /**
     * Minimum gap between reminders: 7 days = 604,800,000 ms.
     */
    private final long reminderInterval = TimeUnit.DAYS.toMillis(7L);
    /**
     * App risk lookups started through lookup() and not yet cancelled.
     */
    private final List<Future<?>> lookups = new ArrayList<>();

    public AppRiskNotifier(Context context) {
        reportChannel = null;
        reminderChannel = null;

        this.context = context;

        // Watch for app risk reports
        ZDetection.getAppRisks(context).registerAppRiskCallback(this);
    }


    private void cancelReminderWork() {
        try {
            // Cancel the current work
            WorkManager.getInstance(context).cancelAllWorkByTag("app_risk_reminder");
        }
        catch (Throwable e) {
        }
    }


    /**
     * When we no longer need a notification, clear out all the dynamic
     * shortcuts that are currently used by this application.
     */
    private void clearShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                shortcutManager.removeAllDynamicShortcuts();
            }
        }
    }


    private Notification buildReminderNotification(Context context) {
        final NotificationCompat.Builder builder = createNotificationBuilder(context);
        final int smallIcon = R.drawable.ic_running_notification;

        builder.setSmallIcon(smallIcon);

        final Intent intent = new Intent(context, AppReportActivity.class);         // Display last full report
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final String title = context.getString(R.string.apprisk_report_notification_title);
        final String body =
                context.getString(R.string.apprisk_report_notification_body, getDaysSinceReminder(),
                        getRiskyPackages().size());

        builder.setContentText(body);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_REMINDER);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setOnlyAlertOnce(true);

        return builder.build();
    }


    private NotificationCompat.Builder createNotificationBuilder(Context context) {
        final NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created once per instance. The channel name string is also used as
            // the channel id.
            if (reminderChannel == null) {
                final String channelName = context.getString(R.string.apprisk_divider_report);
                final String description = context.getString(R.string.show_threats);
                final NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );

                reminderChannel = new NotificationChannel(channelName, description, NotificationManager.IMPORTANCE_HIGH);
                // This lowers the importance given in the constructor before the channel is
                // registered, so IMPORTANCE_DEFAULT is what applies.
                reminderChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(reminderChannel);
            }

            builder = new NotificationCompat.Builder(context, reminderChannel.getId());
        }
        else {
            builder = new NotificationCompat.Builder(context);
        }

        return builder;
    }


    /**
     * Is there a more recent risk report available?
     */
    private boolean hasNewReport() {
        // Both sides count from the stored shown date. When none is stored, "now" is used, which
        // makes this false unless a scan is newer than now.
        boolean newReport = (getLastScanTime() > getLastShownTime());
        String message = "hasNewReport: " + newReport;
        return newReport;
    }


    /**
     * Should user be reminded?
     */
    private boolean isReminderDue() {
        // With no stored shown date the default is now, so the difference is 0 and no reminder is
        // due until markReminderShown has recorded a time.
        boolean overThreshold = (System.currentTimeMillis() - getLastShownTime()) >= reminderInterval;
        String message = "isOverThreshold(): " + overThreshold;
        return overThreshold;
    }


    private boolean isReminderScheduled() {
        final Future<List<WorkInfo>> future = WorkManager.getInstance(context).getWorkInfosByTag("app_risk_reminder");

        try {
            // future.get() blocks until WorkManager answers, so this must not run on the main
            // thread. Any failure counts as not scheduled.
            if (future.get().size() > 0) {
                for (WorkInfo workInfo : future.get()) {
                    String message = "\tSTATE=" + workInfo.getState();

                    // Only ENQUEUED counts. Running, blocked or finished work does not stop a new
                    // request from being scheduled.
                    if (workInfo.getState() == WorkInfo.State.ENQUEUED) {
                        return true;
                    }
                }
            }
        }
        catch (Exception e) {
            String message = "\tException: " + e;
        }
        return false;
    }


    private void noOp() {
    }


    /**
     * A reminder is shown only for a newer report once the reminder interval has passed.
     */
    private boolean shouldNotify() {
        // Both conditions are required: a scan newer than the last shown time, and at least 7 days
        // since the last reminder was shown.
        return hasNewReport() && isReminderDue();
    }


    private void postReminderNotification() {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.notify(REMINDER_NOTIFICATION_ID, buildReminderNotification(context));
        }
    }

    @Override
    public void onAppRisk(AppRiskInfo info) {
        String message = "onReportAvailable: " + info;
    }


    void notifyIfDue() {
        if (isReminderEnabled() && shouldNotify()) {
            postReminderNotification();
        }
    }


    public void cancelReportNotification(String tag) {
        // Find the notification tray manager and cancel current notification
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(tag, REPORT_NOTIFICATION_ID);
        }
    }


    /**
     * Opening the report acknowledges a package: its report notification goes away.
     */
    public void acknowledgePackage(String packageName) {
        cancelReportNotification(packageName);
    }


    /**
     * Starts a lookup of the app risk of a package that has none cached; the result arrives
     * through onAppRisk.
     */
    public void lookup(String packageName) {
        if (ZDetectionInternal.getAppRiskManager(context).getCachedAppRisk(packageName) == null) {
            final Future<?> future = ZDetection.getAppRisks(context).requestAppRisk(packageName, new AppRiskListener() {
                @Override
                public void onError(Exception ex) {
                }

                @Override
                public void onAppRisk(AppRiskInfo appRisk) {
                    AppRiskNotifier.this.onAppRisk(appRisk);
                }
            });
            synchronized (lookups) {
                lookups.add(future);
            }
        }
    }


    /**
     * Cancels the lookups started through lookup() that are still running.
     */
    public void cancelLookup() {
        synchronized (lookups) {
            for (Future<?> future : lookups) {
                if (future != null) {
                    future.cancel(true);
                }
            }
            lookups.clear();
        }
    }


    public void cancelReminderNotification() {
        // Find the notification tray manager and cancel current notification
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(REMINDER_NOTIFICATION_ID);
        }
    }


    /**
     * Get a list of packages installed on the device
     */
    public List<String> getInstalledPackages() {
        return ApkUtil.getInstalledPackages(context, false);
    }


    /**
     * Packages installed since the reminder was last shown whose app risk
     * record is also newer than that time.
     */
    public List<String> getRiskyPackages() {
        List<String> packages = new ArrayList<>();

        for (String packageId : getInstalledPackages()) {
            final long installTime = ApkUtil.getInstallTime(context, packageId);

            // Apps installed since the reminder was last shown
            if (installTime > getLastShownTime()) {
                final AppRiskInfo info = ZDetectionInternal.getAppRiskManager(context).getAppRiskInfo(packageId);

                // A package must pass both time checks. The second check reads the risk record's
                // own install time, and packages with no record are skipped.
                if ((info != null) && (info.getInstallTime() > getLastShownTime())) {
                    packages.add(packageId);
                }
            }
        }

        return packages;
    }


    /**
     * The packages of the current report: those of getRiskyPackages.
     */
    public List<String> getReportedPackages() {
        return getRiskyPackages();
    }


    public int getReportedAppCount() {
        return getRiskyPackages().size();
    }


    /**
     * Number of days since the reminder was last shown, at least one.
     */
    public int getDaysSinceReminder() {
        // Rounds down to whole days, with a floor of 1. For example, 36 hours gives 1 and 50 hours
        // gives 2.
        final long delta = System.currentTimeMillis() - getLastShownTime();

        if (delta < TimeUnit.DAYS.toMillis(1)) {
            return 1;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(delta);
    }


    /**
     * The date of the last app risk scan.
     */
    public long getLastScanTime() {
        return ZipsStatistics.getLStat("STAT_APPRISK_SCAN_DATE");
    }


    /**
     * The date stored when the reminder is shown.
     */
    public long getLastShownTime() {
        return ZipsValues.getLong("APP_RISK_SHOWN_DATE", System.currentTimeMillis());
    }


    /**
     * Apps installed after this time count as new since the user last looked (the same test as
     * getRiskyPackages).
     */
    public long getLastSeenTime() {
        return getLastShownTime();
    }


    /**
     * Notifies and schedules the reminder when app risk is enabled, otherwise
     * cancels the scheduled work, shortcuts and notification.
     */
    public void refreshReminder() {

        if (isReminderEnabled()) {
            noOp();

            notifyIfDue();

            // This check prevents piling up duplicate requests, since each run of the worker
            // enqueues the next one itself.
            if (!isReminderScheduled()) {
                scheduleReminder();
            }
        }
        else {
            // Disabling removes every dynamic shortcut of the app, not only the ones tied to
            // reminders.
            cancelReminderWork();
            clearShortcuts();
            cancelReminderNotification();
        }
    }


    public boolean isReminderEnabled() {
        return ZipsStatistics.getBooleanStat("STAT_APPRISK_ENABLED", false);
    }


    /**
     * Schedule the next reminder for 10:30.
     */
    void scheduleReminder() {
        try {
            WorkManager.getInstance(context).enqueue(
                    AppRiskReminderWorker.buildReminderRequest("app_risk_reminder", 10, 30)
            );
        }
        catch (Throwable e) {
        }
    }


    /**
     * Set the current time to indicate we just showed the reminder notification
     * or the report notification.
     */
    public void markReminderShown() {
        ZipsValues.putLong("APP_RISK_SHOWN_DATE", System.currentTimeMillis());
    }
}
