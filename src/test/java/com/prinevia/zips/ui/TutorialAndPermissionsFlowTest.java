/*
 * Runs the tutorial started from the menu and the permission flow the SDK opens, building each
 * Activity by hand because Robolectric only records the intents the app starts. Each test takes
 * the started intent from a shadow, builds the activity from it and clicks through its pages. It
 * then asserts on stored preferences, requested permissions, result codes or the callback the flow
 * reports to. The permission test chains ZPermissionChecker, ZPermissionCheckActivity and
 * PermissionJustificationActivity, passing each result back by hand.
 */
package com.prinevia.zips.ui;

import static com.prinevia.zips.AppTestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.service.ZPermissionCheckActivity;
import com.prinevia.zdetection.utils.IntentSupplier;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ZipsDeviceAdminReceiver;
import com.prinevia.zips.ui.tutorial.ZipsTutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tutorial started from the menu, and the permission flow the SDK starts when it needs permissions.
 */
@RunWith(RobolectricTestRunner.class)
public class TutorialAndPermissionsFlowTest {

    @Test
    public void siteInsightTutorialRunsThroughItsPagesAndRecordsTheResult() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // The policy turns URL sharing on, which brings the site-insight tutorial.
        ZipsStatistics.setBooleanStat("STAT_PHISHING_URL_SHARING", true);
        // The statistic is set before the menu item is chosen, so the tutorial started from the
        // menu is the site-insight one checked below.
        MenuScreensTest.selectMenuItem(activity, R.id.menuTutorial);

        Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZipsTutorialActivity.class.getName(), started.getComponent().getClassName());
        // The tutorial only runs once built from the recorded intent; setup takes it through
        // create, start and resume.
        ZipsTutorialActivity tutorial = Robolectric.buildActivity(ZipsTutorialActivity.class, started).setup().get();
        idle();

        View page1 = tutorial.findViewById(R.id.phish_page1);
        View page2 = tutorial.findViewById(R.id.phish_page2);
        assertEquals(View.VISIBLE, page1.getVisibility());
        tutorial.findViewById(R.id.show_me).performClick();
        idle();
        assertEquals(View.VISIBLE, page2.getVisibility());
        assertEquals(View.GONE, page1.getVisibility());

        // Skipping on the second page still records the tutorial as COMPLETED in the tutorials
        // preferences, leaves none pending and finishes the activity.
        page2.findViewById(R.id.skip_site_insight).performClick();
        idle();
        assertEquals("COMPLETED", app.getSharedPreferences("tutorials", Context.MODE_PRIVATE).getString("SITE_INSIGHT", ""));
        assertTrue(ZipsApp.getInstance().getTutorialManager().getPendingTutorials(app).isEmpty());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void permissionFlowAsksForEachPermissionInTurn() {
        AppTestSupport.startBehindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        final List<List<String>> reports = new ArrayList<>();
        // The supplier gives the flow the app's justification intent and collects only the granted
        // list of each report. One report holding both permissions therefore means both were
        // granted in one pass.
        new ZPermissionChecker(app).requestPermissions(new IntentSupplier() {
            @Override
            public Intent getIntent() {
                return ZipsApp.getInstance().getConfiguration().getJustificationIntent(app);
            }

            @Override
            public void report(List<String> granted, List<String> denied, List<String> deniedDontAsk) {
                reports.add(granted);
            }
        }, Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE));

        Intent check = shadowOf(app).getNextStartedActivity();
        assertEquals(ZPermissionCheckActivity.class.getName(), check.getComponent().getClassName());
        ZPermissionCheckActivity checkActivity = Robolectric.buildActivity(ZPermissionCheckActivity.class, check).setup().get();
        // The check activity starts the justification pages for a result; the recorded intent
        // builds them, and their result is handed back at the end.
        ShadowActivity.IntentForResult justification = shadowOf(checkActivity).getNextStartedActivityForResult();
        PermissionJustificationActivity pages = Robolectric.buildActivity(PermissionJustificationActivity.class, justification.intent).setup().get();

        // The first page is an introduction; its ok leads to the first permission's justification.
        assertEquals(app.getString(R.string.permission_intro_title), text(pages, R.id.permission_title));
        pages.findViewById(R.id.ok).performClick();
        for (String permission : Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)) {
            assertEquals(new PermissionDescriptor(permission).getJustification(pages, 0), text(pages, R.id.permission_justification));
            pages.findViewById(R.id.ok).performClick();
            // Each ok requests exactly the one permission whose justification was shown, in the
            // order given to requestPermissions.
            assertArrayEquals(new String[]{permission}, shadowOf(pages).getLastRequestedPermission().requestedPermissions);
            shadowOf(app).grantPermissions(permission);
            // The grant is made in the application's shadow before the result is delivered, so
            // both agree that the permission is held.
            pages.onRequestPermissionsResult(123, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        assertTrue(pages.isFinishing());
        // After the last permission the pages finish with result code 99, which the test then
        // passes back to the check activity unchanged.
        assertEquals(99, shadowOf(pages).getResultCode());

        shadowOf(checkActivity).receiveResult(justification.intent, 99, null);
        idle();
        // Expected is a single report whose granted list holds both permissions in request order.
        assertEquals(Arrays.asList(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE)), reports);
    }

    @Test
    public void grantedDeviceAdminDoesNotSkipAllFilesAccess() {
        AppTestSupport.startBehindLicenceCheck();
        // With shared storage present and no all-files access, MANAGE_EXTERNAL_STORAGE still needs
        // the user's grant.
        ScreensTestDevice.sharedStorage();
        // The device admin receiver was enabled.
        ZipsDeviceAdminReceiver.deviceAdminEnabled = true;
        // The device-admin entry is listed first, and the receiver flag set above marks it as
        // granted.
        ArrayList<CharSequence> permissions = new ArrayList<>(Arrays.asList("prinevia.mock.permission.deviceadmin",
                Manifest.permission.MANAGE_EXTERNAL_STORAGE));
        Intent intent = ZipsApp.getInstance().getJustificationIntent().putCharSequenceArrayListExtra("permissions", permissions);
        PermissionJustificationActivity pages = Robolectric.buildActivity(PermissionJustificationActivity.class, intent).setup().get();

        pages.findViewById(R.id.ok).performClick();
        idle();
        // After one ok the pages stay open on the storage justification: the granted device admin
        // is passed over, but all-files access is still asked for.
        assertFalse(pages.isFinishing());
        assertEquals(new PermissionDescriptor(Manifest.permission.MANAGE_EXTERNAL_STORAGE).getJustification(pages, 0),
                text(pages, R.id.permission_justification));
    }

    /**
     * Throws if the id is missing from the activity or is not a TextView.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
