package com.prinevia.zdetection.api.v1.enums;

import java.util.Locale;

public class ThreatMatch {
    public MalwareType type;
    public double score;

    public ThreatMatch(MalwareType type, double score) {
        this.type = type;
        this.score = score;
    }

    /**
     * Does nothing; log calls made here have no effect.
     */
    public static void log(String s) {
    }

    /**
     * Builds a threat match from a malware type name.
     *
     * @return the new threat match instance
     */
    public static ThreatMatch forTypeName(String types, double score) {
        // Unrecognised names become GENERIC_MALWARE.
        MalwareType malwareType = MalwareType.fromName(types);
        return new ThreatMatch(malwareType, score);
    }

    /**
     * Builds a threat match from a malware type ordinal.
     *
     * @return the new threat match instance
     */
    public static ThreatMatch forTypeOrdinal(double types, double score) {
        // The ordinal arrives as a double and is truncated; for example 2.9 selects SPYWARE.
        MalwareType malwareType = MalwareType.fromOrdinal(types);
        return new ThreatMatch(malwareType, score);
    }

    /**
     * Detected malware type
     *
     * @return the type of the current threat match instance
     */
    public MalwareType getType() {
        return type;
    }

    /**
     * Detected malware score confidence
     *
     * @return the score of the current threat match instance
     */
    public double getScore() {
        return score;
    }

    @Override
    public String toString() {
        // Renders as "[TYPE:score]", for example "[ADWARE:0.5]".
        return "[" + this.type + ":" + this.score + "]";
    }

    public enum MalwareType {
        EXPLOIT,
        HACKTOOL,
        SPYWARE,
        RISKWARE,
        BANKER,
        ADWARE,
        TROJAN,
        GENERIC_MALWARE;

        public static MalwareType fromName(String name) {
            for (MalwareType t : values()) {
                // Compared case-insensitively under Locale.US, so "Trojan" matches TROJAN on any
                // device locale. A null name throws.
                if (t.name().toLowerCase(Locale.US).equals(name.toLowerCase(Locale.US))) {
                    return t;
                }
            }
            return GENERIC_MALWARE;
        }

        public static MalwareType fromOrdinal(double ordinal) {
            for (MalwareType t : values()) {
                // The cast truncates toward zero, so -0.5 selects EXPLOIT; values past the last
                // ordinal fall through to GENERIC_MALWARE.
                if (t.ordinal() == (int) ordinal)
                    return t;
            }
            log("\treturn: " + GENERIC_MALWARE.name());
            return GENERIC_MALWARE;
        }
    }
}
