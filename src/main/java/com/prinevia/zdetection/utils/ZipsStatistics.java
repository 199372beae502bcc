/*
 * Getters read the raw map from getAll instead of typed getters, so a key written as one type and
 * read as another is converted rather than throwing ClassCastException. Setters compare the new
 * value with the stored object and write only when they differ. The event carries the number
 * itself for longs, 1 or 0 for booleans, and -1 for strings and sets. Scan counters are kept as
 * one long per day and summed by getDailyCount.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ZipsStatisticsEvent;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The central key/value store of statistics and policy flags ("zips_statistics" preferences).
 * Values may be stored as boolean, long, float, String or String set; each getter converts what
 * it finds. A change of value posts a sticky ZipsStatisticsEvent with the key as its category.
 * The static methods use the application context held by ZDetectionInternal; without it they
 * return the defaults and store nothing.
 */
public class ZipsStatistics {
    private static final String PREFS_NAME = "zips_statistics";

    /**
     * Process-wide instance, used only by getCollectStat; the static methods bypass it.
     */
    private static ZipsStatistics instance;

    private final Context context;

    private ZipsStatistics(Context context) {
        this.context = context;
    }

    public static synchronized ZipsStatistics getInstance(Context context) {
        // An instance built from a null context is replaced on the next call, so an early null
        // does not stick.
        if (instance == null || instance.context == null) {
            instance = new ZipsStatistics(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Whether the policy collects (reports) threats of this type; on unless the policy turned it
     * off under "STAT_COLLECT_<type name>".
     */
    public boolean getCollectStat(ThreatType threatType) {
        // For example, a type whose name() is NAME reads "STAT_COLLECT_NAME". A missing value, or
        // one of an unconvertible type, keeps collection on.
        return getBooleanStat(context, "STAT_COLLECT_" + threatType.name(), true);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static Object getValue(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        return prefs == null ? null : prefs.getAll().get(key);
    }

    public static boolean getBooleanStat(String key, boolean defaultValue) {
        return getBooleanStat(ZDetectionInternal.getAppContext(), key, defaultValue);
    }

    public static boolean getBooleanStat(Context context, String key, boolean defaultValue) {
        Object value = getValue(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Number) {
            // Numbers count as true unless zero (2 gives true, 0 gives false). Strings go through
            // Boolean.parseBoolean, so "TRUE" is true and "yes" or "1" is false.
            return ((Number) value).longValue() != 0;
        } else if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static void setBooleanStat(String key, boolean value) {
        SharedPreferences prefs = getPrefs(ZDetectionInternal.getAppContext());
        // The stored object must be an equal Boolean. A value stored as Long 1 differs from true,
        // so it is rewritten as a boolean and an event is posted.
        if (prefs != null && !Boolean.valueOf(value).equals(prefs.getAll().get(key))) {
            prefs.edit().putBoolean(key, value).apply();
            EventPoster.postSticky(ZipsStatisticsEvent.of(key, value ? 1 : 0));
        }
    }

    /**
     * @return the value as text, "" when there is none
     */
    public static String getStat(String key) {
        Object value = getValue(ZDetectionInternal.getAppContext(), key);
        return value == null ? "" : String.valueOf(value);
    }

    public static void setStat(String key, String value) {
        SharedPreferences prefs = getPrefs(ZDetectionInternal.getAppContext());
        // A null value is always written, and putString with null removes the key, so every null
        // call posts an event even when nothing was stored.
        if (prefs != null && (value == null || !value.equals(prefs.getAll().get(key)))) {
            prefs.edit().putString(key, value).apply();
            EventPoster.postSticky(ZipsStatisticsEvent.of(key, -1));
        }
    }

    /**
     * Shares the class lock with getInstance and incStat, so increments made through incStat do
     * not interleave; the other setters are not synchronized.
     */
    public static synchronized void setStat(String key, long value) {
        SharedPreferences prefs = getPrefs(ZDetectionInternal.getAppContext());
        // Only a stored Long can be equal here. A String "5" or an Integer 5 is replaced with long
        // 5 and an event is posted.
        if (prefs != null && !Long.valueOf(value).equals(prefs.getAll().get(key))) {
            prefs.edit().putLong(key, value).apply();
            EventPoster.postSticky(ZipsStatisticsEvent.of(key, value));
        }
    }

    public static void setStat(String key, Set<String> value) {
        SharedPreferences prefs = getPrefs(ZDetectionInternal.getAppContext());
        if (prefs != null && (value == null || !value.equals(prefs.getAll().get(key)))) {
            // A copy is stored, so later changes to the caller's set do not reach the preferences.
            // The comparison above is by contents.
            prefs.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
            EventPoster.postSticky(ZipsStatisticsEvent.of(key, -1));
        }
    }

    /**
     * @return the value as a number, 0 when there is none or it is not a number
     */
    public static long getLStat(String key) {
        Object value = getValue(ZDetectionInternal.getAppContext(), key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        } else if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static float getFloatStat(String key, float defaultValue) {
        Object value = getValue(ZDetectionInternal.getAppContext(), key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        } else if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * @return a modifiable copy of the stored set, empty when there is none
     */
    public static Set<String> getSetStat(String key) {
        Object value = getValue(ZDetectionInternal.getAppContext(), key);
        Set<String> result = new HashSet<>();
        // Any non-set value yields the empty set; each element is turned into text.
        if (value instanceof Set) {
            for (Object item : (Set<?>) value) {
                result.add(String.valueOf(item));
            }
        }
        return result;
    }

    public static synchronized void incStat(String key, long amount) {
        // For example, stored 4 with amount 3 gives 7, and a missing key starts from 0. A negative
        // amount decrements.
        setStat(key, getLStat(key) + amount);
    }

    /**
     * The stored time (ms) of the key as date and time, "" when none is stored.
     */
    public static String formatDateStatistic(Context context, String key) {
        long time = getLStat(key);
        // 0 or a negative value reads as none.
        return time > 0 ? formatDate(context, time) : "";
    }

    public static String formatDate(Context context, long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    public static String formatLong(long value) {
        // Grouping follows the default locale, e.g. 1234567 becomes "1,234,567" in an English
        // locale.
        return NumberFormat.getInstance().format(value);
    }

    /**
     * All checks of the last seven days.
     */
    public static long getScanTotal() {
        // Seven days here means today plus the six days before it, counted in UTC days.
        return getDeviceScanCount(7) + getNetworkScanCount(7) + getMalwareScanCount(7);
    }

    public static long getDeviceScanCount(int days) {
        return getDailyCount("STAT_DEVICE_SCAN_COUNT_", days);
    }

    public static long getNetworkScanCount(int days) {
        return getDailyCount("STAT_NETWORK_SCAN_COUNT_", days);
    }

    public static long getMalwareScanCount(int days) {
        return getDailyCount("STAT_MALWARE_SCAN_COUNT_", days);
    }

    /**
     * Checks are counted per day under prefix + the day number (days since 1970, UTC); this sums
     * today and the days before it, `days` days in all.
     */
    private static long getDailyCount(String prefix, int days) {
        // Days start at midnight UTC, not local midnight. For example, days 3 on day 19000 sums
        // prefix+19000, prefix+18999 and prefix+18998; days 0 or less gives 0.
        long today = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
        long total = 0;
        for (int i = 0; i < days; i++) {
            total += getLStat(prefix + (today - i));
        }
        return total;
    }
}
