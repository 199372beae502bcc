// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.log.AuditLog (the SDK can't be had).
// It records whether audit logging is enabled and the rules set. The stand-in device keeps no audit
// log, so a dump is refused (false) and no DUMP_LOG_RESULT is broadcast.
package com.samsung.android.knox.log;

import android.os.ParcelFileDescriptor;

public class AuditLog {

    private boolean enabled;
    private AuditLogRulesInfo rules;

    public synchronized boolean isAuditLogEnabled() {
        return enabled;
    }

    /**
     * Only sets the flag; Knox starts recording audit events.
     */
    public synchronized boolean enableAuditLog() {
        enabled = true;
        return true;
    }

    public synchronized boolean setAuditLogRules(AuditLogRulesInfo rulesInfo) {
        rules = rulesInfo;
        return true;
    }

    public synchronized AuditLogRulesInfo getAuditLogRules() {
        return rules;
    }

    public boolean dumpLogFile(long begin, long end, String filter, ParcelFileDescriptor outputFile) {
        return false;
    }
}
