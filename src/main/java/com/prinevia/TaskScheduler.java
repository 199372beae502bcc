/*
 * Runs every task on one shared background thread. Tasks run one at a time, in the order they fall
 * due, so a long task delays every task after it.
 */
package com.prinevia;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs tasks in order, each after its delay.
 */
public class TaskScheduler {
    public static final TaskScheduler instance = new TaskScheduler();

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public static TaskScheduler getInstance() {
        return instance;
    }

    public void schedule(Runnable task, long delayMs) {
        // The returned future is dropped, so a caller cannot cancel or wait for the task through
        // this method.
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
