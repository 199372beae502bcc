/*
 * Static helpers that read the fields of a threat alert from an Intent's extras and check whether
 * a threat's app or file is still on the device. Each getter reads one extra key, passes a tagged
 * line to LogSection, and returns the raw value, with only the detail text being cleaned.
 * intentsEqual compares two alert intents field by field through those same getters. The Threat
 * checks ask the PackageManager of FragmentUtils' context whether the threat's package is
 * installed, or else check whether its malware file exists on disk.
 */
package com.prinevia.zips.ui.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zips.base.FragmentUtils;

import java.io.File;

public class ThreatIntents {

    /**
     * The extra holds a ThreatCategory ordinal, and a missing extra falls back to UNKNOWN's
     * ordinal. The int is then used directly as an index into values(), so it must lie between 0
     * and values().length - 1.
     */
    public static ThreatCategory getThreatCategory(Intent intent) {
        int the_type = intent.getIntExtra("bg_threat_category", ThreatCategory.UNKNOWN.ordinal());
        LogSection.TYPE.print("TYPE[" + intent.hashCode() + "]: " + the_type);
        return ThreatCategory.values()[the_type];
    }

    public static String getShowUninstall(Intent intent) {
        String show_uninstall = intent.getStringExtra("bg_show_uninstall");

        LogSection.SHOW_UNINSTALL.print("SHOW_UNINSTALL[" + intent.hashCode() + "]: " + show_uninstall);
        return show_uninstall;
    }

    public static String getShowDelete(Intent intent) {
        String show_delete = intent.getStringExtra("bg_show_delete");

        LogSection.SHOW_DELETE.print("SHOW_DELETE[" + intent.hashCode() + "]: " + show_delete);
        return show_delete;
    }

    public static String getTitle(Intent intent) {
        String title = intent.getStringExtra("bg_title");

        LogSection.TITLE.print("TITLE[" + intent.hashCode() + "]: " + title);
        return title;
    }

    /**
     * A missing detail becomes "" so that Html.fromHtml never receives null. The text is trimmed
     * and its HTML is rendered to plain text, so " <b>Risk</b> " comes back as "Risk".
     */
    public static String getDetail(Intent intent) {
        String message = intent.getStringExtra("bg_detail");

        LogSection.DETAIL.print("DETAIL[" + intent.hashCode() + "]: " + message);

        if (message != null) {
            message = message.trim();
        } else {
            message = "";
        }

        return Html.fromHtml(message).toString();
    }

    public static String getSeverity(Intent intent) {
        String severity = intent.getStringExtra("bg_severity");

        LogSection.SEVERITY.print("SEVERITY[" + intent.hashCode() + "]: " + severity);
        return severity;
    }

    public static boolean shouldShowDisconnectWifi(Intent intent) {
        boolean result = intent.getBooleanExtra("bg_show_disconnect_wifi", false);

        LogSection.SHOW_DISCONNECT_WIFI.print("SHOW_DISCONNECT_WIFI[" + intent.hashCode() + "]: " + result);
        return result;
    }

    public static boolean shouldShowAllowUrl(Intent intent) {
        boolean result = intent.getBooleanExtra("bg_show_allow_url", false);

        LogSection.SHOW_ALLOW_URL.print("SHOW_ALLOW_URL[" + intent.hashCode() + "]: " + result);
        return result;
    }

    public static String getButtonTitle(Intent intent) {
        String result = intent.getStringExtra("bg_button_title");

        LogSection.ADMIN_BUTTON_TITLE.print("ADMIN_BUTTON_TITLE[" + intent.hashCode() + "]: " + result);
        return result;
    }

    public static String getUrl(Intent intent) {
        String result = intent.getStringExtra("bg_url");

        LogSection.ADMIN_URL.print("ADMIN_URL[" + intent.hashCode() + "]: " + result);
        return result;

    }

    /**
     * Two references to the same Intent are equal without reading any extras. Otherwise title,
     * detail, severity, uninstall, delete, URL, button title and the disconnect-WiFi flag are
     * compared in that order, and the first mismatch decides. TextUtils.equals treats two nulls as
     * equal, and details are compared after HTML stripping, so intents that differ only in markup
     * count as equal.
     */
    public static boolean intentsEqual(Intent left, Intent right) {
        boolean result = true;
        if (left != right) {
            if (!TextUtils.equals(getTitle(left), getTitle(right))) {
                result = false;
            }
            else if (!TextUtils.equals(getDetail(left), getDetail(right))) {
                result = false;
            }
            else if (!TextUtils.equals(getSeverity(left), getSeverity(right))) {
                result = false;
            }
            else if (!TextUtils.equals(getShowUninstall(left),  getShowUninstall(right))) {
                result = false;
            }
            else if (!TextUtils.equals(getShowDelete(left),  getShowDelete(right))) {
                result = false;
            }
            else if (!TextUtils.equals(getUrl(left), getUrl(right))) {
                result = false;
            }
            else if (!TextUtils.equals(getButtonTitle(left), getButtonTitle(right))) {
                result = false;
            }
            else if (shouldShowDisconnectWifi(left) != shouldShowDisconnectWifi(right)) {
                result = false;
            }
        }

        LogSection.EQUALS.print("    intentsEqual[" + left.hashCode() + "," + right.hashCode() + "]: " + result);
        return result;
    }

    /**
     * A file counts only when the path is non-empty and PackageFileUtils places it on external
     * storage; the file's existence is not checked here.
     */
    public static boolean hasMalwareFile(Threat threat) {
        return !TextUtils.isEmpty(threat.getMalwarePath()) && PackageFileUtils.isOnExternalStorage(threat.getMalwarePath());
    }

    /**
     * A null or empty package name is never looked up. getApplicationInfo throws
     * NameNotFoundException for a package that is not installed, and that case maps to false.
     */
    public static boolean isPackageInstalled(Threat threat) {
        boolean found = false;

        if (!TextUtils.isEmpty(threat.getPackageName())) {
            try {
                found = FragmentUtils.getContext().getPackageManager().getApplicationInfo(threat.getPackageName(), 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                found = false;
            }
        }

        return found;
    }

    /**
     * An installed package takes precedence. Only when no package is found is the malware path
     * checked, and then only if it is on external storage. If neither applies, the threat is
     * inactive.
     */
    public static boolean isThreatActive(Threat threat) {
        boolean active = false;

        if (isPackageInstalled(threat)) {
            try {
                active = FragmentUtils.getContext().getPackageManager().getApplicationInfo(threat.getPackageName(), 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                active = false;
            }
        } else if (hasMalwareFile(threat)) {
            active = new File(threat.getMalwarePath()).exists();
        }

        return active;
    }

    private enum LogSection {
        TYPE, TITLE, DETAIL, SEVERITY, SHOW_UNINSTALL, SHOW_DELETE, ADMIN_URL, ADMIN_BUTTON_TITLE, SHOW_ALLOW_URL, SHOW_DISCONNECT_WIFI, EQUALS;

        public void print(String message) {
        }
    }

}
