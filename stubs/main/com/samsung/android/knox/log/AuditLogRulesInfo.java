// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.log.AuditLogRulesInfo (the SDK can't
// be had): the audit log rules callers set.
package com.samsung.android.knox.log;

public class AuditLogRulesInfo {

    private boolean kernelLogsEnabled;
    private int severityRule;

    public void setKernelLogsEnabled(boolean enabled) {
        kernelLogsEnabled = enabled;
    }

    public boolean isKernelLogsEnabled() {
        return kernelLogsEnabled;
    }

    public void setSeverityRule(int severity) {
        severityRule = severity;
    }

    public int getSeverityRule() {
        return severityRule;
    }
}
