/*
 * Runs background work on one shared single-thread scheduled executor, so tasks run one at a time
 * and a long task delays every later one. In debug builds each task is wrapped to catch and log
 * any Throwable. Null tasks and scheduling failures never reach the caller.
 */
package com.prinevia.zips.ui.util;

import com.prinevia.zlog.ZLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadingHelper {
  /**
   * Shared by every caller in the process; no shutdown appears here.
   */
  final public static ScheduledExecutorService executor =
      Executors.newSingleThreadScheduledExecutor();

  static void logMessage(String message) {
    logWarning(message);
  }

  /**
   * In release builds the task is returned unwrapped. An exception it throws is then held in the
   * executor's Future, which is discarded, so it is not logged.
   */
  private static Runnable wrapWithLogging(Runnable task) {
    if (FeatureFlags.isDebugBuild())
    return new Runnable() {
      @Override
      public void run() {
        try {
          task.run();
        } catch (final Throwable e) {
          logMessage("Exception executing: " + task + " e=" + e.toString());
        }
      }
    };
    else {
      return task;
    }
  }

  /**
   * Equivalent to submitDelayed with a delay of zero, which runs the task as soon as the executor
   * thread is free.
   */
  public static void execute(Runnable task) {
    submitDelayed(task, 0);
  }

  /**
   * Any Throwable from submit or schedule, such as a rejected execution, is caught and ignored, so
   * the caller never sees a scheduling error.
   */
  public static void submitDelayed(Runnable task, long delayMillis) {
    if (FeatureFlags.isDebugBuild()) {
      String msg = "submit: " + task + " delay=" + delayMillis;
    }

    if (task == null) {
      // A null task is logged and dropped rather than handed to the executor.
      ThreadingHelper.logWarning("Null task was passed in...");
      return;
    }

    // Ensure any scheduling errors do not raise an exception in the calling thread.
    try {
      // Zero or negative delays are submitted directly.
      if (delayMillis <= 0) {
        executor.submit(wrapWithLogging(task));
      } else {
        // The delay counts from this call; the task then still waits behind any task already
        // running on the single thread.
        executor.schedule(wrapWithLogging(task), delayMillis, TimeUnit.MILLISECONDS);
      }
    } catch (final Throwable ignored) {
    }
  }

  private static void logWarning(String message) {
    ZLog.w("ThreadingHelper: " + message);
  }
}
