/*
 * A WorkManager job that makes sure the shared application context is set, writes one debug log
 * entry, and always reports success, so WorkManager keeps the schedule.
 */
package com.prinevia.zdetection.internal;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

/**
 * The periodic detection job (see ZDetectionInternal.startPeriodicWorker). Its run wakes the app
 * process, in which the detection engine does its own scheduled checks; the job itself only
 * records that it ran.
 */
public class DetectionWorker extends Worker {

    public DetectionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // When the process was started only for this job, nothing has set the context yet, so the
        // worker's own application context is used.
        if (ZDetectionInternal.getAppContext() == null) {
            ZDetectionInternal.setAppContext(getApplicationContext());
        }
        ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Periodic detection run");
        return Result.success();
    }
}
