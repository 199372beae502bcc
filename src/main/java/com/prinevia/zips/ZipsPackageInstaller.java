/*
 * Handles an install intent by scanning the package before passing it on to a system installer.
 * Intents whose URI is neither file nor content go straight to the installer. File URIs are
 * scanned in place, while content URIs are first copied into a cache file by ContentStagingTask.
 * scanFile starts the engine scan after a one-second delay, and scanCallback gathers malicious
 * apps, then moves the screen to a result state on the UI thread. setState shows the views and
 * buttons for each state, and the buttons launch the installer, delete flagged APKs or abort; the
 * staged copy is deleted once a result is known or the activity finishes.
 */
package com.prinevia.zips;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.config.EntitlementFeature;
import com.prinevia.zdetection.api.v1.enums.ScanType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.api.v1.malware.MaliciousAppInfo;
import com.prinevia.zdetection.api.v1.malware.MalwareScanCallback;
import com.prinevia.zdetection.api.v1.malware.MalwareScanController;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ui.util.ActivityUtils;
import com.prinevia.zips.ui.util.CircularProgressHelper;
import com.prinevia.zips.ui.util.NetworkStatusHelper;
import com.prinevia.zips.ui.util.PackageFileUtils;
import com.prinevia.zips.ui.util.ThreadingHelper;
import com.prinevia.zips.ui.util.ThreatShieldView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Intercepts APK installation requests, scans the package for malware and then hands it
 * to the system installer if the user chooses to continue.
 */
public class ZipsPackageInstaller extends AppCompatActivity {
    private View abortButton;
    private View deleteApkButton;
    private View installAnywayButton;
    private View installButton;
    private View successView;
    private View scanningView;
    private View malwareFoundView;
    private View noNetworkView;
    private View noFileView;

    private ThreatShieldView statusView;
    /**
     * Starts as null, so the first setState call always applies.
     */
    private ScanState state = null;
    /**
     * Cache copy made from a content URI, owned by this activity and removed only through
     * deleteStagedFile.
     */
    private File stagedFile;

    /**
     * Appended by onMaliciousApp and read by onScanComplete and the delete listener; it can hold
     * several entries for one appPath.
     */
    private List<MaliciousAppInfo> malwareList = new ArrayList<>();
    private ContentStagingTask scanTask;
    /**
     * Set by finish, onDestroy and abort; onScanComplete checks it so a late callback does not
     * update views after the activity is done.
     */
    private boolean userAborted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri mPackageURI = getIntent().getData();
        log("\tmPackageURI: " + mPackageURI);
        log("\tScheme: " + mPackageURI.getScheme());

        // Only file and content schemes are handled here; any other intent is forwarded unchanged
        // and the activity ends before a layout is set.
        if (!TextUtils.equals(mPackageURI.getScheme(), "file") && !TextUtils.equals(mPackageURI.getScheme(), "content")) {
            launchInstaller(getIntent());
            // cannot handle this scheme
            finish();
            return;
        }


        setContentView(R.layout.zipspackageinstaller);

        // Holding the orientation prevents a rotation from recreating the activity, which would
        // rerun onCreate and start the scan again.
        ActivityUtils.lockToCurrentRotation(this);
        // Views must be found before listeners are bound and before setState is called, since both
        // dereference them.
        findViews();
        bindClickListeners();

        // Without Wi-Fi or mobile data no scan is started; NO_NETWORK offers only the
        // install-anyway button.
        if (!NetworkStatusHelper.isWifiConnected() && !NetworkStatusHelper.isMobileConnected()) {
            setState(ScanState.NO_NETWORK);
        } else {
            if (TextUtils.equals(mPackageURI.getScheme(), "file")) {
                final File file = new File(mPackageURI.getPath());

                log("Want to install: name=" + file.getName());
                log("                 path=" + file.getPath());
                log("                 absolute=" + file.getAbsolutePath());
                log("                 exists=" + file.exists());
                log("                 canRead=" + file.canRead());
                log("                 canWrite=" + file.canWrite());
                log("                 hasReadPermission=" + hasReadStoragePermission());
                log("                 hasWritePermission=" + hasWriteStoragePermission());

                // A missing or unreadable file leads to NO_FILE, whose only action is abort.
                if (file.exists() && file.canRead()) {
                    setState(ScanState.SCANNING);
                    scanFile(file);
                } else {
                    setState(ScanState.NO_FILE);
                }
            } else {
                if (TextUtils.equals(mPackageURI.getScheme(), "content")) {
                    // SCANNING is shown while the copy runs; onPostExecute sets SCANNING again,
                    // which setState ignores because the state is unchanged.
                    setState(ScanState.SCANNING);
                    scanTask = new ContentStagingTask(mPackageURI);
                    scanTask.execute();
                    return;
                } else {
                    // cannot handle this scheme
                    log("\tCannot handle scheme: " + mPackageURI.getScheme());
                    setState(ScanState.ERROR);
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Stops a staging copy that has not finished; cancel(true) may interrupt its thread.
        if (scanTask != null && scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            scanTask.cancel(true);
        }
        // Done after super.finish so the temp copy is removed on every exit path that goes through
        // finish.
        deleteStagedFile();
        userAborted = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userAborted = true;
    }

    private void deleteStagedFile() {
        if (stagedFile != null) {
            stagedFile.delete();
            stagedFile = null;
        }
    }

    private boolean hasReadStoragePermission() {
        // From Android M on, storage read access is a runtime grant; before M, permissions are
        // granted at install, so it checks the requested list, and WRITE also implies READ access
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            ZPermissionChecker permissionChecker = new ZPermissionChecker(getApplicationContext());
            return permissionChecker.getRequestedPermissions().contains(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                    permissionChecker.getRequestedPermissions().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private boolean hasWriteStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ZPermissionChecker zPermissionChecker = new ZPermissionChecker(getApplicationContext());

            // Either the WRITE_EXTERNAL_STORAGE or the MANAGE_EXTERNAL_STORAGE status being
            // granted counts as write access.
            return zPermissionChecker.getPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                    zPermissionChecker.getPermissionStatus(Manifest.permission.MANAGE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        } else {
            ZPermissionChecker zPermissionChecker = new ZPermissionChecker(getApplicationContext());
            return zPermissionChecker.getRequestedPermissions().contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void bindClickListeners() {
        installAnywayButton.setOnClickListener(installClickListener);
        installButton.setOnClickListener(installClickListener);

        // The same permission check gates hiding in findViews and showing in MALWARE_FOUND, so the
        // button is live only when it can be shown.
        if (hasWriteStoragePermission())
            deleteApkButton.setOnClickListener(deleteClickListener);

        abortButton.setOnClickListener(abortClickListener);
    }

    final OnClickListener installClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Copies only the action, data and type of the incoming intent, so its extras and
                // flags are not carried over.
                final Intent installIntent = new Intent(getIntent().getAction());
                installIntent.setDataAndType(getIntent().getData(), getIntent().getType());
                launchInstaller(installIntent);
            } catch (Exception e) {
                log("Exception: " + e);
            }
            // Finishing deletes the staged copy; the installer receives the original URI, not the
            // copy, so that deletion does not affect it.
            finish();
        }
    };

    final OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            List<String> path_list = new ArrayList<>();

            // For each flagged app, a path that exists is deleted directly; otherwise external
            // storage is searched for APKs of that package, and each match is deleted.
            for (MaliciousAppInfo app : malwareList) {
                File packageFile = new File(app.appPath);

                log("malware: source=" + app.apkSource);
                log("malware: packageName=" + app.packageName);
                log("malware: apkHash=" + app.apkHash);
                log("malware: appName=" + app.appName);
                log("malware: malwareName=" + app.malwareName);
                log("delete file: path=" + app.appPath);
                log("delete file: exists=" + packageFile.exists());

                // The path is recorded before any delete attempt, so a second entry with the same
                // appPath is skipped even if the first delete failed.
                if (!path_list.contains(app.appPath)) {
                    path_list.add(app.appPath);
                } else {
                    log("\tAlready handled this file.");
                    continue;
                }

                if (packageFile.exists()) {
                    log("\tDelete file directly...");
                    PackageFileUtils.deleteMediaFile(getApplicationContext(), packageFile);
                } else {
                    log("\tSearching for file to delete...");
                    // The search starts at the root of external storage.
                    String dir = Environment.getExternalStorageDirectory() + "/";
                    File exDir = new File(dir);
                    List<File> def = PackageFileUtils.findApksByPackage(exDir, app.packageName);
                    // A failed delete is only logged; the remaining files and apps are still
                    // processed.
                    for (File z : def) {
                        log("\tDeleting: " + z.getAbsolutePath());
                        if (!z.delete()) {
                            log("\tDelete failed!");
                        }
                    }
                }
            }

            finish();
        }
    };

    final OnClickListener abortClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            userAborted = true;
            finish();
        }
    };

    private void findViews() {
        installButton = findViewById(R.id.install_button);
        installAnywayButton = findViewById(R.id.install_anyway_button);

        deleteApkButton = findViewById(R.id.delete_apk_button);
        if(!hasWriteStoragePermission()) deleteApkButton.setVisibility(View.GONE);

        abortButton = findViewById(R.id.abort_button);

        successView = findViewById(R.id.installer_success);
        scanningView = findViewById(R.id.installer_scanning);
        malwareFoundView = findViewById(R.id.installer_malware_found);
        noNetworkView = findViewById(R.id.installer_no_network);
        noFileView = findViewById(R.id.installer_no_file);

        // statusView wraps the activity's content root.
        statusView = new ThreatShieldView(findViewById(android.R.id.content));
    }

    /**
     * Launches the intent only when some resolving activity belongs to a package starting with
     * "com.google." or "com.android."; it picks the first such match in resolver order, and
     * otherwise nothing is started.
     */
    private void launchInstaller(Intent installIntent) {
        log("launchAndroidInstaller(): " + installIntent);
        final PackageManager pm = getPackageManager();
        if (pm == null) {
            return;
        }
        // For resolvers [com.other.installer, com.android.packageinstaller], the loop below sets
        // the flag and the second loop picks the second entry.
        List<ResolveInfo> list = pm.queryIntentActivities(installIntent, PackageManager.GET_RESOLVED_FILTER);
        log("\tInstallers: " + list.size());
        boolean PreferredAppAvailable = false;
        for (ResolveInfo ri : list) {
            log("\tpackageName: " + ri.activityInfo.applicationInfo.packageName);
            if (ri.activityInfo.applicationInfo.packageName.startsWith("com.google.")) {
                PreferredAppAvailable = true;
            }
            if (ri.activityInfo.applicationInfo.packageName.startsWith("com.android.")) {
                PreferredAppAvailable = true;
            }
        }
        if (PreferredAppAvailable) {
            for (ResolveInfo info : list) {
                String installers = info.activityInfo.applicationInfo.packageName;
                if (installers.startsWith("com.google.") || installers.startsWith("com.android.")) {
                    installIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // setFlags replaces any existing flags with the URI read grant, so the
                        // chosen installer can open the package URI from N on.
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivity(installIntent);
                    break;
                }
            }
        }
    }

    /**
     * The scan begins one second after submission on ThreadingHelper's executor; any earlier
     * controller is stopped first.
     */
    private void scanFile(final File file) {
        log("scanFile: " + file);
        ThreadingHelper.submitDelayed(new Runnable() {
            @Override
            public void run() {
                log("Start Scan...");
                if (scanController != null) {
                    scanController.stopScan();
                }

                ScanType scanType;

                // The stat defaults to true when absent, so without it the scan is LOCAL even when
                // a network is connected; LOCAL_AND_SERVER needs the stat false, no local-only
                // entitlement, and a connection.
                if (ZipsStatistics.getBooleanStat("STAT_BLOCK_REMOTE_SCAN", true) || ZDetectionInternal.isEntitlementEnabled(EntitlementFeature.RUN_APP_SCAN_LOCAL_ONLY)) {
                    log("Remote Scan is blocked by the server. Only using local DB for scan.");
                    scanType = ScanType.LOCAL;
                } else if (NetworkStatusHelper.isNetworkConnected()) {
                    scanType = ScanType.LOCAL_AND_SERVER;
                } else {
                    scanType = ScanType.LOCAL;
                }

                List<File> files = new ArrayList<>();
                files.add(file);
                // The controller is kept so a later scanFile call can stop this scan.
                scanController = ZDetectionInternal.startMalwareFileScan(getApplicationContext(), scanCallback, files, scanType, false);
            }
        }, 1000L);
    }

    private void setThreatSeverity(boolean critical) {
        // Only two severities are used: CRITICAL for malware found, LOW for every other state.
        statusView.setSeverity(critical ? ThreatSeverity.CRITICAL : ThreatSeverity.LOW);
    }

    /**
     * Process-wide cache of the last value passed to setEnabled.
     */
    private static Boolean enabledState = null;

    public static void setEnabled(boolean enabled) {
        log("setEnabled: " + enabled);
        // Null before the first call, so the first call always toggles the component;
        // setEnabled(true) twice calls ActivityUtils only once.
        if (enabledState == null || enabledState != enabled) {
            ActivityUtils.setActivityEnabled(ZipsPackageInstaller.class, enabled);
        }
        enabledState = enabled;
    }

    private enum ScanState {SCANNING, MALWARE_FOUND, SUCCESS, ERROR, NO_NETWORK, NO_FILE}

    private MalwareScanController scanController;

    private final MalwareScanCallback scanCallback = new MalwareScanCallback() {
        // Set by onScanError and not reset here, so once set every later completion through this
        // callback reports ERROR.
        boolean scanError = false;

        @Override
        public void onMaliciousApp(MaliciousAppInfo mal) {
            log("onMaliciousApp(" + mal + ")");
            // Entries are appended and kept for the activity's lifetime.
            malwareList.add(mal);
        }

        /**
         * Called when a scan completes
         */
        @Override
        public void onScanComplete() {
            // View changes are posted to the UI thread, because setState touches views.
            if (!userAborted) {
                log("onScanComplete: currentState=" + state);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An error takes priority: an error with two flagged apps still yields
                        // ERROR, zero flagged apps yields SUCCESS, and one or more yields
                        // MALWARE_FOUND.
                        if (scanError) {
                            log("onScanComplete() experienceScanError=" + scanError);
                            setState(ScanState.ERROR);
                        } else if (malwareList.size() == 0) {
                            log("onScanComplete() malwareFound=" + malwareList.size());
                            setState(ScanState.SUCCESS);
                        } else {
                            log("onScanComplete() malwareFound=" + malwareList.size());
                            setState(ScanState.MALWARE_FOUND);
                        }
                    }
                });
            } else {
                log("Scan callback returned after user aborted.");
            }
        }

        @Override
        public void onScanError(Exception e) {
            scanError = true;
            log("onScanError(" + e + ")");
        }

        @Override
        public void onScanProgress(int progress, String appName) {
            log("onScanProgress(" + progress + ")");
        }

        @Override
        public void onScanStart(int totalFiles) {
            log("onScanStart(" + totalFiles + ")");
        }
    };

    private void setState(ScanState newState) {
        log("setState: " + newState);
        // A repeated state is ignored, so its views and progress ring are not reset.
        if (state == newState) return;

        // Everything is hidden first, so each case only has to show its own views.
        installButton.setVisibility(View.GONE);
        installAnywayButton.setVisibility(View.GONE);
        deleteApkButton.setVisibility(View.GONE);
        abortButton.setVisibility(View.GONE);
        scanningView.setVisibility(View.GONE);
        malwareFoundView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        noFileView.setVisibility(View.GONE);

        switch (newState) {
            case NO_FILE:
                setThreatSeverity(false);
                abortButton.setVisibility(View.VISIBLE);
                noFileView.setVisibility(View.VISIBLE);
                break;
            case SCANNING:
                setThreatSeverity(false);
                abortButton.setVisibility(View.VISIBLE);
                scanningView.setVisibility(View.VISIBLE);

                // Each entry into SCANNING starts a new progress ring on the content view.
                new CircularProgressHelper(
                        findViewById(android.R.id.content), 15,
                        R.id.splash_outline, R.color.loading_ring_bg_outline_color, R.color.loading_ring_bg_color,
                        R.id.splash_progress, R.color.loading_ring_fg_outline_color, R.color.loading_ring_fg_color)
                        .start(3600L);

                break;
            case MALWARE_FOUND:
                // Once a result is known the copy is no longer needed, since installing uses the
                // original intent data.
                deleteStagedFile();
                setThreatSeverity(true);
                installAnywayButton.setVisibility(View.VISIBLE);
                if (hasWriteStoragePermission())
                    deleteApkButton.setVisibility(View.VISIBLE);

                malwareFoundView.setVisibility(View.VISIBLE);
                break;
            case SUCCESS:
                deleteStagedFile();
                setThreatSeverity(false);
                installButton.setVisibility(View.VISIBLE);
                successView.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                // ERROR deletes the staged copy and then falls through, so it shows the same
                // install-anyway button and no-network view as NO_NETWORK.
                deleteStagedFile();
            case NO_NETWORK:
                setThreatSeverity(false);
                installAnywayButton.setVisibility(View.VISIBLE);
                noNetworkView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Copies the content behind a content URI into a temporary APK file in the cache directory.
     */
    private final class ContentStagingTask extends AsyncTask<Uri, Void, File> {
        /**
         * The source comes from the constructor; execute is called with no arguments, so the
         * varargs of doInBackground are not used.
         */
        private Uri sourceUri;

        ContentStagingTask(Uri uri) {
            sourceUri = uri;
        }

        @Override
        protected File doInBackground(Uri... v) {
            log("SaveFileFromContent: doInBackground(" + sourceUri + ")");
            final String PACKAGE_SUFFIX = ".apk";
            OutputStream out;
            InputStream in;
            File tempFile;
            try {
                // Creates a uniquely named "package…apk" file in the app's cache directory.
                tempFile = File.createTempFile("package", PACKAGE_SUFFIX, getCacheDir());
                in = getContentResolver().openInputStream(sourceUri);
                out = null;
                // Output opens only when the input stream is non-null; a null stream returns null,
                // which onPostExecute turns into NO_FILE.
                if (in != null) out = new FileOutputStream(tempFile);
                if (in == null) {
                    return null;
                }
                byte[] buf = new byte[4096];
                int len;
                // Copies in 4096-byte chunks until read returns -1 or the task is cancelled.
                while ((len = in.read(buf)) >= 0 && !isCancelled()) {
                    out.write(buf, 0, len);
                }
            } catch (Exception e) {
                log("ZipsPackageInstaller",
                        "Error staging apk from content URI", e);
                // Any failure returns null, which also leads to NO_FILE.
                return null;
            }
            return tempFile;
        }

        @Override
        protected void onPostExecute(File stagedFile) {
            if (!isCancelled()) {
                if (stagedFile != null && stagedFile.exists()) {
                    // Stored before scanning so that finish or the result states delete it.
                    ZipsPackageInstaller.this.stagedFile = stagedFile;
                    setState(ScanState.SCANNING);
                    scanFile(stagedFile);
                } else {
                    // A null result or a missing file ends in NO_FILE.
                    setState(ScanState.NO_FILE);
                }
            }
        }
    }

    static void log(String msg, Object... params) {
    }
}
