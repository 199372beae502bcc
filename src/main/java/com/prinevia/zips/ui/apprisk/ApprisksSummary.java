/*
 * Turns the stored app threats and each app's risk info into display text, risk levels and
 * drawable resources for the app risk screens. The constructor groups every unmitigated app threat
 * by package name and looks up the configured severity of three threat types once. The query
 * methods answer from that snapshot, so threats or severities that change later are only seen by a
 * new instance. Most results come from findThreat looking for the malicious, sideloaded or
 * out-of-compliance threat of a package, and the severities of those types are mapped to risk
 * levels and merged into one level.
 */
package com.prinevia.zips.ui.apprisk;

import android.content.Context;
import android.text.TextUtils;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.enums.ThreatMatch;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds risk summaries for apps based on their unmitigated threats
 */
class ApprisksSummary {

    /**
     * Unmitigated threats per package, filled only by the constructor; each list keeps the order
     * in which ThreatUtil returned the threats.
     */
    private HashMap<String, List<Threat>> threatsByPackage = new HashMap<>();
    /**
     * Configured severity of the three app threat types, read once at construction and used by
     * getOverallRiskLevel.
     */
    private HashMap<ThreatType, ThreatSeverity> severityByType = new HashMap<>();

    ApprisksSummary() {
        List<Threat> threats = ThreatUtil.getAllAppThreats();
        for (Threat threat : threats) {
            if (!threat.isMitigated()) {
                String packageName = threat.getPackageName();
                // A package met for the first time gets a new list; the put below stores it, and
                // for an existing list it just puts the same list back.
                List<Threat> packageThreats = threatsByPackage.get(packageName);
                if (packageThreats == null) {
                    packageThreats = new ArrayList<>();
                }
                packageThreats.add(threat);
                threatsByPackage.put(packageName, packageThreats);
            }
        }
        severityByType.put(ThreatType.APK_SUSPECTED,
                ZDetectionInternal.getThreatSeverity(ThreatType.APK_SUSPECTED));
        severityByType.put(ThreatType.SIDELOADED_APP,
                ZDetectionInternal.getThreatSeverity(ThreatType.SIDELOADED_APP));
        severityByType.put(ThreatType.OUT_OF_COMPLIANCE_APP,
                ZDetectionInternal.getThreatSeverity(ThreatType.OUT_OF_COMPLIANCE_APP));
    }

    /**
     * Returns the level with the higher ordinal, so the result depends on the declaration order of
     * AppRiskLevel; a single null side yields the other level, for example null and MEDIUM give
     * MEDIUM, and two nulls give UNKNOWN.
     */
    private AppRiskLevel mergeRiskLevels(AppRiskLevel level1, AppRiskLevel level2) {
        if (level2 == null && level1 == null) {
            return AppRiskLevel.UNKNOWN;
        } else if (level1 == null) {
            return level2;
        } else if (level2 == null) {
            return level1;
        } else {
            return AppRiskLevel.values()[Math.max(level1.ordinal(), level2.ordinal())];
        }
    }

    /**
     * HIDDEN counts as LOW; any other severity, including null from a missing map entry, becomes
     * UNKNOWN.
     */
    private AppRiskLevel severityToRiskLevel(ThreatSeverity severity) {
        if (severity == ThreatSeverity.CRITICAL) {
            return AppRiskLevel.HIGH;
        } else if (severity == ThreatSeverity.IMPORTANT) {
            return AppRiskLevel.MEDIUM;
        } else if (severity == ThreatSeverity.LOW || severity == ThreatSeverity.HIDDEN) {
            return AppRiskLevel.LOW;
        } else {
            return AppRiskLevel.UNKNOWN;
        }
    }

    /**
     * Returns the first unmitigated threat of the given type for the app's package, or null when
     * the package has none of that type.
     */
    Threat findThreat(AppRiskInfo appInfo, ThreatType threatType) {
        if (threatsByPackage.containsKey(appInfo.getPackageName())) {
            List<Threat> packageThreats = threatsByPackage.get(appInfo.getPackageName());
            if (packageThreats != null) {
                for (Threat threat : packageThreats) {
                    if (threat.getThreatType() == threatType) {
                        return threat;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the list held in threatsByPackage itself, so changing the returned list changes what
     * later queries see; an unknown package gets a new empty list.
     */
    List<Threat> getThreats(AppRiskInfo appInfo) {
        if (threatsByPackage.containsKey(appInfo.getPackageName())) {
            List<Threat> packageThreats = threatsByPackage.get(appInfo.getPackageName());
            if (packageThreats != null) {
                return packageThreats;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Order of choice: label of the installed package, then a name taken from the first downloaded
     * threat, then the app label, then the package name.
     */
    String getAppDisplayName(AppRiskInfo appInfo) {
        if (isInstalled(appInfo)) {
            return ApkUtil.getApkLabel(appInfo.getPackageName());
        } else if (hasDownloadedThreat(appInfo)) {
            // hasDownloadedThreat applies the same download-directory test as
            // getDownloadedThreats, so this list has at least one entry.
            Threat downloadThreat = getDownloadedThreats(appInfo).get(0);
            StringBuilder displayName = new StringBuilder();
            // A malware name such as a.b.c gives c; only a name with no dot falls back to the last
            // path segment, so /x/y/app.apk gives app.apk.
            if (downloadThreat.getMalwareName().contains(".")) {
                String[] nameParts = downloadThreat.getMalwareName().split("\\.");
                if (nameParts.length > 0) {
                    String nameToUse = nameParts[nameParts.length - 1];
                    displayName.append(nameToUse);
                }
            } else if (downloadThreat.getMalwarePath().contains("/")) {
                String[] nameParts = downloadThreat.getMalwarePath().split("/");
                if (nameParts.length > 0) {
                    String nameToUse = nameParts[nameParts.length - 1];
                    displayName.append(nameToUse);
                }
            }
            String appName = displayName.toString();
            // An empty result, for example a name of only dots whose split gives no parts, skips
            // the app label and ends with the package name.
            if (!TextUtils.isEmpty(appName)) {
                return appName;
            }
        } else if (!TextUtils.isEmpty(appInfo.getAppLabel())) {
            return appInfo.getAppLabel();
        }
        return appInfo.getPackageName();
    }

    /**
     * An app with no such threat counts as LOW, not UNKNOWN.
     */
    AppRiskLevel getRiskLevelForThreat(AppRiskInfo appInfo, ThreatType threatType) {
        Threat threat = findThreat(appInfo, threatType);
        if (threat != null) {
            return severityToRiskLevel(threat.getThreatSeverity());
        }
        return AppRiskLevel.LOW;
    }

    /**
     * Out-of-compliance, trusted and malicious apps return at once; only a sideloaded app or an
     * app with none of these threats goes on to have its security and privacy concerns appended.
     */
    String getRiskSummary(Context context, AppRiskInfo appInfo) {
        String riskSummary = "";
        if (isOutOfCompliance(appInfo)) {
            riskSummary = context.getString(R.string.out_of_compliance_app);
            return riskSummary;
        } else if (isTrusted(appInfo)) {
            return "";
        } else if (isMalicious(appInfo)) {
            riskSummary = context.getString(R.string.malicious_app);
            // Cannot be null here, because isMalicious just found this threat.
            Threat malwareThreat = findThreat(appInfo, ThreatType.APK_SUSPECTED);
            double maxRisk = 0;
            String malwareName = "";
            // Keeps the type with the strictly highest score, so a tie keeps the earlier one and
            // scores of zero or below leave the name empty; for scores 0.4 and 0.7 the second
            // type's name is appended.
            for (ThreatMatch risk : malwareThreat.getMalwareClassifications()) {
                if (risk.getScore() > maxRisk) {
                    maxRisk = risk.getScore();
                    malwareName = risk.getType().name();
                }
            }
            if (!TextUtils.isEmpty(malwareName) &&
                    !TextUtils.equals(malwareName, ThreatMatch.MalwareType.GENERIC_MALWARE.name())) {
                riskSummary = riskSummary + " - " + malwareName;
            }
            return riskSummary;
        } else if (isSideloaded(appInfo)) {
            riskSummary = context.getString(R.string.sideloaded_app);
        }

        // A target SDK or uid above zero is taken as a sign that the risk fields were filled in.
        if (appInfo.getTargetSdk() > 0 || appInfo.getUid() > 0) {
            // we have some risk info about the app
            if ((appInfo.getSecurityRisk() == AppRiskLevel.HIGH ||
                    appInfo.getSecurityRisk() == AppRiskLevel.MEDIUM)) {
                // Parts are joined with commas, so a sideloaded app with MEDIUM security and HIGH
                // privacy risk yields the sideloaded text, the security text and the privacy text
                // in that order.
                if (riskSummary.length() > 0) {
                    riskSummary = riskSummary + ", ";
                }
                riskSummary = riskSummary + context.getString(R.string.apprisk_security_concerns);
            }
            if (appInfo.getPrivacyRisk() == AppRiskLevel.HIGH ||
                    appInfo.getPrivacyRisk() == AppRiskLevel.MEDIUM) {
                if (riskSummary.length() > 0) {
                    riskSummary = riskSummary + ", ";
                }
                riskSummary = riskSummary + context.getString(R.string.apprisk_privacy_concerns);
            }
        }

        return riskSummary;
    }

    /**
     * Keeps the app's threats whose malware path ApkUtil reports as inside the download directory,
     * in their stored order.
     */
    List<Threat> getDownloadedThreats(AppRiskInfo appInfo) {
        List<Threat> downloadThreats = new ArrayList<>();
        List<Threat> threats = getThreats(appInfo);
        for (Threat threat : threats) {
            if (ApkUtil.isInDownloadDirectory(threat.getMalwarePath())) {
                downloadThreats.add(threat);
            }
        }
        return downloadThreats;
    }

    /**
     * Starts from the merge of privacy and security risk and raises it with the configured
     * severity of each matching threat type.
     */
    AppRiskLevel getOverallRiskLevel(AppRiskInfo appInfo) {
        AppRiskLevel overallSecurityRisk = mergeRiskLevels(appInfo.getPrivacyRisk(),
                appInfo.getSecurityRisk());
        // A malicious app does not also get the out-of-compliance severity merged in, but the
        // sideloaded severity below is merged in either case.
        if (isMalicious(appInfo)) {
            overallSecurityRisk = mergeRiskLevels(overallSecurityRisk,
                    severityToRiskLevel(severityByType.get(ThreatType.APK_SUSPECTED)));
        } else if (isOutOfCompliance(appInfo)) {
            overallSecurityRisk = mergeRiskLevels(overallSecurityRisk,
                    severityToRiskLevel(severityByType.get(ThreatType.OUT_OF_COMPLIANCE_APP)));
        }
        if (isSideloaded(appInfo)) {
            overallSecurityRisk = mergeRiskLevels(overallSecurityRisk,
                    severityToRiskLevel(severityByType.get(ThreatType.SIDELOADED_APP)));
        }
        // once a malware scan has run, an unknown level counts as low
        if ((ZipsStatistics.getLStat("STAT_MALWARE_DATE") > 0 ||
                ZipsStatistics.getLStat("STAT_MALWARE_PERCENT") == 100) &&
                overallSecurityRisk == AppRiskLevel.UNKNOWN) {

            // Any other result, including null risk fields that merged to UNKNOWN before the scan
            // ran, is kept as it is.
            overallSecurityRisk = severityToRiskLevel(ThreatSeverity.LOW);
        }

        return overallSecurityRisk;
    }

    /**
     * LOW and TRUSTED share the safe circle; UNKNOWN and null get the unknown circle.
     */
    int getRiskCircleDrawable(AppRiskLevel appRiskLevel) {
        if (appRiskLevel == AppRiskLevel.LOW || appRiskLevel == AppRiskLevel.TRUSTED) {
            return R.drawable.safe_circle;
        } else if (appRiskLevel == AppRiskLevel.MEDIUM) {
            return R.drawable.elevated_circle;
        } else if (appRiskLevel == AppRiskLevel.HIGH) {
            return R.drawable.critical_circle;
        }
        return R.drawable.unknown_circle;
    }

    /**
     * Same grouping as the risk circle, with the help icon for UNKNOWN and null.
     */
    int getDashboardIconDrawable(AppRiskLevel appRiskLevel) {
        if (appRiskLevel == AppRiskLevel.TRUSTED) {
            return R.drawable.dashboard_icon_safe;
        } else if (appRiskLevel == AppRiskLevel.LOW) {
            return R.drawable.dashboard_icon_safe;
        } else if (appRiskLevel == AppRiskLevel.MEDIUM) {
            return R.drawable.dashboard_icon_elevated;
        } else if (appRiskLevel == AppRiskLevel.HIGH) {
            return R.drawable.dashboard_icon_critical;
        }
        return R.drawable.ic_help;
    }

    /**
     * An app counts as trusted when both its security and its privacy risk level are TRUSTED.
     */
    boolean isTrusted(AppRiskInfo appInfo) {
        return appInfo.getSecurityRisk() == AppRiskLevel.TRUSTED &&
                appInfo.getPrivacyRisk() == AppRiskLevel.TRUSTED;
    }

    /**
     * Gives the same answer as checking that getDownloadedThreats is non-empty, but stops at the
     * first match.
     */
    boolean hasDownloadedThreat(AppRiskInfo appInfo) {
        List<Threat> threats = getThreats(appInfo);
        for (Threat threat : threats) {
            if (ApkUtil.isInDownloadDirectory(threat.getMalwarePath())) {
                return true;
            }
        }
        return false;
    }

    boolean isInstalled(AppRiskInfo appInfo) {
        return ApkUtil.isPackageInstalled(appInfo.getPackageName());
    }

    /**
     * Malicious, out-of-compliance and sideloaded each mean an unmitigated threat of the matching
     * type exists for the package.
     */
    boolean isMalicious(AppRiskInfo appInfo) {
        return findThreat(appInfo, ThreatType.APK_SUSPECTED) != null;
    }

    boolean isOutOfCompliance(AppRiskInfo appInfo) {
        return findThreat(appInfo, ThreatType.OUT_OF_COMPLIANCE_APP) != null;
    }

    boolean isSideloaded(AppRiskInfo appInfo) {
        return findThreat(appInfo, ThreatType.SIDELOADED_APP) != null;
    }

    /**
     * Any level not matched here, null included, shows the unknown text.
     */
    String getStatusText(Context context, AppRiskLevel overallRiskLevel) {
        final String statusText;
        if (overallRiskLevel == AppRiskLevel.LOW) {
            statusText = context.getString(R.string.apprisk_low_status);
        } else if (overallRiskLevel == AppRiskLevel.MEDIUM) {
            statusText = context.getString(R.string.apprisk_medium_status);
        } else if (overallRiskLevel == AppRiskLevel.HIGH) {
            statusText = context.getString(R.string.apprisk_high_status);
        } else if (overallRiskLevel == AppRiskLevel.TRUSTED) {
            statusText = context.getString(R.string.apprisk_trusted_app);
        } else {
            // UNKNOWN
            statusText = context.getString(R.string.unknown);
        }
        return statusText;
    }
}
