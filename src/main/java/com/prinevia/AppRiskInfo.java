/*
 * Holds one app's privacy and security assessment, built from a JSON message by fromJson or filled
 * in through the setters. Scores are kept at -1 or within 0..100, and each score setter derives a
 * risk level from its score unless the app is whitelisted, which pins both levels to TRUSTED. The
 * interface getters return these fields under other names: for example, getTargetSdk returns the
 * privacy score and getVersionCode returns the icon URL. Trigger ids are turned into localized
 * labels on first request and cached per display language.
 */
package com.prinevia;

import android.content.Context;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An implementation of AppRiskInfo to expose the information about the applications on the
 * device.
 *
 */
public class AppRiskInfo extends TreeNode implements Serializable, com.prinevia.zdetection
        .api.v1.apprisk.AppRiskInfo {

    /**
     * An empty string means no package; hasPackageName, label and the scanTime step in fromJson
     * all test for that.
     */
    public String packageName;

    public String appLabel;
    public String marketUrl = "";
    public String iconUrl = "";

    public String developer;
    /**
     * Milliseconds since the epoch at which fromJson parsed a message that had a package name,
     * otherwise -1.
     */
    public long scanTime;

    /**
     * -1 stands for no score; setPrivacyScore keeps the value at -1 or within 0..100.
     */
    public int privacyScore = -1;
    public AppRiskLevel privacyRisk = AppRiskLevel.UNKNOWN;
    public List<Integer> privacyTriggers = new ArrayList<>();
    /**
     * Null until getPrivacyPermissions first builds the labels, and rebuilt when privacyLanguage
     * no longer matches the default locale's display language.
     */
    public List<String> privacyLabels = null;
    /**
     * Display language that the cached privacyLabels were built in.
     */
    public String privacyLanguage = "";

    public int securityScore = -1;
    public AppRiskLevel securityRisk = AppRiskLevel.UNKNOWN;
    public List<Integer> securityTriggers = new ArrayList<>();
    public List<String> securityLabels = null;
    public String securityLanguage = "";

    /**
     * Change this through setWhitelisted so that both risk levels follow it.
     */
    public boolean whitelisted = false;

    public AppRiskInfo() {
        TimeUnit.DAYS.toMillis(30);
        this.appLabel = "";
        this.packageName = "";
        this.scanTime = -1;
        this.developer = "";
    }

    /**
     * Each key is read in its own try block, so a missing or mistyped key only resets that one
     * field and parsing goes on. A null message returns a default node with empty strings, scores
     * of -1 and UNKNOWN risks.
     */
    public static AppRiskInfo fromJson(JSONObject msg) {
        AppRiskInfo node = new AppRiskInfo();
        String description = "create: " + msg;
        if (msg == null) {
            return node;
        }

        try {
            node.packageName = msg.getString("namespace");
        } catch (Exception e) {
            // json packet does not contain the key 'namespace'
            node.packageName = "";
        }
        try {
            node.setAppLabel(msg.getString("title"));
        } catch (Exception e) {
            node.setAppLabel("");
        }
        try {
            node.developer = msg.getString("developer");
        } catch (Exception e) {
            String message = "\tException: " + e;
            node.developer = "";
        }
        try {
            // A missing or non-integer privacy_risk leaves the score at -1 and the risk UNKNOWN;
            // security_risk below is handled the same way.
            node.setPrivacyScore(msg.getInt("privacy_risk"));
        } catch (Exception e) {
            String message = "\tException: " + e;
        }
        try {
            node.setSecurityScore(msg.getInt("security_risk"));
        } catch (Exception e) {
            String message = "\tException: " + e;
        }
        try {
            node.setMarketUrl(msg.getString("market_url"));
        } catch (Exception e) {
            String message = "\tException: " + e;
            node.setMarketUrl("");
        }

        // Only an empty value or an http or https URL is kept; any other value leaves iconUrl at
        // its default empty string.
        try {
            String iconUrl = msg.getString("icon_url");
            if (TextUtils.isEmpty(iconUrl)
                    || iconUrl.startsWith("http://") || iconUrl.startsWith("https://")) {
                node.iconUrl = iconUrl;
            }
        } catch (Exception e) {
            String message = "\tException: " + e;
            node.iconUrl = "";
        }

        try {
            // Parsed into a temporary list first, so a single element that getInt can't read sends
            // control to the catch, which clears the list instead of leaving it partly filled.
            JSONArray json = msg.getJSONArray("security_triggers");
            List<Integer> triggers = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                triggers.add(json.getInt(i));
            }

            node.securityTriggers.clear();
            node.securityTriggers.addAll(triggers);
        } catch (Exception e) {
            String message = "\tException: " + e;
            node.securityTriggers.clear();
        }

        try {
            JSONArray json = msg.getJSONArray("privacy_triggers");
            List<Integer> triggers = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                triggers.add(json.getInt(i));
            }

            node.privacyTriggers.clear();
            node.privacyTriggers.addAll(triggers);
        } catch (Exception e) {
            String message = "\tException: " + e;
            node.privacyTriggers.clear();
        }


        // Applied after both scores are set, so a true flag replaces the risk levels they produced
        // with TRUSTED. A false or missing flag changes nothing, because a new node starts out not
        // whitelisted.
        try {
            if (msg.getBoolean("whitelisted")) {
                node.setWhitelisted(true);
            }
        } catch (Exception e) {}

        // scanTime stays -1 for a message without a usable namespace.
        if (node.hasPackageName()) {
            node.scanTime = System.currentTimeMillis();
        }

        return node;
    }

    /**
     * Builds a message with the four keys that fromJson reads for identity and whitelisting; if a
     * put fails, the object built up to that point is returned.
     */
    public static JSONObject createJson(final String namespace, final String title,
            final String developer, final boolean whitelisted) {
        JSONObject appRiskInfo = new JSONObject();
        try {
            appRiskInfo.put("namespace", namespace);
            appRiskInfo.put("title", title);
            appRiskInfo.put("developer", developer);
            appRiskInfo.put("whitelisted", whitelisted);
        } catch (JSONException e) {
            String message = "createJson exception: " + e;
        }

        return appRiskInfo;
    }

    @Override
    public int getTargetSdk() {
        // Whitelisted apps report 0; otherwise this returns the privacy score, which is -1 when
        // none was set.
        return (!whitelisted) ? privacyScore : 0;
    }

    @Override
    public int getUid() {
        // Same rule as getTargetSdk, applied to the security score.
        return (!whitelisted) ? securityScore : 0;
    }

    @Override
    public String getAppLabel() {
        // Treats the text "null" the same as a missing label.
        return (appLabel != null && !appLabel.equals("null")) ? appLabel : "";
    }

    @Override
    public String getVersionCode() {
        // Returns the icon URL, with null and the text "null" both mapped to an empty string.
        return (iconUrl != null && !iconUrl.equals("null")) ? iconUrl : "";
    }

    @Override
    public String getVersionName() {
        // Returns the market URL exactly as setMarketUrl stored it, which is null if it was given
        // null.
        return marketUrl;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public List<String> getPermissions(final Context context) {

        // Whitelisted apps get a new empty list, and the cache is left untouched.
        if (whitelisted) {
            return new ArrayList<>();
        }

        // The cached list itself is returned, so all callers share it. It is rebuilt only when it
        // is missing or when the default locale's display language has changed since it was built.
        if (securityLabels == null || !TextUtils.equals(securityLanguage,
                Locale.getDefault().getDisplayLanguage())) {
            securityLabels = new ArrayList<>();
            securityLanguage = Locale.getDefault().getDisplayLanguage();

            for (Integer securityTriggerId : securityTriggers) {
                try {
                    // The trigger id is an EventType code. An unknown or null id adds the UNKNOWN
                    // label instead, so there is always one label per trigger.
                    String label =
                            com.prinevia.zdetection.api.v1.enums.EventType.fromCode(securityTriggerId).getLabel(context);
                    securityLabels.add(label);
                } catch (Exception ex) {
                    String label =
                            com.prinevia.zdetection.api.v1.enums.EventType.UNKNOWN.getLabel(null);
                    securityLabels.add(label);
                }
            }
        }
        return securityLabels;
    }

    @Override
    public List<String> getPrivacyPermissions(final Context context) {
        if (whitelisted) {
            return new ArrayList<>();
        }

        // Same caching as getPermissions, applied to privacyTriggers and the privacy cache fields.
        if (privacyLabels == null || !TextUtils.equals(privacyLanguage,
                Locale.getDefault().getDisplayLanguage())) {
            privacyLabels = new ArrayList<>();
            privacyLanguage = Locale.getDefault().getDisplayLanguage();

            for (Integer privacyTriggerId : privacyTriggers) {
                try {
                    String label =
                            com.prinevia.zdetection.api.v1.enums.EventType.fromCode(privacyTriggerId).getLabel(
                                    context);
                    privacyLabels.add(label);
                } catch (Exception ex) {
                    String label =
                            com.prinevia.zdetection.api.v1.enums.EventType.UNKNOWN.getLabel(null);
                    privacyLabels.add(label);
                }
            }
        }
        return privacyLabels;
    }

    @Override
    public String getInstallerPackage() {
        return developer;
    }

    @Override
    public long getInstallTime() {
        // Returns scanTime: the parse time in milliseconds, or -1.
        return scanTime;
    }

    @Override
    public AppRiskLevel getSecurityRisk() {
        return securityRisk;
    }

    @Override
    public AppRiskLevel getPrivacyRisk() {
        return privacyRisk;
    }

    @Override
    public String label() {
        // Falls back to the identity hash code as text, so a node without a package name still
        // gets a label.
        if (hasPackageName()) {
            return packageName;
        } else {
            return String.valueOf(hashCode());
        }
    }

    /**
     * Scores above 100 become 100 and negative scores become -1; then 0..32 maps to LOW, 33..66 to
     * MEDIUM and 67..100 to HIGH. For example, 150 becomes 100 and HIGH, 33 gives MEDIUM, and -7
     * becomes -1 and UNKNOWN. While the app is whitelisted, the score is still stored but the risk
     * stays TRUSTED.
     */
    public final void setPrivacyScore(int privacy) {
        privacyScore = privacy;
        if (privacyScore > 100) {
            privacyScore = 100;
        } else if (privacyScore < 0) {
            privacyScore = -1;
        }
        privacyRisk = whitelisted ? AppRiskLevel.TRUSTED
                : privacyScore < 0 ? AppRiskLevel.UNKNOWN
                : privacyScore <= 32 ? AppRiskLevel.LOW
                : privacyScore <= 66 ? AppRiskLevel.MEDIUM : AppRiskLevel.HIGH;
    }

    public void setAppLabel(final String app) {
        // Null, empty and the text "null" all store an empty label.
        if (app == null || TextUtils.equals(app, "null") || TextUtils.equals(app, "")) {
            this.appLabel = "";
        } else {
            this.appLabel = app;
        }
    }

    /**
     * Passing false re-runs both score setters so the risks are derived again from the stored
     * scores; for example, a privacy score of 50 gives MEDIUM again. Passing false for an app that
     * isn't whitelisted does nothing.
     */
    public void setWhitelisted(boolean allow) {
        if (allow) {
            whitelisted = true;
            privacyRisk = AppRiskLevel.TRUSTED;
            securityRisk = AppRiskLevel.TRUSTED;
        } else if (whitelisted) {
            whitelisted = false;
            setPrivacyScore(privacyScore);
            setSecurityScore(securityScore);
        }
    }

    /**
     * Same clamping and banding as setPrivacyScore, applied to the security score and risk.
     */
    public final void setSecurityScore(int security) {
        securityScore = security;
        if (securityScore > 100) {
            securityScore = 100;
        } else if (securityScore < 0) {
            securityScore = -1;
        }
        securityRisk = whitelisted ? AppRiskLevel.TRUSTED
                : securityScore < 0 ? AppRiskLevel.UNKNOWN
                : securityScore <= 32 ? AppRiskLevel.LOW
                : securityScore <= 66 ? AppRiskLevel.MEDIUM : AppRiskLevel.HIGH;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The label uses the same "null" filtering as getAppLabel.
        sb.append("Package: ")
                .append(packageName)
                .append(" label: ")
                .append((appLabel != null && !appLabel.equals("null")) ? appLabel : "")
                .append(" Security: ")
                .append(securityRisk)
                .append(" Privacy: ")
                .append(privacyRisk)
                .toString();
        return sb.toString();

    }

    /**
     * A value that is neither empty nor an http or https URL, such as a market: link, is ignored,
     * and the previous URL is kept.
     */
    public final void setMarketUrl(final String url) {
        if (TextUtils.isEmpty(url)
                || url.startsWith("http://") || url.startsWith("https://")) {
            this.marketUrl = url;
        }
    }

    /**
     * Null and empty both count as having no package name.
     */
    public boolean hasPackageName() {
        return packageName != null && packageName.length() > 0;
    }
}
