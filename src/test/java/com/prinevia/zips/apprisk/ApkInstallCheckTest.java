/*
 * Checks the install path for an APK file. startApp brings up the app and ManualScanTest writes a
 * file with the EICAR content. The installer component is enabled, and the package manager must
 * resolve the VIEW intent to ZipsPackageInstaller. The installer is then started with that intent.
 * It shows its scanning view first; once the scan finds malware, it shows the malware view and the
 * install-anyway button and hides the plain install button.
 */
package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.assacnetworks.zips.R;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsPackageInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Opening a downloaded APK through the package-install VIEW intent runs the malware check before installing. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallCheckTest {

    @Test
    public void openingMaliciousApkShowsMalwareFound() throws Exception {
        AppTestSupport.startApp();
        Application app = RuntimeEnvironment.getApplication();
        File apk = ManualScanTest.download("dropper.apk", ManualScanTest.EICAR);
        // The installer is enabled before the resolve below, which expects this activity as the
        // handler.
        ZipsPackageInstaller.setEnabled(true);
        // A device always has its primary external storage (Robolectric lists none until one is added).
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());

        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // With flags 0, this returns the best-matching activity for the file URI and the
        // package-archive MIME type.
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(ZipsPackageInstaller.class.getName(), handler.activityInfo.name);

        ZipsPackageInstaller check = Robolectric.buildActivity(ZipsPackageInstaller.class, view).setup().get();
        // This is checked right after setup, before waitFor lets the scan's result through, so the
        // scanning view must be the first state shown.
        assertEquals(View.VISIBLE, check.findViewById(R.id.installer_scanning).getVisibility());
        AppRiskListTest.waitFor(() -> check.findViewById(R.id.installer_malware_found).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, check.findViewById(R.id.installer_malware_found).getVisibility());
        assertEquals(View.VISIBLE, check.findViewById(R.id.install_anyway_button).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.install_button).getVisibility());
    }
}
