package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.prinevia.config.Version;
import com.prinevia.XorBase64Codec;
import com.prinevia.DebugLevelSaver;
import com.prinevia.TaskScheduler;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps several in-memory logs, each newest-first, and mirrors most of them to the "zdebug_log_2"
 * preferences file. Every list access in this class holds lock.
 */
public class DebugLogger {
    /**
     * Hard cap for the scan log, and the upper bound that setLogLimit accepts.
     */
    private static final int MAX_DEBUG_LOG_SIZE = 1000;
    /**
     * Limit used when none is stored or when a stored or supplied value is out of range.
     */
    private static final int DEBUG_LOG_LIMIT_DEFAULT = 100;

    public Context context;
    public List<ZLogEntry> logs = new ArrayList<>();
    public final Object lock = new Object();
    public ZLogLevel logLevel = ZLogLevel.DEBUG;
    public int logLimit = DEBUG_LOG_LIMIT_DEFAULT;
    public List<ZLogEntry> scanLogs = new ArrayList<>();
    public List<ZLogEntry> activeRuleLogs = new ArrayList<>();
    public List<ZLogEntry> ruleResultLogs = new ArrayList<>();
    public List<ZLogEntry> ruleDownloadLogs = new ArrayList<>();
    public List<ZLogEntry> phishingLogs = new ArrayList<>();

    /**
     * Build the debug logger.
     *
     * @param appContext the application context
     */
    public DebugLogger(Context appContext) {
        context = appContext;
        SharedPreferences sharedPreferences = getPreferences();

        if (sharedPreferences != null) {
            //generic log entries
            try {
                // A missing key or malformed JSON throws here. The catch leaves this list empty,
                // and loading continues with the next log.
                JSONArray logstring = new JSONArray(
                        sharedPreferences.getString("STAT_DEBUG_LOG", ""));
                if (logstring.length() > 0) {
                    logs.addAll(parseLogEntries(logstring));
                }
            } catch (Exception ignored) {
            }
            //restore the log limit
            setLogLimit(sharedPreferences.getInt("STAT_DEBUG_LOG_LIMIT", logLimit));
            //scan log entries
            try {
                JSONArray logstring = new JSONArray(
                        sharedPreferences.getString("STAT_SCAN_LOG", ""));
                if (logstring.length() > 0) {
                    scanLogs.addAll(parseLogEntries(logstring));
                }
            } catch (Exception ignored) {
            }
            //active rules logs
            try {
                JSONArray logstring = new JSONArray(
                        sharedPreferences.getString("STAT_ACTIVE_RULES_LOG", ""));
                if (logstring.length() > 0) {
                    activeRuleLogs.addAll(parseLogEntries(logstring));
                }
            } catch (Exception ignored) {
            }
            //download rules log
            try {
                JSONArray logstring = new JSONArray(
                        sharedPreferences
                                .getString("STAT_DOWNLOAD_RULE_LOG", ""));
                if (logstring.length() > 0) {
                    ruleDownloadLogs.addAll(parseLogEntries(logstring));
                }
            } catch (Exception ignored) {
            }
            //restore the log level
            try {
                // A missing stored level falls back to WARNING. An unrecognised name throws and
                // leaves the DEBUG initializer in place.
                logLevel = ZLogLevel.valueOf(sharedPreferences
                        .getString("STAT_DEBUG_LOG_LEVEL", ZLogLevel.WARNING.name()));
            } catch (Exception ignored) {
            }
        }
    }

    public final SharedPreferences getPreferences() {
        // Without a context there is no storage. Every caller treats null as "skip persistence".
        if (context != null) {
            return context.getSharedPreferences("zdebug_log_2",
                    Context.MODE_PRIVATE);
        } else {
            return null;
        }
    }

    /**
     * Parses stored log entries from a JSON array.
     *
     * @param logs the stored logs.
     * @return the parsed log entries
     */
    public final List<ZLogEntry> parseLogEntries(JSONArray logs) {
        List<ZLogEntry> localLogs = new ArrayList<>();
        // Each element is parsed in its own try, so one bad entry is dropped without losing the
        // rest. A missing epoch or logBody drops that entry.
        for (int i = 0; i < logs.length(); i++) {
            try {
                JSONObject jsonObject = logs.getJSONObject(i);

                if (null != jsonObject) {
                    Date date = new Date(jsonObject.getLong("epoch"));
                    ZLogLevel logLevel;

                    try {
                        logLevel = ZLogLevel
                                .valueOf(jsonObject.getString("logLevel"));
                    } catch (Exception e) {
                        // An unknown or missing level name keeps the entry at DEBUG instead of
                        // dropping it.
                        logLevel = ZLogLevel.DEBUG;
                    }

                    localLogs.add(
                            ZLogEntry.create(context, logLevel, date, jsonObject.getString("logBody")));
                }
            } catch (Exception ignored) {
            }
        }
        return localLogs;
    }

    /**
     * Push logs into shared preference storage on a background thread. This is synchronized so
     * we don't lose entries; one thread at a time goes through the storage logic.
     *
     * @param logs the list of logs to save
     */
    public final void saveLogs(final List<ZLogEntry> logs) {
        // Only the write is deferred. The list is read when the task runs, so entries added
        // between the call and the run are included.
        TaskScheduler.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = getPreferences();

                if (sharedPreferences != null) {
                    //synched to be called only one at a time.
                    synchronized (lock) {
                        JSONArray logstring = new JSONArray();
                        for (final ZLogEntry logEntry : logs) {
                            try {
                                JSONObject object = new JSONObject();

                                // These keys must match the ones parseLogEntries reads: epoch,
                                // logLevel, logBody.
                                object.put("epoch", logEntry.getRawDate().getTime());
                                object.put("logLevel", logEntry.getLevel().name());
                                object.put("logBody", logEntry.getBody());

                                logstring.put(object);
                            } catch (Exception ex) {
                            }
                        }

                        // The storage key is chosen by identity, so callers must pass the field
                        // itself. A copy from a getter would be stored under STAT_DEBUG_LOG.
                        if (logs == scanLogs) {
                            sharedPreferences
                                    .edit()
                                    .putString("STAT_SCAN_LOG", logstring.toString())
                                    .apply();
                        } else if (logs == activeRuleLogs) {
                            sharedPreferences
                                    .edit()
                                    .putString("STAT_ACTIVE_RULES_LOG",
                                            logstring.toString())
                                    .apply();
                        } else if (logs == ruleResultLogs) {
                            sharedPreferences
                                    .edit()
                                    .putString("STAT_RULE_RESULT_LOG",
                                            logstring.toString())
                                    .apply();
                        } else if (logs == ruleDownloadLogs) {
                            sharedPreferences
                                    .edit()
                                    .putString("STAT_DOWNLOAD_RULE_LOG",
                                            logstring.toString())
                                    .apply();
                        } else {
                            sharedPreferences
                                    .edit()
                                    .putString("STAT_DEBUG_LOG", logstring.toString())
                                    .apply();
                        }
                    }
                }
            }
        }, 0);
    }

    /**
     * Adds a new log to our list.
     *
     * @param logs the list to add to
     * @param level the level of this entry
     * @param body the body of this entry
     */
    public final void addEntry(List<ZLogEntry> logs, ZLogLevel level, String body) {
        synchronized (lock) {
            // Inserting at index 0 keeps lists newest-first, which trimToLimit relies on. The lock
            // is reentrant, so callers that already hold it do not block.
            logs.add(0,
                    ZLogEntry.create(context, level, new Date(System.currentTimeMillis()), body));
        }
    }

    /**
     * Compares the argument level against the minium log level and returns true if this level will
     * be logged.
     *
     * @param level the level to check
     * @return boolean true if this level will be logged.
     */
    public final boolean isLevelLoggable(ZLogLevel level) {
        // Relies on ZLogLevel declaration order. Levels declared before logLevel are rejected;
        // equal or later ones are logged.
        if (level.ordinal() < logLevel.ordinal()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gets rid of logs that are beyond the max log limit.
     *
     * @param logs the list to trim
     */
    public final void trimToLimit(List<ZLogEntry> logs) {
        synchronized (lock) {
            // The scan log always keeps up to MAX_DEBUG_LOG_SIZE (1000) entries regardless of
            // logLimit. Every other list uses logLimit.
            final int maxLogLimit = (logs == scanLogs) ? MAX_DEBUG_LOG_SIZE : logLimit;

            while (logs.size() > maxLogLimit) {
                // Removing from the end drops the oldest entries. For example, a limit of 100 with
                // 101 entries removes one.
                logs.remove(logs.size() - 1);
            }
        }
    }

    /**
     * Accessor for active rule log entries.
     *
     * @return list of ZLogEntry objects
     */
    public List<ZLogEntry> getActiveRuleLogs() {
        synchronized (lock) {
            // Returns a copy so callers can iterate without holding the lock.
            return new ArrayList<>(activeRuleLogs);
        }
    }

    public List<ZLogEntry> getLogs() {
        synchronized (lock) {
            return new ArrayList<>(logs);
        }
    }

    public List<ZLogEntry> getPhishingLogs() {
        synchronized (lock) {
            return new ArrayList<>(phishingLogs);
        }
    }

    /**
     * Accessor for rule download log entries.
     *
     * @return list of ZLogEntry objects
     */
    public List<ZLogEntry> getRuleDownloadLogs() {
        synchronized (lock) {
            return new ArrayList<>(ruleDownloadLogs);
        }
    }

    /**
     * Accessor for rule result log entries.
     *
     * @return list of ZLogEntry objects
     */
    public List<ZLogEntry> getRuleResultLogs() {
        synchronized (lock) {
            return new ArrayList<>(ruleResultLogs);
        }
    }

    /**
     * Accessor for scan log entries.
     *
     * @return list of ZLogEntry objects
     */
    public List<ZLogEntry> getScanLogs() {
        synchronized (lock) {
            return new ArrayList<>(scanLogs);
        }
    }

    /**
     * Log a notable event from an active rule.
     *
     * @param entry the entry to add
     */
    public void logActiveRuleEvent(String entry) {
        synchronized (lock) {
            // Add, trim and save happen under one lock hold, so concurrent events cannot
            // interleave between adding and trimming.
            addEntry(activeRuleLogs, ZLogLevel.DEBUG, entry);
            trimToLimit(activeRuleLogs);
            saveLogs(activeRuleLogs);
        }
    }

    /**
     * Log that a rule download has begun.
     *
     * @param attemptsInProgress the in progress attempts
     */
    public void logDownloadBeginEvent(String attemptsInProgress) {
        synchronized (lock) {
            addEntry(ruleDownloadLogs, ZLogLevel.DEBUG, attemptsInProgress);
            trimToLimit(ruleDownloadLogs);
            saveLogs(ruleDownloadLogs);
        }
    }

    /**
     * Log a rule download event.
     *
     * @param ruleId the rule ID and target log message
     */
    public void logDownloadCompleteEvent(String ruleId) {
        synchronized (lock) {
            addEntry(ruleDownloadLogs, ZLogLevel.DEBUG, ruleId);
            trimToLimit(ruleDownloadLogs);
            saveLogs(ruleDownloadLogs);
        }
    }

    /**
     * Log a basic debug statement.
     *
     * @param level the event level
     * @param entry the entry to add
     */
    public void logEvent(ZLogLevel level, String entry) {
        synchronized (lock) {
            if (isLevelLoggable(level)) {
                addEntry(logs, level, entry);
                trimToLimit(logs);
                saveLogs(logs);
            }
        }
    }

    /**
     * Log a phishing step when extended logging is enabled.
     *
     * @param key the phishing key to add to our log.
     * @param level the step number
     * @param value the value to go in our log, or null to log the key only.
     */
    public void logPhishingStep(String key, int level, String value) {
        // Without extended logging nothing is recorded. These entries stay in memory only, because
        // no saveLogs call follows.
        if (ZipsStatistics.getBooleanStat("STAT_EXTENDED_LOGGING", false)) {

            if (Version.IS_RELEASE_VER) {
                // In release builds the key and value are encoded before storage. Encoding runs
                // outside the lock.
                key = XorBase64Codec.encodeXorBase64(key, "zKey");
                if (null != value) {
                    value = XorBase64Codec
                            .encodeXorBase64(value, "detail");
                }
            }

            //synch to make sure we keep the logs in order
            synchronized (lock) {
                if (null != value) {
                    // Format is "step : key : value", or "step : key" when value is null.
                    addEntry(phishingLogs, ZLogLevel.DEBUG, level + " : " + key + " : " + value);
                } else {
                    addEntry(phishingLogs, ZLogLevel.DEBUG, level + " : " + key);
                }

                trimToLimit(phishingLogs);
            }
        }
    }

    /**
     * Log the beginning of a rule with the rule, program and operation.
     *
     * @param rule the rule ID and target log message
     */
    public void logRuleBeginEvent(String rule) {
        // Recorded only when extended logging is on, and kept in memory only.
        if (ZipsStatistics.getBooleanStat("STAT_EXTENDED_LOGGING", false)) {
            synchronized (lock) {
                addEntry(ruleResultLogs, ZLogLevel.DEBUG, rule);
                trimToLimit(ruleResultLogs);
            }
        }
    }

    /**
     * Log a rule event with an optional target (file, package, URL) and result code.
     *
     * @param rule the rule ID and target log message
     * @param target an additional target item (file, package, URL)
     */
    public void logRuleResultEvent(String rule, String target) {
        if (ZipsStatistics.getBooleanStat("STAT_EXTENDED_LOGGING", false)) {
            if (Version.IS_RELEASE_VER) {
                if (null != target) {
                    // Only the target is encoded in release builds. The rule text is stored as
                    // given.
                    target = XorBase64Codec.encodeXorBase64(target, "zKey");
                }
            }

            //synch to make sure we keep the logs in order
            synchronized (lock) {
                if (null == target) {
                    addEntry(ruleResultLogs, ZLogLevel.DEBUG, rule);
                } else {
                    // The target goes on a second line of the same entry.
                    addEntry(ruleResultLogs, ZLogLevel.DEBUG, rule + "\n" + target);
                }

                trimToLimit(ruleResultLogs);
            }
        }
    }

    /**
     * Log an event relating to the state of a scan.
     *
     * @param event the event to add
     */
    public void logScanEvent(String event) {
        synchronized (lock) {
            addEntry(scanLogs, ZLogLevel.DEBUG, event);
            trimToLimit(scanLogs);
            saveLogs(scanLogs);
        }
    }

    /**
     * Sets the min log level; entries at or above this level are logged and saved.
     *
     * @param newlogLevel the new minimum log level
     */
    public void setLogLevel(ZLogLevel newlogLevel) {
        // The field changes at once without the lock. Persisting is handed to DebugLevelSaver on
        // the helper thread.
        logLevel = newlogLevel;

        // Add this to our background thread since we save it to our preferences
        // we are targeting the background thread for our shared preferences
        // changes.
        TaskScheduler
                .getInstance()
                .schedule(new DebugLevelSaver(this), 0);
    }

    /**
     * Set the log limit.  Values <= 0 or above MAX_DEBUG_LOG_SIZE will be set
     * to DEBUG_LOG_LIMIT_DEFAULT.
     *
     * @param limit the newly supplied log limit
     */
    public void setLogLimit(int limit) {
        // This compares the raw argument, so a differing out-of-range value still resets the limit
        // to the default. In the constructor it runs after the generic log is restored, so the
        // stored limit trims that log.
        if (logLimit != limit) {
            // Example: 0 or 1001 become 100, while 500 is kept. Only the generic log is trimmed
            // here.
            logLimit = (limit <= 0 || limit > MAX_DEBUG_LOG_SIZE) ? DEBUG_LOG_LIMIT_DEFAULT : limit;
            //make sure we trim even if the log is being loaded form the saved settings or changed.
            trimToLimit(logs);

            SharedPreferences sharedPreferences = getPreferences();

            if (sharedPreferences != null) {
                // Unlike saveLogs, this edit is made on the caller's thread. apply() commits it to
                // disk asynchronously.
                sharedPreferences
                        .edit()
                        .putInt("STAT_DEBUG_LOG_LIMIT", logLimit)
                        .apply();
            }
        }
    }
}
