/*
 * Lookups over PackageManager that never throw for a missing package. Each public method turns a
 * null context, a null package name or NameNotFoundException into an empty result (null, false, 0
 * or ""). Private helpers fetch the ApplicationInfo or the first signing Signature.
 * getDeveloperName parses that signature as an X.509 certificate and picks a name from its
 * subject.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * Facts about installed packages, from the PackageManager. The methods without a Context use the
 * application context held by ZDetectionInternal.
 */
public class ApkUtil {

    /**
     * A null context yields no PackageManager, which every caller treats as "not installed".
     */
    private static PackageManager getPackageManager(Context context) {
        return context == null ? null : context.getPackageManager();
    }

    /**
     * Flags 0 is enough here, since only flags, sourceDir and the label are read from the result.
     */
    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        PackageManager pm = getPackageManager(context);
        if (pm == null || packageName == null) {
            return null;
        }
        try {
            return pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isPackageInstalled(String packageName) {
        // Also false when ZDetectionInternal holds no application context yet.
        return getApplicationInfo(ZDetectionInternal.getAppContext(), packageName) != null;
    }

    /**
     * @return the app's label, or the package name when it is not installed
     */
    public static String getApkLabel(String packageName) {
        Context context = ZDetectionInternal.getAppContext();
        ApplicationInfo info = getApplicationInfo(context, packageName);
        if (info == null) {
            // A null package name gives "" rather than null, so the result is never null.
            return packageName == null ? "" : packageName;
        }
        return String.valueOf(info.loadLabel(context.getPackageManager()));
    }

    /**
     * @return the path of the installed APK, or null when the package is not installed
     */
    public static String getApkPath(String packageName) {
        ApplicationInfo info = getApplicationInfo(ZDetectionInternal.getAppContext(), packageName);
        return info == null ? null : info.sourceDir;
    }

    /**
     * Whether the file lies in the shared Download directory.
     */
    public static boolean isInDownloadDirectory(String path) {
        if (path == null) {
            return false;
        }
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The trailing separator stops a sibling such as .../Download2/a.apk, and the Download
        // directory itself, from matching. Both .../Download/a.apk and files in its subfolders do
        // match.
        return path.startsWith(downloads.getAbsolutePath() + File.separator);
    }

    /**
     * The developer shown for an app (see getDeveloperName).
     */
    public static String getApkDetail(Context context, String packageName) {
        return getDeveloperName(context, packageName);
    }

    /**
     * The organisation (else the common name) of the app's signing certificate, "" when unknown.
     */
    public static String getDeveloperName(Context context, String packageName) {
        Signature signature = getFirstSignature(context, packageName);
        if (signature == null) {
            return "";
        }
        try {
            // The signature bytes are the DER-encoded certificate; a cast or parse failure falls
            // to the catch below.
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            String organisation = "";
            String commonName = "";
            // RFC 2253 form, e.g. "CN=Jane Doe,O=Example Ltd,C=US"; escaped commas stay in values.
            for (String part : certificate.getSubjectX500Principal().getName().split("(?<!\\\\),")) {
                if (part.startsWith("O=")) {
                    organisation = part.substring(2).replace("\\", "");
                } else if (part.startsWith("CN=")) {
                    commonName = part.substring(3).replace("\\", "");
                }
            }
            return organisation.length() > 0 ? organisation : commonName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the first install time (ms), 0 when the package is not installed
     */
    public static long getInstallTime(Context context, String packageName) {
        PackageManager pm = getPackageManager(context);
        if (pm == null || packageName == null) {
            return 0;
        }
        try {
            // firstInstallTime is kept across updates; 0 also stands for unknown.
            return pm.getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * @param includeSystem whether system apps are listed too
     * @return the package names of the installed apps
     */
    public static List<String> getInstalledPackages(Context context, boolean includeSystem) {
        List<String> packages = new ArrayList<>();
        PackageManager pm = getPackageManager(context);
        if (pm == null) {
            return packages;
        }
        // Only FLAG_SYSTEM is tested, so updated system apps, which keep that flag, are left out
        // too. On Android 11 and later, the list holds only packages visible to this app.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (includeSystem || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    /**
     * @return the app's signing certificate in hex (Signature.toCharsString), null when unknown
     */
    public static String getSignature(Context context, String packageName) {
        Signature signature = getFirstSignature(context, packageName);
        return signature == null ? null : signature.toCharsString();
    }

    public static boolean isSystemPackage(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Only the first signer is used, by both getSignature and getDeveloperName. An app with
     * several signers is described by whichever one the platform lists first.
     */
    @SuppressWarnings("deprecation")
    private static Signature getFirstSignature(Context context, String packageName) {
        PackageManager pm = getPackageManager(context);
        if (pm == null || packageName == null) {
            return null;
        }
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // A missing or empty signatures array is treated like an unknown package.
            return info.signatures == null || info.signatures.length == 0 ? null : info.signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
