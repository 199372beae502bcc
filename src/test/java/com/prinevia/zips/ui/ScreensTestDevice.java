/*
 * Gives Robolectric tests a device with a shared storage volume on which the app lacks all-files
 * access, so screens that check that access take their not-granted path.
 */
package com.prinevia.zips.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What a device has where Robolectric has nothing, for the screens' tests. */
final class ScreensTestDevice {

    private ScreensTestDevice() {
    }

    /**
     * A device has a shared storage volume (Environment.isExternalStorageManager looks at the first one), and the
     * app has no all-files access until the user grants it.
     */
    static void sharedStorage() {
        ShadowEnvironment.addExternalDir("emulated");
        Application app = RuntimeEnvironment.getApplication();
        // MODE_DEFAULT, set for this app's own uid and package, leaves the access ungranted rather
        // than allowed.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
    }
}
