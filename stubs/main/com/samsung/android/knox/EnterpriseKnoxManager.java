// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.EnterpriseKnoxManager (the SDK can't
// be had): hands out the network analytics and audit log policies of the device.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.net.nap.NetworkAnalytics;

public class EnterpriseKnoxManager {

    private static EnterpriseKnoxManager instance;

    private final NetworkAnalytics networkAnalytics = new NetworkAnalytics();
    private final AuditLog auditLog = new AuditLog();

    private EnterpriseKnoxManager() {
    }

    public static synchronized EnterpriseKnoxManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseKnoxManager();
        }
        return instance;
    }

    public NetworkAnalytics getNetworkAnalytics() {
        return networkAnalytics;
    }

    public AuditLog getAuditLogPolicy() {
        return auditLog;
    }
}
