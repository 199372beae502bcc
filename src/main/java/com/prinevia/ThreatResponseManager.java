/*
 * Answers every per-threat-type query with fixed results. getThreatRule and getThreatResponse
 * build a fresh rule with the app Context and the default severity. Entry and text lookups return
 * null and "", and the hidden ids stay empty. encrypt and decrypt both pass the result of
 * CryptoUtils.a for the same CryptoUtils.keyAlias and the app Context to CryptoUtils, so each call
 * repeats that lookup.
 */
package com.prinevia;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The threat-response policy: severity and texts per threat type, the hidden threat types, and the
 * key store for stored secrets. The server's policy is not available, so every threat type gets
 * the default severity and its own resource texts, no type is hidden and no text entries exist.
 */
public class ThreatResponseManager {
    /**
     * Every threat type gets this severity, because getThreatRule never chooses per type.
     */
    public static final ThreatSeverity DEFAULT_SEVERITY = ThreatSeverity.IMPORTANT;

    /**
     * Key of the text used when a threat type has no entry.
     */
    public String defaultEntryKey = "default";
    /**
     * Ids of the threat types that are not shown.
     */
    public final Collection<Integer> hiddenThreatTypeIds = new ArrayList<>();
    /**
     * Policy server address; null while no policy was received.
     */
    public String serverUrl;

    public ThreatResponseManager() {
    }

    public ThreatResponseRule getThreatRule(int threatTypeId) {
        // A new rule is built on every call, so a severity or ruleResponse a caller sets on one
        // returned rule is not seen by later callers. If the app Context is null, the rule's alert
        // text falls back to the threat type's constant name.
        return new ThreatResponseRule(ZDetectionInternal.getAppContext(), threatTypeId, DEFAULT_SEVERITY);
    }

    public ThreatResponseRule getThreatResponse(int threatTypeId) {
        // Delegates, so both names always give an equal, newly built rule.
        return getThreatRule(threatTypeId);
    }

    /**
     * Null when the threat type has no text entry; without the server's policy none has one.
     */
    public ThreatResponseEntry getThreatEntry(int threatTypeId) {
        return null;
    }

    /**
     * "" for a key with no text; without the server's policy no key has one.
     */
    public String getText(String key) {
        return "";
    }

    /**
     * Encrypts with the app's key from CryptoUtils.
     */
    public String encrypt(String value) {
        Context context = ZDetectionInternal.getAppContext();
        // decrypt uses the same alias, which is what lets it read back what this returns.
        return CryptoUtils.a(CryptoUtils.a(context, CryptoUtils.keyAlias), value);
    }

    /**
     * Decrypts what encrypt returned.
     */
    public String decrypt(String value) {
        Context context = ZDetectionInternal.getAppContext();
        return CryptoUtils.b(CryptoUtils.a(context, CryptoUtils.keyAlias), value);
    }

    /**
     * The texts shown for one threat type.
     */
    public static class ThreatResponseEntry {
        public final Texts texts = new Texts();

        public static class Texts {
            /**
             * Both texts start as "" rather than null, so callers can show them without a null
             * check.
             */
            public String alertText = "";
            public String summary = "";
        }
    }
}
