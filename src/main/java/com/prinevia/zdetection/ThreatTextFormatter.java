/*
 * Builds user-facing threat messages by filling bracketed placeholders in a template with fields
 * of a Threat. formatThreatMessage applies each known placeholder in a fixed order. It then
 * resolves any remaining [[key]] tokens from the threat's forensic JSON and can turn escaped \n
 * and \t sequences into HTML breaks and spaces. It calls the URL and category helpers for those
 * tokens. buildSpannedMessage wraps its result in a Spanned for display.
 */
package com.prinevia.zdetection;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatMatch;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Fills the placeholders of threat message templates with the details of a threat.
 */
public class ThreatTextFormatter {
    /**
     * The guard matches any occurrence of zcategory, but only the exact token [zcategory] is
     * replaced. A null threatValue makes replace throw, and the catch substitutes Restricted
     * instead. When the result is empty, for example a template of exactly [zcategory] with an
     * empty value, the unchanged template is returned, because an empty result is treated as no
     * replacement.
     */
    public static String replaceCategoryPlaceholder(String threatTemplate, String threatValue) {
        String result = "";
        if (threatTemplate.contains("zcategory")) {
            try {
                result = threatTemplate.replace("[zcategory]", threatValue);
            } catch (Exception e) {
                ZLog.i("HardcodedHelper", "Exception: " + e);
                result = threatTemplate.replace("[zcategory]", "Restricted");
            }
        }
        if(!TextUtils.isEmpty(result))
            return result;
        return threatTemplate;
    }

    /**
     * Only one kind of URL token is replaced per call, chosen in the order malicious, suspicious,
     * suspected, though every occurrence of that kind is replaced. An empty result falls back to
     * the original template, as in replaceCategoryPlaceholder.
     */
    public static String replaceUrlPlaceholder(String threatTemplate, String threatValue) {
        String result = "";
        if (threatTemplate.contains("[malicious_url]")) {
            result = threatTemplate.replace("[malicious_url]", threatValue);
        } else if (threatTemplate.contains("[suspicious_url]")) {
            result = threatTemplate.replace("[suspicious_url]", threatValue);
        } else if (threatTemplate.contains("[suspected_url]")) {
            result = threatTemplate.replace("[suspected_url]", threatValue);
        }
        if(!TextUtils.isEmpty(result))
            return result;
        return threatTemplate;
    }

    /**
     * With shouldBuildHtml true, the escapes are converted to <br/> markup and the text is wrapped
     * as a plain SpannedString. With false, the unconverted text is parsed by Html.fromHtml.
     */
    public static Spanned buildSpannedMessage(Threat threat, String threatTemplate, boolean shouldBuildHtml) {
        if (shouldBuildHtml) {
            String str = formatThreatMessage(threat, threatTemplate, true);
            return new SpannedString(str);
        }
        String str = formatThreatMessage(threat, threatTemplate, false);
        return Html.fromHtml(str);
    }

    /**
     * Replaces the known placeholders of the template with the details of the threat
     * @param threat threat
     * @param threatTemplate threatTemplate
     * @param shouldConvertHtml whether escaped line breaks and tabs are converted
     * @return format threat message
     */
    public static String formatThreatMessage(Threat threat, String threatTemplate, boolean shouldConvertHtml) {
        Context context = ZDetectionInternal.getAppContext();
        // summary is the display name used for [ziap_name], for the fixed literal token below and
        // as the fallback for [host_app_name]. It comes from the string resource first, then from
        // the application label if the resource is empty or unreadable.
        String summary = "";
        try {
            summary = context.getString(R.string.a);
        }
        catch(Exception ignore) {}

        if(TextUtils.isEmpty(summary)) {
            try {
                summary = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            }
            catch(Exception ignore) {}
        }

        // Policy names are joined with " and ", so [A, B, C] becomes "A and B and C". For every
        // threat type other than an out-of-compliance app, the token is removed.
        if (threatTemplate.contains("[ooc_policy_names]")) {
            StringBuilder sb = new StringBuilder("");
            if (threat.getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
                for (String oocPolicyName : threat.getOocPolicyNames()) {
                    if (sb.length() > 0) {
                        sb.append(" and ");
                    }
                    sb.append(oocPolicyName);
                }
            }
            threatTemplate = threatTemplate.replace("[ooc_policy_names]", sb.toString());
        }

        // Keeps the highest-scoring match, with ties keeping the earlier one. Scores of 0 or below
        // are never chosen. Example: scores 0.4 and 0.7 give the 0.7 type's name, and an empty
        // list gives an empty replacement.
        if (threat.getThreatType() == ThreatType.APK_SUSPECTED) {
            if (threatTemplate.contains("[malware_classification]")) {
                String classification = "";
                double classificationScore = 0.0;
                for (ThreatMatch match : threat.getMalwareClassifications()) {
                    double score = match.getScore();
                    if (score > classificationScore) {
                        classificationScore = score;
                        classification = match.getType().name();
                    }
                }
                threatTemplate = threatTemplate.replace("[malware_classification]", classification);
            }
        }

        if (threatTemplate.contains("[ziap_name]")) {
            threatTemplate = threatTemplate.replace("[ziap_name]", summary);
        }
        // A fixed literal product token in the template text is also replaced with summary.
        if (threatTemplate.contains("zIPS")) {
            threatTemplate = threatTemplate.replace("zIPS", summary);
        }

        if (threatTemplate.contains("[wifi_ssid]")) {
            threatTemplate = threatTemplate.replace("[wifi_ssid]", threat.getSSID());
        }
        if (threatTemplate.contains("[date]")) {
            threatTemplate = threatTemplate.replace("[date]", new Date(threat.getAttackTime()).toString());
        }
        if (threatTemplate.contains("[ip]")) {
            // For gateway, DNS and proxy change threats, the IP shown is the configured address
            // after the change. All other threats show the attacker IP.
            if(threat.threatInternalId == ZipsZcloud.threat_type.GATEWAY_CHANGE.getNumber() ||
                    threat.threatInternalId == ZipsZcloud.threat_type.DNS_CHANGE.getNumber() ||
                    threat.threatInternalId == ZipsZcloud.threat_type.PROXY_CHANGE.getNumber()) {
                threatTemplate = threatTemplate.replace("[ip]", threat.getConfIpAfter());
            }
            else {
                threatTemplate = threatTemplate.replace("[ip]", threat.getAttackerIP());
            }
        }
        if (threatTemplate.contains("[system_process_name]")) {
            threatTemplate = threatTemplate.replace("[system_process_name]", threat.getProcessName());
        }
        if (threatTemplate.contains("[app_name]")) {
            threatTemplate = threatTemplate.replace("[app_name]", threat.getAppName());
        }
        if (threatTemplate.contains("[os_version]")) {
            threatTemplate = threatTemplate.replace("[os_version]", threat.getOsVersion());
            // When there is no OS version, every "()" in the template is removed, so "version
            // ([os_version])" becomes "version ".
            if(TextUtils.isEmpty(threat.getOsVersion()))
                threatTemplate = threatTemplate.replace("()", "");
        }

        if (threatTemplate.contains("[host_app_name]")) {
            try {
                // The label is read again here. If that fails, summary as computed above is used.
                summary = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
                threatTemplate = threatTemplate.replace("[host_app_name]", summary);
            } catch(Exception ignore) {
                threatTemplate = threatTemplate.replace("[host_app_name]", summary);
            }
        }
        // Each check passes the whole template back through replaceUrlPlaceholder, which handles
        // one token kind per call. The three successive checks let a template that mixes kinds
        // have each of them replaced.
        if (threatTemplate.contains("[malicious_url]")) {
            threatTemplate = replaceUrlPlaceholder(threatTemplate, threat.getUrl());
        }
        if (threatTemplate.contains("[suspicious_url]")) {
            threatTemplate = replaceUrlPlaceholder(threatTemplate, threat.getUrl());
        }
        if (threatTemplate.contains("[suspected_url]")) {
            threatTemplate = replaceUrlPlaceholder(threatTemplate, threat.getUrl());
        }
        // The category comes from localized_category_name in the forensic JSON, which gives ""
        // when the key is absent. When the JSON string is empty, the threat's own localized name
        // is used. Any failure, including a null JSON string or unparsable JSON, gives Restricted.
        if (threatTemplate.contains("zcategory")) {
            String threatValue;
            try {
                String rawJson = threat.getConfidentialForensicJson();
                if(rawJson.isEmpty()) {
                    // if cannot find the threat details, just put the default value
                    threatValue = threat.getLocalizedCategoryName();
                } else {
                    JSONObject jObject = new JSONObject(rawJson);
                    threatValue = jObject.optString("localized_category_name", "");
                }
            } catch (Exception e) {
                ZLog.i("HardcodedHelper", "Exception: " + e);
                threatValue = "Restricted";
            }
            threatTemplate = replaceCategoryPlaceholder(threatTemplate, threatValue);
        }


        if (threatTemplate.contains("[nearby_ssids]")) {
            threatTemplate = threatTemplate.replace("[nearby_ssids]",threat.getDangerZoneNearbyNetwork());
        }
        if (threatTemplate.contains("[blocked_domain]")) {
            threatTemplate = threatTemplate.replace("[blocked_domain]", threat.getBlockedDomain());
        }
        if (threatTemplate.contains("[sideloaded_developer]")) {
            threatTemplate = threatTemplate.replace("[sideloaded_developer]", threat.getSideloadedAppDeveloper());
        }
        if (threatTemplate.contains("[sideloaded_app]")) {
            threatTemplate = threatTemplate.replace("[sideloaded_app]", threat.getSideloadedAppName());
        }
        if (threatTemplate.contains("[sideloaded_package]")) {
            threatTemplate = threatTemplate.replace("[sideloaded_package]", threat.getPackageName());
        }

        // now check if anything matches here, because threat detail is in the confidentialForensicJson, so check anything in between [[ ]]
        try {
            // Replaces one [[key]] token per pass until none remain. Each token takes the JSON
            // value of that key, or ?? when the key is absent. Example: [[app_version]] with
            // {"app_version":3} becomes 3. Any exception, such as unparsable JSON, ends the loop
            // and leaves the remaining tokens in place.
            for (; ; ) {
                Pattern pattern = Pattern.compile("\\[\\[[a-zA-Z_-]+]]");
                Matcher matcher = pattern.matcher(threatTemplate);
                if (matcher.find()) {
                    String matched = matcher.group().replaceAll("\\[\\[", "").replaceAll("]]", "");
                    JSONObject jObject = new JSONObject(threat.getConfidentialForensicJson());
                    Object obj = jObject.opt(matched);
                    threatTemplate = matcher.replaceFirst(obj == null ? "??" : obj.toString());
                }
                else
                    break;
            }
        }
        catch(Exception ignore) {}

        if(shouldConvertHtml) {
            // The regexes match a literal backslash followed by n or t, that is, escaped
            // two-character sequences, not real newline or tab characters. A tab becomes two
            // spaces.
            threatTemplate = threatTemplate.replaceAll("\\\\n", "<br/>").replaceAll("\\\\t", "  ");
        }

        return threatTemplate;
    }
}
