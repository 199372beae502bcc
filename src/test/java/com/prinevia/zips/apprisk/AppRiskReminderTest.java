/*
 * These Robolectric tests cover the daily app-risk reminder. A local AppRiskServer is started
 * before each test and stopped after it. The first test records a reminder as shown, moves the app
 * clock eight days forward, and lets one lookup finish, then runs AppRiskReminderWorker directly
 * with hand-built WorkerParameters. It checks the notification, the report that notification
 * opens, and a single-app report whose risk arrives while that report is stopped. The second test
 * starts an Application subclass that has already stored the app-risk switch, then polls
 * WorkManager for work tagged "app_risk_reminder".
 */
package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.AppRiskServer;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ui.apprisk.AppReportActivity;
import com.prinevia.zips.ui.apprisk.AppRiskDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The daily reminder: the worker posts the app-risk report notification, which opens AppReportActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppRiskReminderTest {
    private AppRiskServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test keeps its recorded requests limited to that test's lookups.
        server = AppRiskServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void workerPostsReminderThatOpensReport() throws Exception {
        AppTestSupport.startBehindLicenceCheck();
        Context app = RuntimeEnvironment.getApplication();
        // This allows remote lookups, turns app risk on, and points the app-risk URL at the local
        // server, so the lookup below reaches it.
        AppRiskListTest.pointAtServer(server);
        // The reminder is shown; eight days later an app is installed and looked up.
        ZipsApp.getInstance().getAppRiskManager().markReminderShown();
        // The eight days between the shown reminder and the lookup make up the "last 8 days" in
        // the notification text.
        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        AppRiskListTest.install("com.example.flashlight", "Bright Flashlight");
        ZipsApp.getInstance().getAppRiskManager().lookup("com.example.flashlight");
        // The scan date is set only after a lookup finishes, so the worker runs with the
        // flashlight's risk already recorded.
        AppRiskListTest.waitFor(() -> ZipsStatistics.getLStat("STAT_APPRISK_SCAN_DATE") > 0);

        // The tag matches the one the second test polls for; the worker is built by hand and its
        // doWork is called synchronously rather than through WorkManager.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.singletonList("app_risk_reminder"), new WorkerParameters.RuntimeExtras(), 0, 0,
                Executors.newSingleThreadExecutor(), null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new AppRiskReminderWorker(app, parameters).doWork());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 7690 is the notification id under which the worker's post is looked up.
        Notification reminder = shadowOf(notifications).getNotification(7690);
        assertNotNull(reminder);
        assertEquals("App risk report", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // "1 risky apps" counts the single flashlight app looked up above.
        assertEquals("In the last 8 days, 1 risky apps were found.",
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(AppReportActivity.class.getName(), opens.getComponent().getClassName());
        // The first request the server recorded is the flashlight lookup, sent with its package
        // name as the namespace.
        assertTrue(server.requests.get(0).contains("namespace=com.example.flashlight"));

        // The report it opens lists the app with its risk.
        AppReportActivity report = Robolectric.buildActivity(AppReportActivity.class, opens).setup().get();
        // Idling lets the report activity load its list before its rows are read.
        AppTestSupport.idle();
        RecyclerView list = report.findViewById(R.id.privacy_app_list);
        assertEquals("Security concerns, Privacy concerns", AppRiskListTest.rows(list).get("Bright Flashlight"));

        // A report (as a tapped row opens it) whose risk is fetched and arrives after the user left: shown on return.
        AppRiskListTest.install("com.example.notes", "Simple Notes");
        // The "package" extra opens a report for one app, as a tapped row does; the notes app has
        // not been looked up yet.
        ActivityController<AppReportActivity> single = Robolectric.buildActivity(AppReportActivity.class,
                new Intent(report, AppReportActivity.class).putExtra("package", "com.example.notes")).setup();
        // The activity is stopped before the risk can arrive, so the result lands while it is not
        // visible.
        single.pause().stop();
        // The wait runs until the result has put a fragment in the content view, even though the
        // activity is stopped.
        AppRiskListTest.waitFor(() -> single.get().getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        single.restart().resume();
        // After restart and resume, the content view holds the detail fragment for that app.
        assertTrue(single.get().getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof AppRiskDetailFragment);
    }

    /** The app as it starts when the policy's app-risk switch was on in its last run. */
    public static class AppRiskOnApp extends ZipsApp {
        @Override
        public void onCreate() {
            // commit() writes synchronously before super.onCreate, so the app's start-up already
            // reads the switch as on.
            getSharedPreferences("zips_statistics", MODE_PRIVATE).edit().putBoolean("STAT_APPRISK_ENABLED", true).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = AppRiskOnApp.class)
    public void startWithAppRiskOnSchedulesTheReminder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<WorkInfo> reminders = Collections.emptyList();
        // Polls for up to 50 × 100 ms, about five seconds, because the reminder is scheduled
        // asynchronously after start-up.
        for (int i = 0; i < 50 && reminders.isEmpty(); i++) {
            Thread.sleep(100);
            reminders = WorkManager.getInstance(app).getWorkInfosByTag("app_risk_reminder").get(5, TimeUnit.SECONDS);
        }
        assertEquals(WorkInfo.State.ENQUEUED, reminders.get(0).getState());
    }
}
