/*
 * Robolectric tests of navigation in the main activity: slide-out menu items and sticky
 * SetUIEvents swap the fragment it shows and the title text above it, and several activities open
 * from the intents their callers build. Each menu or event check first posts DASHBOARD and calls
 * idle, so it starts from the dashboard, then acts and reads the current screen and the title
 * view. Robolectric runs no started activity by itself. The tests read each intent queued on the
 * application's shadow through nextStarted, and launch builds an activity from an intent where its
 * screen is checked. Every expected start is read off straight away, so later checks see only
 * their own intents.
 */
package com.prinevia.zips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.assacnetworks.zips.R;
import com.prinevia.AppRiskInfo;
import com.prinevia.shadows.ShadowZDetectionTester;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.service.ZPermissionCheckActivity;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.insight.SIUrlCheckActivity;
import com.prinevia.zips.services.MalwareScanService;
import com.prinevia.zips.ui.activation.ActivationFragment;
import com.prinevia.zips.ui.activation.camerax.CameraActivity;
import com.prinevia.zips.ui.activitymonitor.ActivityMonitorFragment;
import com.prinevia.zips.ui.apprisk.AppRiskDetailFragment;
import com.prinevia.zips.ui.apprisk.AppRiskFragment;
import com.prinevia.zips.ui.dangerzone.DangerZoneFragment;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.menu.RadarFragment;
import com.prinevia.zips.ui.menu.SlideOutMenu;
import com.prinevia.zips.ui.scanner.AppsDetailFragment;
import com.prinevia.zips.ui.scanner.ScanFragment;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;
import com.prinevia.zips.ui.tutorial.ZipsTutorialActivity;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The menu and the screens' SetUIEvents open their screens; the added activities open from their callers. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Started activities are read from this application's shadow, which holds intents started
     * through the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void menuOpensEachScreen() {
        // Site insight is listed while the user may control the local VPN.
        ZipsStatistics.setBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", true);
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // Before any navigation the title reads "Security".
        assertEquals("Security", title(activity));

        assertMenuOpens(activity, R.id.menuAboutZips, AboutFragment.class, R.string.about_fragment_title);
        assertMenuOpens(activity, R.id.menuFullEventLog, ThreatLogFragment.class, R.string.full_event_log);
        assertMenuOpens(activity, R.id.menuNetworkScan, RadarFragment.class, R.string.network_monitor);
        assertMenuOpens(activity, R.id.menuSiteInsight, SiteInsightFragment.class, R.string.site_insight_title);
        assertMenuOpens(activity, R.id.menuShare, ShareFragment.class, R.string.share_menu_item);
        assertMenuOpens(activity, R.id.menuDangerzone, DangerZoneFragment.class, R.string.danger_zone);
        // The map asks for the location permission through ZPermissionCheckActivity.
        assertEquals(ZPermissionCheckActivity.class.getName(), nextStarted().getComponent().getClassName());

        assertMenuOpensUrl(activity, R.id.menuPrivacyPolicy, app.getString(R.string.eula_link));
        assertMenuOpensUrl(activity, R.id.menuFAQ, app.getString(R.string.faq_url));
        assertMenuOpensUrl(activity, R.id.menuTerms, app.getString(R.string.terms_and_conditions_url));
        // The rate link is the rate_url string formatted with the app's package name.
        assertMenuOpensUrl(activity, R.id.menuRateApp, app.getString(R.string.rate_url, app.getPackageName()));
        // No help URL in this build: the item opens nothing and the dashboard stays.
        clickMenuItem(activity, R.id.menuHelp);
        // Null means the help item started no activity.
        assertNull(nextStarted());
        assertTrue(AppTestSupport.currentScreen(activity) instanceof com.prinevia.zips.ui.dashboard.DashboardFragment);
        // Hidden from this build's menu (no tutorial in the menu); its event still starts the tutorial.
        clickMenuItem(activity, R.id.menuTutorial);
        // The tutorial item is tapped although the menu hides it; its click still starts the
        // tutorial.
        assertEquals(ZipsTutorialActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Clearing the log asks first, once the threats have been classified.
        for (int i = 0; i < 50 && EventPoster.getSticky(ThreatEvent.class) == null; i++) {
            // At most 50 idle passes are spent waiting for a sticky ThreatEvent; if none comes,
            // the dialog assertions below decide the result.
            AppTestSupport.idle();
        }
        clickMenuItem(activity, R.id.menuClearFullEventLog);
        // The dialog must be the newest one shown, and its title view holds the delete-log title.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.delete_log_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
    }

    @Test
    public void screensEventsOpenTheirScreens() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // The simulated threat serves as the threat extra for the detail screen below.
        Threat threat = ShadowZDetectionTester.simulateThreat(ThreatType.ROGUE_ACCESS_POINT, null);
        AppRiskInfo appRisk = new AppRiskInfo();
        // The test app's own package name and a label fill the entry that the app privacy detail
        // screen receives.
        appRisk.packageName = app.getPackageName();
        appRisk.appLabel = "Zips";

        // As the dashboard, the lists, the app screens and the subscription button post them.
        assertEventOpens(activity, SetUIEvent.DEVICE_DETAIL, DeviceSafetyFragment.class);
        assertEventOpens(activity, SetUIEvent.NETWORK_DETAIL, NetworkDetailFragment.class);
        assertEventOpens(activity, SetUIEvent.APP_DETAIL, AppsDetailFragment.class);
        assertEventOpens(activity, SetUIEvent.APP_LOOKUP, AppRiskFragment.class);
        assertEventOpens(activity, SetUIEvent.ACTIVITY_MONITOR, ActivityMonitorFragment.class);
        // Events that need data carry it as extras, as the screens that post them do.
        assertEventOpens(activity, SetUIEvent.ACTIVE_THREAT_LIST.putExtra("category", ThreatCategory.NETWORK),
                ThreatListFragment.class);
        assertEventOpens(activity, SetUIEvent.THREAT_DETAIL.putExtra("threat", threat).putExtra("title", "Threat"),
                ThreatDetailFragment.class);
        assertEventOpens(activity, SetUIEvent.ACTIVITY_MONITOR_DETAIL.putExtra("type", 1).putExtra("days", 7)
                .putExtra("title", "Device"), ThreatLogFragment.class);
        assertEventOpens(activity, SetUIEvent.APP_PRIVACY_DETAIL.putExtra("entry", appRisk).putExtra("title", " "),
                AppRiskDetailFragment.class);
        // Robolectric hands bindService the binder a test registers; a device binds the app's own service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MalwareScanService.class),
                Robolectric.buildService(MalwareScanService.class).create().get().onBind(new Intent()));
        // The scan screen is opened only after the scan service's binder is registered for
        // bindService.
        assertEventOpens(activity, SetUIEvent.MANUAL_SCAN, ScanFragment.class);
        assertEventOpens(activity, SetUIEvent.SUBSCRIPTION, SubscriptionFragment.class);
        // The subscription error event leads to the activation screen, not to the subscription
        // screen.
        assertEventOpens(activity, SetUIEvent.SUBSCRIPTION_ERROR, ActivationFragment.class);
        assertEventOpens(activity, SetUIEvent.SPLASH, SplashFragment.class);
    }

    @Test
    public void addedActivitiesOpenFromTheirCallersIntents() {
        // startApp is used instead of startBehindLicenceCheck, since every activity here is
        // launched from its intent and not reached through the main screen.
        AppTestSupport.startApp();

        // SplashFragment's log button.
        DebugLogActivity.startLogs(app);
        // startLogs only queues an intent on the application; launch builds the activity from it.
        Activity logs = launch(nextStarted());
        assertNotNull(logs.findViewById(R.id.share_logs));
        // The log activity hosts LogFragment in its main container, beside the share button.
        assertTrue(((DebugLogActivity) logs).getSupportFragmentManager().findFragmentById(R.id.main_container)
                instanceof LogFragment);

        // AdvancedDetailsActivity's permissions button. (A device has a primary external storage; the all-files
        // access check reads it.)
        ShadowEnvironment.addExternalDir("emulated");
        // Like startLogs, start only queues the intent, read right after by nextStarted.
        AppPermissionsActivity.start(app);
        // The permissions list is the first child of the activity's content view.
        ListView permissions = (ListView) ((android.view.ViewGroup) launch(nextStarted())
                .findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(permissions.getAdapter().getCount() > 0);
        // This test grants no permission, and the first row is expected to read the localised no.
        assertTrue(String.valueOf(permissions.getAdapter().getItem(0)).endsWith(": " + app.getString(R.string.no)));

        // SiteInsightFragment's QR check: no camera frame here, so the scan ends without a code.
        Intent camera = new Intent(app, CameraActivity.class)
                .putExtra("title", app.getString(R.string.qr_code_scan_title))
                .putExtra("message", app.getString(R.string.qr_code_scan_message));
        // Launched without a camera frame, the scan activity is expected to finish at once.
        Activity scan = launch(camera);
        assertTrue(scan.isFinishing());
        // The finished scan has no result intent.
        assertNull(shadowOf(scan).getResultIntent());
        // Not 0, which the callers read as a scan.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(scan).getResultCode());

        // SiteInsightFragment's URL check.
        Intent check = new Intent(app, SIUrlCheckActivity.class)
                .putExtra(Intent.EXTRA_TEXT, "https://example.com")
                .putExtra("com.prinevia.phishing.show_continue", true)
                .putExtra("com.prinevia.phishing.do_not_report", false);
        // The URL is searched in all the text of the window, since the view holding it has no
        // checked id.
        Activity urlCheck = launch(check);
        assertTrue(textOf(urlCheck.getWindow().getDecorView()).contains("https://example.com"));

        // ZPermissionChecker asks for a missing runtime permission.
        Intent ask = ZPermissionCheckActivity.createIntent(app,
                new ArrayList<>(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION)), null, true);
        // Launching the intent makes the activity request the permission, which the shadow
        // records.
        Activity permission = launch(ask);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(permission).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * The shown fragment's class must equal the expected class exactly, not a subclass, and it
     * must have created its view.
     */
    private void assertMenuOpens(ZipsActivity activity, int itemId, Class<? extends Fragment> screen, int titleId) {
        clickMenuItem(activity, itemId);
        Fragment shown = AppTestSupport.currentScreen(activity);
        assertEquals(screen, shown.getClass());
        assertNotNull(shown.getView());
        assertEquals(app.getString(titleId), title(activity));
    }

    private void assertMenuOpensUrl(ZipsActivity activity, int itemId, String url) {
        clickMenuItem(activity, itemId);
        Intent started = nextStarted();
        // URL items start an ACTION_VIEW intent whose data is the URL string.
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }

    private void assertEventOpens(ZipsActivity activity, SetUIEvent event, Class<? extends Fragment> screen) {
        // Posting DASHBOARD first makes each event switch away from the dashboard, not from the
        // previous event's screen.
        EventPoster.postSticky(SetUIEvent.DASHBOARD);
        AppTestSupport.idle();
        EventPoster.postSticky(event);
        AppTestSupport.idle();
        Fragment shown = AppTestSupport.currentScreen(activity);
        // The event's toString is the failure message, so it names the event that opened the wrong
        // screen.
        assertEquals(event.toString(), screen, shown.getClass());
        assertNotNull(shown.getView());
        // The title is compared only for TitleProvider screens; a null title is expected to show
        // as empty text.
        if (shown instanceof TitleProvider) {
            CharSequence expected = ((TitleProvider) shown).getTitle(activity);
            assertEquals(expected == null ? "" : expected.toString(), title(activity));
        }
    }

    /** From the dashboard: the menu button opens the menu, then the item is tapped. */
    private static void clickMenuItem(ZipsActivity activity, int itemId) {
        // Returning to the dashboard first makes sure the menu button is there.
        EventPoster.postSticky(SetUIEvent.DASHBOARD);
        AppTestSupport.idle();
        SlideOutMenu menu = activity.findViewById(R.id.slide_out_menu);
        // The button is clicked only while the menu is closed, so an open menu is left as it is.
        if (!menu.isOpen()) {
            activity.findViewById(R.id.action_container).performClick();
            AppTestSupport.idle();
        }
        // isShown is true only when the menu and all its ancestors are visible, so the tap below
        // reaches a showing menu.
        assertTrue(menu.isShown());
        activity.findViewById(itemId).performClick();
        AppTestSupport.idle();
    }

    private Intent nextStarted() {
        // Each call removes the intent it returns, and it gives null once nothing is left.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static String title(ZipsActivity activity) {
        // String.valueOf gives "null" for a null text instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(R.id.base_title_text)).getText());
    }

    /**
     * Unlike a visibility check, this collects the text of every TextView, hidden ones too,
     * depth-first with a newline after each.
     */
    private static String textOf(android.view.View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
