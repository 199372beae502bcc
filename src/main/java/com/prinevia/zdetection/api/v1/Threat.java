/*
 * Read-only view of one detected threat as callbacks receive it. It covers identity, type and
 * category, the display texts, simulated, visible and mitigated flags, the attack time, per-policy
 * out-of-compliance data and severity. Nothing here can change a threat, so updates must go
 * through the stored form.
 */
package com.prinevia.zdetection.api.v1;

import com.prinevia.zdetection.api.v1.enums.EventType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;

import java.util.List;

/**
 * A detected threat as handed to the callbacks. The stored form is db.model.Threat.
 */
public interface Threat {
    String getThreatUUID();

    int getThreatInternalID();

    ThreatType getThreatType();

    ThreatCategory getThreatCategory();

    String getHumanThreatType();

    String getHumanThreatName();

    boolean isSimulated();

    boolean isAlertVisible();

    boolean isMitigated();

    long getAttackTime();

    CharSequence getAlertText(boolean colorfull);

    CharSequence getHumanThreatSummary();

    List<String> getOocPolicyNames();

    List<EventType> getOocPolicyCharacteristics(String policyName);

    ThreatSeverity getThreatSeverity();

    String getSeverity();
}
