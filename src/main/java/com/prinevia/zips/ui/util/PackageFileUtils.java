package com.prinevia.zips.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsApp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PackageFileUtils {
    /**
     * Deletes a file from the media store, then attempts to delete the file directly.
     * @param context - The context used to get the content resolver
     * @param file - the file to delete
     *
     * @return - true if the file is successfully deleted, false otherwise
     */
    public static boolean deleteMediaFile(Context context, final File file) {
        // Matches the media store row by its absolute DATA path.
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[] {file.getAbsolutePath()};
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");

        contentResolver.delete(filesUri, where, selectionArgs);

        // If the file survived the first delete, the media store delete is repeated and the file
        // is removed directly.
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
            file.delete();
        }

        return !file.exists();
    }

    public static String getAppLabel(Context mContext, String packageName) {
        try {
            final PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            return applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            // On any failure, such as a package that is not installed, the package name is
            // returned as the label.
            return packageName;
        }
    }

    /**
     * @param packageName package name of app
     * @return apk path or empty string if package is not found
     */
    public static String getApkPath(String packageName) {
        String apkPath = "";
        try {
            PackageManager pm = ZDetectionInternal.getAppContext().getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(packageName, 0);
            if (app != null) {
                // The result is publicSourceDir, so it can be null.
                apkPath = app.publicSourceDir;
            }
        } catch (Exception e) {
            final String message = "\tException: " + e;
        }
        return apkPath;
    }

    /**
     * Traverses all files in input directory, matching on package name, and returns
     * a list of matching files.
     *
     * @param baseDirectory - The directory in which to look for the file(s)
     * @param packageName      - The package name to match against
     * @return - A list of matching files.
     */

    public static List<File> findApksByPackage(final File baseDirectory, final String packageName) {
        final String msg1 = "getApksByPackage(): " + baseDirectory.getAbsolutePath();
        final String msg2 = "\tPackage=" + packageName;

        final PackageManager packageManager = ZipsApp.getInstance().getPackageManager();
        final List<File> matching = new ArrayList<>();
        // Breadth-first walk using a queue of files. listFiles returns null for an unreadable
        // directory, which is treated as empty; this applies to the base directory and to
        // any subdirectory.
        final File[] baseFiles = baseDirectory.listFiles();
        final Queue<File> files = new LinkedList<>(Arrays.asList(baseFiles != null ? baseFiles : new File[0]));

        while (!files.isEmpty()) {
            final File file = files.remove();
            if (file.isDirectory()) {
                final String msg3 = "\tChecking directory:" + file.getAbsolutePath();
                final File[] children = file.listFiles();
                Queue<File> moreFiles = new LinkedList<>(Arrays.asList(children != null ? children : new File[0]));
                files.addAll(moreFiles);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                try {
                    final PackageInfo info = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (TextUtils.equals(packageName, info.packageName)) {
                        final String msg4 = "\tAdding :" + file.getAbsolutePath();
                        matching.add(file);
                    }
                } catch (Throwable e) {
                    final String msg5 = "\tInvalid APK: " + file.getName();
                }
            }
        }
        final String msg6 = "\tReturning: " + matching.size() + " files.";
        return matching;
    }

    /**
     * Checks whether the path is in the downloads directory or on external storage
     */
    public static boolean isOnExternalStorage(String path) {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        final String msg1 = "\tpath=" + path;
        final String msg2 = "\tdownload=" + downloadDir.getPath();
        final String msg3 = "\texternal=" + Environment.getExternalStorageDirectory().getPath();

        // A plain prefix test, so a path like "/sdcard2" also matches "/sdcard". A null path gives
        // false.
        return ((path != null) && (path.startsWith(downloadDir.getPath()) ||
                path.startsWith(Environment.getExternalStorageDirectory().getPath()) ||
                path.startsWith("/sdcard")));
    }
}
