package com.prinevia.shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.prinevia.DeviceEventBridge;
import com.prinevia.ListenerRegistration;
import com.prinevia.zdetection.api.v1.RuleRunLevel;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatCallback;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.ZDetectionTester;
import com.prinevia.zdetection.api.v1.ZLogEntry;
import com.prinevia.zdetection.api.v1.ZThreatDisposition;
import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.threats.AppThreatClassification;
import com.prinevia.zdetection.threats.AppThreatClassifier;
import com.prinevia.zdetection.threats.HostThreatClassification;
import com.prinevia.zdetection.threats.HostThreatClassifier;
import com.prinevia.zdetection.threats.NetworkThreatClassifier;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Scratch smoke test of the engine stand-in: a simulated threat enters through the SDK's test API, is stored through
 * the provider, read back by ThreatUtil and handed to a registered ThreatCallback. It runs under a plain Application
 * so that it does not depend on the start of ZipsApp.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineSmokeTest {

    @Test
    public void simulatedRogueAccessPointIsStoredAndReported() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Threat> received = new ArrayList<>();
        final List<Uri> uris = new ArrayList<>();
        ZDetection.detectAllThreats(context, new ThreatCallback() {
            @Override
            public void onThreat(Uri uri, Threat threat) {
                uris.add(uri);
                received.add(threat);
            }
        });

        ZDetectionTester tester = ZDetection.createZDetectionTester();
        assertNotNull(tester);
        tester.testThreatWithThreatType(ThreatType.ROGUE_ACCESS_POINT);

        assertEquals(1, received.size());
        assertEquals(ThreatType.ROGUE_ACCESS_POINT, received.get(0).getThreatType());
        assertTrue(received.get(0).isSimulated());

        List<com.prinevia.zdetection.db.model.Threat> active = ThreatUtil.getAllActiveThreats();
        com.prinevia.zdetection.db.model.Threat stored = null;
        for (com.prinevia.zdetection.db.model.Threat threat : active) {
            if (threat.getThreatUUID().equals(received.get(0).getThreatUUID())) {
                stored = threat;
            }
        }
        assertNotNull("stored threat listed as active", stored);
        assertEquals(ThreatType.ROGUE_ACCESS_POINT, stored.getThreatType());
        assertEquals(uris.get(0).getLastPathSegment(), String.valueOf(stored.getThreatId()));

        // The stand-ins that answer from the stored threats see it too.
        assertTrue(new ZThreatDisposition(context).isThreatActive(ThreatType.ROGUE_ACCESS_POINT));
        assertEquals(1, new NetworkThreatClassifier(context).getClassification().getActiveThreats().size());
        assertNotNull(ThreatUtil.getThreat(context, stored.getThreatUUID()));

        // Deleted through the provider, it is gone.
        ThreatUtil.deleteThreat(context, stored);
        assertFalse(new ZThreatDisposition(context).isThreatActive(ThreatType.ROGUE_ACCESS_POINT));
    }

    @Test
    public void licenceIsRefused() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ZDetection.setLicenseKey(context, "any".getBytes()));
        assertFalse(com.prinevia.zips.Zcloud.loginWithJWT("any").isEmpty());
    }

    @Test
    public void logRunLevelInfoCloudAndEvents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ZLogEntry entry = ZLogEntry.create(context, ZLogLevel.WARNING, new Date(0), "body");
        assertEquals(ZLogLevel.WARNING, entry.getLevel());
        assertEquals("body", entry.getBody());
        assertEquals(0, entry.getRawDate().getTime());
        assertFalse(entry.getDate().isEmpty());
        assertTrue(ZDetection.getLogs(context).contains(entry));

        assertEquals(RuleRunLevel.PRODUCTION, ZDetection.getRuleRunLevel());
        ZDetection.setRuleRunLevel(RuleRunLevel.BETA);
        assertEquals(RuleRunLevel.BETA, ZDetection.getRuleRunLevel());
        assertEquals("", ZDetection.getDetectionDetailedInfo(context).accessPointDownloadDate());
        assertFalse(ZDetection.getSdkVersion().isEmpty());

        com.prinevia.zips.Zcloud.notifyEvent(new byte[]{1, 2});
        assertEquals(1, ShadowZcloud.events.size());
        ShadowZcloud.policyCollectables = "device_info,location";
        assertTrue(com.prinevia.zips.Zcloud.getCollectables().hasDeviceInfo());

        final List<String> heard = new ArrayList<>();
        DeviceEventBridge bus = com.prinevia.zdeviceevents.ZDeviceEvents.getInstance();
        ListenerRegistration registration = bus.listen("test.event", new DeviceEventListener() {
            @Override
            public void onEvent(String eventId, String payload, ZDeviceEventsCallback callback) throws JSONException {
                heard.add(payload);
                callback.onCallback("{\"answer\":1}");
            }
        });
        final List<String> answers = new ArrayList<>();
        com.prinevia.zdetection.api.v1.ZDeviceEvents.submitForResponse("test.event", "{\"q\":1}",
                new com.prinevia.zdetection.api.v1.ZDeviceEvents.ZDeviceEventsCallback() {
                    @Override
                    public void onCallback(String response) {
                        answers.add(response);
                    }
                });
        bus.submitForResponse("other.event", "{}", new ZDeviceEventsCallback() {
            @Override
            public void onCallback(String response) {
                answers.add(response);
            }
        });
        assertEquals(1, heard.size());
        assertEquals("{\"q\":1}", heard.get(0));
        assertEquals(1, answers.size());
        assertEquals("{\"answer\":1}", answers.get(0));
        bus.unlisten(registration);
        bus.submitForResponse("test.event", "{}", new ZDeviceEventsCallback() {
            @Override
            public void onCallback(String response) {
                answers.add(response);
            }
        });
        assertEquals(1, heard.size());
    }

    @Test
    public void classificationsFollowActiveThreats() {
        Context context = RuntimeEnvironment.getApplication();
        ZDetectionTester tester = ZDetection.createZDetectionTester();
        tester.testThreatWithThreatType(ThreatType.DEVICE_ROOTED);
        tester.testThreatWithThreatType(ThreatType.SIDELOADED_APP);

        HostThreatClassification host = new HostThreatClassifier(context).getClassification();
        assertTrue(host.isRooted());
        assertTrue(host.isPasscodeEnabled());
        assertEquals(1, host.getActiveThreats().size());
        assertEquals(1, host.getActiveThreats(ZDetectionInternal.getThreatSeverity(ThreatType.DEVICE_ROOTED)).size());
        AppThreatClassification apps = new AppThreatClassifier(context).getClassification();
        assertEquals(1, apps.getActiveThreats().size());
        assertEquals(1, apps.installedSideloaded.size());
        assertTrue(apps.equals(new AppThreatClassifier(context).getClassification()));
        assertEquals(0, new NetworkThreatClassifier(context).getClassification().getActiveThreats().size());

        ThreatUtil.getActiveThreats(ThreatType.DEVICE_ROOTED).get(0).setMitigated(context);
        assertFalse(new HostThreatClassifier(context).getClassification().isRooted());
        assertEquals(1, ThreatUtil.getAllMitigatedThreats().size());
        ThreatUtil.deleteAllThreats(context);
        assertEquals(0, ThreatUtil.getAllThreats().size());
    }
}
