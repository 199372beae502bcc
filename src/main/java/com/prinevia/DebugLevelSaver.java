/*
 * Runnable that saves the logger's current log level, by its enum name, into the logger's
 * SharedPreferences under STAT_DEBUG_LOG_LEVEL.
 */
package com.prinevia;

import android.content.SharedPreferences;

import com.prinevia.zdetection.utils.DebugLogger;

public class DebugLevelSaver implements Runnable {
  public final DebugLogger logger;

  public DebugLevelSaver(DebugLogger instance) {
    logger = instance;
  }

  @Override
  public void run() {
    SharedPreferences prefs = logger.getPreferences();
    // Without preferences nothing is saved; apply writes in the background without blocking the
    // caller.
    if (prefs != null) {
      prefs.edit().putString("STAT_DEBUG_LOG_LEVEL", logger.logLevel.name()).apply();
    }
  }
}
