/*
 * Holds one threat type's id, the Context used for its texts, and a severity and response that
 * callers may change. The alert text is looked up through ThreatType on each call, so an id no
 * type has yields the UNKNOWN description.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

/**
 * How one threat type is shown: its severity, its alert text and the optional response (button
 * and more-info link) the threat policy gives it.
 */
public class ThreatResponseRule {
    public final int threatTypeId;
    public final Context context;
    public ThreatSeverity severity;
    /**
     * Null until a caller assigns it, because the constructor never sets it.
     */
    public RuleResponse ruleResponse;

    public ThreatResponseRule(Context context, int threatTypeId, ThreatSeverity severity) {
        this.context = context;
        this.threatTypeId = threatTypeId;
        this.severity = severity;
    }

    /**
     * The threat type's description from the resources.
     */
    public String getAlertText() {
        // With a null Context this returns the constant's name instead of a resource text.
        return ThreatType.getThreatType(threatTypeId).getDescription(context);
    }

    /**
     * Null when the rule has no response.
     */
    public RuleResponse getRuleResponse() {
        return ruleResponse;
    }

    /**
     * A response offered with the threat: the button's text and the more-info link.
     */
    public static class RuleResponse {
        public String buttonText = "";
        public String moreInfoUrl = "";
    }
}
