/*
 * Drives broadcasts the system would send, sending them through the context. It reads the results
 * back from WorkManager, the device-policy shadow, the Knox state and the events ShadowZcloud
 * recorded. setUp applies the empty managed configuration before each test. The boot test needs a
 * stored cloud token before the broadcast, then checks the unique detection work and the reminder
 * tag. The device-admin test stores a Knox key and marks the admin active in the policy shadow
 * before it sends the enabled broadcast. It then checks the Knox refusal, the last reported event
 * and the lock command.
 */
package com.prinevia.zips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zcloud.common.Zcloud.generic_event_names;
import com.prinevia.zcloud.common.Zcloud.zEvent;
import com.prinevia.zcloud.common.Zcloud.zEventKnoxMtdStateUpdate.KnoxStateType;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.utils.ZipsStatistics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Jobs Android starts without a screen: the boot receiver, the device-admin receiver with the Knox licence it
 * activates, and the work scheduled through WorkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.deviceDefaults();
    }

    @Test
    public void bootStartsThePeriodicDetectionWorkAndTheReminderIsScheduled() throws Exception {
        // a device that logged in before the reboot keeps the cloud's token
        context.getSharedPreferences("zcloud", Context.MODE_PRIVATE).edit().putString("AUTH_TOKEN", "token").commit();

        // setPackage limits the broadcast to this app's receivers; the idle that follows runs the
        // receiver on the main looper.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // This is unique work looked up by name: a size of 1 shows the boot enqueued one entry
        // under that name, which is still waiting to run.
        List<WorkInfo> detection = WorkManager.getInstance(context).getWorkInfosForUniqueWork("DetectionWorker").get();
        assertEquals(1, detection.size());
        assertEquals(WorkInfo.State.ENQUEUED, detection.get(0).getState());

        // with the app-risk policy on, the app's reminder check schedules the next reminder once
        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", true);
        ZipsApp.getInstance().getAppRiskManager().refreshReminder();
        // The call is made twice on purpose: the count of one below shows the second call does not
        // add another reminder.
        ZipsApp.getInstance().getAppRiskManager().refreshReminder();
        List<WorkInfo> reminders = WorkManager.getInstance(context).getWorkInfosByTag("app_risk_reminder").get();
        assertEquals(1, reminders.size());
        assertEquals(WorkInfo.State.ENQUEUED, reminders.get(0).getState());
    }

    @Test
    public void enablingDeviceAdminActivatesKnoxWhichIsRefusedAndReported() throws Exception {
        // The app's own admin receiver. The same ComponentName marks the admin active in the
        // policy shadow and is the broadcast's target.
        ComponentName admin = new ComponentName(context, ZipsDeviceAdminReceiver.class);
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // the cloud's Knox command (native handler) stores the MTD licence key
        KnoxManager.setApiKey(context, "knox-mtd-key", KnoxManager.KnoxKeyType.ADVANCED_MTD);

        // the user accepts the admin prompt: Android activates the admin and tells its receiver
        shadowOf(dpm).setActiveAdmin(admin);
        // setComponent delivers the enabled action straight to that receiver, after the policy
        // shadow already reports it as active.
        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ZipsDeviceAdminReceiver.deviceAdminEnabled);
        assertTrue(ZipsDeviceAdmin.isDeviceAdminActive(context));
        assertFalse(KnoxManager.isActivated(context));
        // Only the last recorded event is decoded, because other events may come before it; the
        // println reports how many there were in total.
        zEvent event = zEvent.parseFrom(ShadowZcloud.events.get(ShadowZcloud.events.size() - 1));
        assertEquals(generic_event_names.EVENT_KNOX_MTD_STATE_UPDATE, event.getHeader().getGenericEvent());
        assertEquals(KnoxStateType.ERROR, event.getGeneralEvent().getKnoxMtdStateUpdate().getKnoxState());
        // Knox stays unactivated here, and the state update carries this error text as the app
        // received it.
        assertEquals("Network Disconnected", event.getGeneralEvent().getKnoxMtdStateUpdate().getErrorMessage());
        System.out.println("SystemJobsTest: Knox events sent " + ShadowZcloud.events.size());

        // the admin's lock command locks the device
        assertTrue(ZipsDeviceAdmin.lockAndResetPassword(context, null));
        // The keyguard service reports the device locked after the call, a side effect the boolean
        // result alone does not show.
        assertTrue(((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).isDeviceLocked());
    }
}
