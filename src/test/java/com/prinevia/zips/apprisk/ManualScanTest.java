/*
 * Drives a manual malware scan end to end under Robolectric. It starts the main activity past the
 * licence check, installs three packages, writes a file into the public downloads folder and marks
 * the first engine scan as done, which lets the apps detail screen offer the manual scan. The scan
 * service is built by Robolectric and registered as the binder for its own component, so when the
 * screen binds and starts it, the test can hand the started intent to that same instance. The test
 * then waits for a malicious find and reads the file name from the results dialog.
 */
package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.services.MalwareScanService;
import com.prinevia.zips.services.ScanState;
import com.prinevia.zips.ui.scanner.AppsDetailFragment;
import com.prinevia.zips.ui.scanner.ScanFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The manual malware scan from the apps detail screen: it runs to the end and lists the malicious download. */
@RunWith(RobolectricTestRunner.class)
public class ManualScanTest {
    /** The standard anti-virus test file (EICAR); its hash is in the scan stand-in's list of known malware. */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /**
     * Writes the content as US-ASCII bytes to a file in the public downloads directory and returns
     * it. The directory is created first because a fresh Robolectric file system may not have it,
     * and a file of the same name is overwritten.
     */
    static File download(String name, String content) throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        File file = new File(downloads, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.US_ASCII));
        }
        return file;
    }

    /**
     * Gathers the text of every TextView under a view, depth first in child order, one per line. A
     * view that is neither a TextView nor a ViewGroup gives an empty string, so the result can be
     * searched for a name whatever the nesting of the layout.
     */
    static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @Test
    public void manualScanListsMaliciousDownload() throws Exception {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        AppRiskListTest.install("com.example.flashlight", "Bright Flashlight");
        AppRiskListTest.install("com.example.notes", "Simple Notes");
        AppRiskListTest.install("com.example.calculator", "Calc Plus");
        download("dropper.apk", EICAR);
        // The engine's first malware scan has finished, which enables the manual scan.
        ZipsStatistics.setStat("STAT_MALWARE_DATE", System.currentTimeMillis());

        // The platform side of the scan service: created, bindable, started when the screen starts it.
        ServiceController<MalwareScanService> service = Robolectric.buildService(MalwareScanService.class).create();
        // A bind to the service's component now returns this service's binder, so the screen talks
        // to the very instance the test later starts and inspects.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MalwareScanService.class),
                service.get().onBind(new Intent()));

        // The sticky UI event switches the activity to the apps detail screen, and idle lets the
        // main looper run that switch before the assertion.
        EventPoster.postSticky(SetUIEvent.APP_DETAIL);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AppsDetailFragment);
        AppTestSupport.currentScreen(activity).getView().findViewById(R.id.manual_scan).performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof ScanFragment);
        // Robolectric only records the start request; the test takes that intent and runs
        // startCommand on the built service itself, with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MalwareScanService.class.getName(), started.getComponent().getClassName());
        service.withIntent(started).startCommand(0, 1);

        // The scan finishes off the main thread, so the test polls for COMPLETE_MALICIOUS_FOUND;
        // the assertion after the wait fails plainly if that state never came.
        AppRiskListTest.waitFor(() -> service.get().getState() == ScanState.COMPLETE_MALICIOUS_FOUND);
        assertEquals(ScanState.COMPLETE_MALICIOUS_FOUND, service.get().getState());
        TextView button = AppTestSupport.currentScreen(activity).getView().findViewById(R.id.zscanner_button);
        // Once threats are found the scan button reads the show-threats string, and clicking it
        // opens the results dialog.
        assertEquals(app.getString(R.string.show_threats), button.getText().toString());
        button.performClick();
        AppTestSupport.idle();

        Dialog results = ShadowDialog.getLatestDialog();
        assertTrue(results.isShowing());
        String listed = allText(results.findViewById(R.id.malware_holder));
        // The listed text is the failure message, so a failing run shows what the dialog actually
        // listed.
        assertTrue(listed, listed.contains("dropper.apk"));
        // Only the downloaded file counts as malicious; none of the three installed packages may
        // be added.
        assertEquals(1, service.get().getMaliciousApps().size());
    }
}
