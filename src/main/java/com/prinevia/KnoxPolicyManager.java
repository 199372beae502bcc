/*
 * Wraps the Samsung Knox API for three jobs: setting MobileThreatDefense package rules for one
 * package, dumping the Knox audit log to a text file, and reading /proc entries through the
 * MobileThreatDefense handle. The handle, the active package name and the registration flag are
 * static, so all instances share them. readProcFile needs the handle, which only applyPackageRules
 * creates. The constructor registers two receivers: one re-applies rules for the active package
 * when Knox reports them removed, and the other wakes the wait in dumpAuditLog when a dump result
 * arrives.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.log.AuditLogRulesInfo;
import com.samsung.android.knox.mtd.MobileThreatDefense;
import com.prinevia.zdd.ZDD;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class KnoxPolicyManager extends JsonArgumentBase {

    /**
     * Created lazily by applyPackageRules and shared by all instances. While it is null,
     * hasPackageRules returns false and readProcFile throws.
     */
    public static MobileThreatDefense threatDefense;

    /**
     * The last package whose rules were set successfully. rulesRemovedReceiver re-applies rules
     * for it and does nothing while it is null.
     */
    public static String activePackage;

    /**
     * Only DUMP_LOG_RESULT wakes the waiter. The other audit actions it is registered for are only
     * logged.
     */
    public static final BroadcastReceiver dumpResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZLog.i("ZKNOX", "Received action : " + intent.getAction());
            if ("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT".equals(intent.getAction())) {
                synchronized (dumpLock) {
                    dumpLock.notifyAll();
                }
            }
        }
    };
    /**
     * The monitor that dumpAuditLog waits on and that dumpResultReceiver notifies.
     */
    public static final Object dumpLock = new Object();

    public KnoxPolicyManager(Context context) {
        super(context);
        // rulesRemovedReceiver is declared below, but instance field initialisers run right after
        // super(), so it is already set here. Registration failures are swallowed, so the object
        // is still built.
        try {
            context.registerReceiver(rulesRemovedReceiver, new IntentFilter("com.samsung.android.knox.intent.action.MTDL_PACKAGE_RULES_REMOVED"));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT");
            intentFilter.addAction("com.samsung.android.knox.intent.action.LOG_EXCEPTION");
            intentFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_CRITICAL_SIZE");
            intentFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_MAXIMUM_SIZE");
            intentFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_FULL_SIZE");
            context.registerReceiver(dumpResultReceiver, intentFilter);
        } catch (Exception e) {
            // ignore
        }
    }

    public final BroadcastReceiver rulesRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ZLog.i("ZKNOX", "Received: " + intent.getAction());
            // Reads the static field once into a local, so the null check and the call see the
            // same value.
            String packageName = activePackage;
            if (packageName != null) {
                try {
                    applyPackageRules(KnoxPolicyManager.this, packageName);
                } catch (RuntimeException e) {
                    ZLog.e("ZKNOX", "Re-applying package rules failed: " + e.getMessage());
                }
            }
        }
    };

    /**
     * Returns true only for Knox API level 29 or higher. On devices without the Knox classes or
     * method, the linkage error is caught and false is returned.
     */
    public static boolean isThreatApiAvailable(KnoxPolicyManager knoxPolicyManager) {
        boolean available = false;
        try {
            if (EnterpriseDeviceManager.getAPILevel() >= 29) {
                available = true;
            }
            return available;
        } catch (NoSuchMethodError | NoClassDefFoundError e) {
            ZLog.e("ZKNOX", "getInstance: exception occurred=" + e.getMessage());
            return false;
        } catch (Exception e) {
            ZLog.e("ZKNOX", "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
            return false;
        }
    }

    /**
     * Guards the one-time registration of function 32 with ZDD. Only the first successful
     * applyPackageRules call registers it, bound to the instance passed in that call.
     */
    public static boolean rulesRegistered = false;
    /**
     * Creates the Knox handle on first use, then sets the rules for packageName. The listed
     * negative codes throw a RuntimeException; 0 and every other code count as success.
     */
    public static boolean applyPackageRules(KnoxPolicyManager knoxThreatPolicy, String packageName) {
        if (threatDefense == null) {
            threatDefense = new MobileThreatDefense(knoxThreatPolicy.context);
        }
        ZLog.e("ZKNOX", "signed app=" + packageName);
        int packageRules = threatDefense.setPackageRules(packageName);
        if (packageRules == -104 || packageRules == -101 || packageRules == -100 || packageRules == -1) {
            ZLog.e("ZKNOX", "Set package rules failed reason=" + packageRules);
            throw new RuntimeException("Set package rules failed");
        }
        switch (packageRules) {
            case -108:
            case -107:
            case -106:
                ZLog.e("ZKNOX", "Set package rules failed reason=" + packageRules);
                throw new RuntimeException("Set package rules failed");
            case 0:
                ZLog.i("ZKNOX", "Initialized zMTD");
                break;
            default:
                break;
        }
        // activePackage is set only after the result codes are checked. A failed call therefore
        // leaves the previous package in place for the receiver.
        activePackage = packageName;
        if (!rulesRegistered) {
            ZDD.registerFunction(32, new ProcessListCommandHandler(knoxThreatPolicy), 200);
            rulesRegistered = true;
        }
        return true;
    }

    /**
     * Reports false until a handle exists, and never creates one.
     */
    public static boolean hasPackageRules(KnoxPolicyManager knoxThreatPolicy) {
        MobileThreatDefense defense = threatDefense;
        return defense == null ? false : defense.hasPackageRules();
    }

    /**
     * If auditing is off, it first enables kernel audit logging with severity rule 4. It then asks
     * Knox to write a gzip dump to knox_audit_dump.gz in app files and waits up to 5000 ms for the
     * result broadcast. Finally it inflates the dump into knox_audit_dump.txt and returns that
     * file's absolute path.
     */
    public String dumpAuditLog() throws IOException {
        AuditLog auditLogPolicy = EnterpriseKnoxManager.getInstance(this.context).getAuditLogPolicy();
        if (!auditLogPolicy.isAuditLogEnabled()) {
            AuditLogRulesInfo auditLogRulesInfo = new AuditLogRulesInfo();
            auditLogRulesInfo.setKernelLogsEnabled(true);
            auditLogRulesInfo.setSeverityRule(4);
            auditLogPolicy.setAuditLogRules(auditLogRulesInfo);
            ZLog.w("ZKNOX", "Enabling audit log: " + auditLogPolicy.enableAuditLog());
        }
        File fileStreamPath = this.context.getFileStreamPath("knox_audit_dump.gz");
        File fileStreamPath2 = this.context.getFileStreamPath("knox_audit_dump.txt");
        // Any earlier dump is deleted, so the new dump starts from an empty file. A createNewFile
        // failure is only logged, and the open call below, with MODE_CREATE, creates the file
        // anyway.
        if (fileStreamPath.exists()) {
            fileStreamPath.delete();
        }
        try {
            fileStreamPath.createNewFile();
        } catch (IOException e) {
            ZLog.e("ZKNOX", "Dump failed: " + e.getMessage());
        }
        ParcelFileDescriptor open = ParcelFileDescriptor.open(fileStreamPath,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        ZLog.i("ZKNOX", "dump logs : " + auditLogPolicy.dumpLogFile(-1L, -1L, null, open));
        int i = 5000;
        ZLog.w("ZKNOX", "Will now wait max " + i + "ms for audit log result...");
        try {
            // The wait ends on the DUMP_LOG_RESULT notify or after 5000 ms, whichever comes first.
            // An interrupt also ends it and is swallowed. notifyAll only wakes a thread already
            // waiting here.
            synchronized (dumpLock) {
                dumpLock.wait((long) i);
            }
        } catch (InterruptedException e2) {
        }
        ZLog.w("ZKNOX", "Finished waiting for audit log result");
        open.close();
        GZIPInputStream gZIPInputStream = new GZIPInputStream(new FileInputStream(fileStreamPath));
        FileOutputStream fileOutputStream = new FileOutputStream(fileStreamPath2);
        byte[] bArr = new byte[4096];
        // Copies in 4096-byte chunks until read returns 0 or -1, then closes both streams and
        // returns the text file's path.
        while (true) {
            int read = gZIPInputStream.read(bArr, 0, 4096);
            if (read <= 0) {
                gZIPInputStream.close();
                fileOutputStream.close();
                return fileStreamPath2.getAbsolutePath();
            }
            fileOutputStream.write(bArr, 0, read);
        }
    }

    /**
     * Only paths under /proc/ are read; any other path returns an empty string. For
     * /proc/123/status the first segment is all digits, so processProcReader gets "status" and pid
     * 123. For /proc/self/status or /proc/meminfo, procReader gets the rest of the path:
     * self/status or meminfo. A digits-only segment too large for an int makes parseInt throw
     * NumberFormatException.
     */
    public final String readProcFile(String path) {
        if (threatDefense == null) {
            throw new RuntimeException("No knoxThreatPolicy");
        } else if (!path.startsWith("/proc/")) {
            ZLog.i("ZKNOX", "returning ... " + path);
            return "";
        } else {
            String substring = path.substring("/proc/".length());
            int indexOf = substring.indexOf("/");
            if (indexOf < 0) {
                ZLog.i("ZKNOX", "reading proc file " + substring);
                return threatDefense.procReader(substring);
            } else if (indexOf <= 0 || !TextUtils.isDigitsOnly(substring.substring(0, indexOf))) {
                ZLog.i("ZKNOX", "reading proc file " + substring);
                return threatDefense.procReader(substring);
            } else {
                int parseInt = Integer.parseInt(substring.substring(0, indexOf));
                String substring2 = substring.substring(indexOf + 1);
                ZLog.i("ZKNOX", "reading proc PID file " + substring2 + " | " + parseInt);
                return threatDefense.processProcReader(substring2, parseInt);
            }
        }
    }

}
