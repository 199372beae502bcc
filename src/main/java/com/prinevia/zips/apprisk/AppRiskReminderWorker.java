package com.prinevia.zips.apprisk;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prinevia.zips.ZipsApp;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AppRiskReminderWorker extends Worker {

    /**
     * Create an instance of WorkRequest with the specified tag.
     *
     * @param tag    Tag added to the work request
     * @param hour   Reminder notification will delivered in this hour (24 hours format)
     * @param minute Reminder notification will delivered in this minute of the hour
     */
    static OneTimeWorkRequest buildReminderRequest(String tag, int hour, int minute) {
        // Returns a one-shot request whose delay targets the next hour:minute, always in the
        // future.
        final Calendar now = Calendar.getInstance();
        final long nowTimeInMillis = now.getTimeInMillis();

        // The +1 means a target less than a minute away is pushed to tomorrow. For example, at
        // 10:29:40 a 10:30 target becomes 10:30 tomorrow, a delay of about 1440 minutes.
        if ((now.get(Calendar.HOUR_OF_DAY) > hour) ||
                ((now.get(Calendar.HOUR_OF_DAY) == hour) && ((now.get(Calendar.MINUTE) + 1) >= minute))) {
            // If past the provided initial notification time for today,
            // schedule for tomorrow.
            now.add(Calendar.DATE, 1);
        }

        // Set initial notification time
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        // Calculate initial delay
        long delayInMillis = (now.getTimeInMillis() - nowTimeInMillis);

        String message = "create(" + tag + ") for " + TimeUnit.MILLISECONDS.toMinutes(delayInMillis) + " minutes from now";

        return new OneTimeWorkRequest.Builder(AppRiskReminderWorker.class)
                .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
                .addTag(tag)
                .build();
    }


    public AppRiskReminderWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public ListenableWorker.Result doWork() {
        String message = "doWork: " + getTags();

        // The worker is one-shot. Calling scheduleReminder enqueues the next run, so the chain
        // continues only while an app risk manager exists.
        if (ZipsApp.getInstance().getAppRiskManager() != null) {
            ZipsApp.getInstance().getAppRiskManager().notifyIfDue();
            ZipsApp.getInstance().getAppRiskManager().scheduleReminder();
        }
        // The work always reports success, so WorkManager never retries it.
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        String message = "onStopped: " + getTags();
    }
}
