/*
 * Each test builds a ZDD on a data file in the app's files dir and registers one listener on four
 * event ids. The listener records each event as "eventId payload" in a blocking queue. Delivery
 * runs on other threads, so the tests poll with timeouts, and a null from a short final poll
 * proves that no further event came. tearDown disables Android events and stops the engine, so
 * receivers and watchers from one test do not outlast it.
 */
package com.prinevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.prinevia.shadows.ShadowZDD;
import com.prinevia.zdd.ZDD;
import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.NPAService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The rules engine's Java side: ZDD, built by the native engine (here by the test, as the engine would), turns
 * Android broadcasts and files into device events and runs the Java functions its rules call.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventJobsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A thread-safe queue, because the listener runs off the test thread; poll with a timeout
     * waits for it.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ZDD zdd;

    @Before
    public void setUp() {
        AppTestSupport.deviceDefaults();
        // The listener ignores the callback and only records the event id and payload.
        DeviceEventListener listener = new DeviceEventListener() {
            @Override
            public void onEvent(String eventId, String payload, ZDeviceEventsCallback callback) {
                events.add(eventId + " " + payload);
            }
        };
        ZDeviceEvents.getInstance().listen("com.prinevia.app.installed", listener);
        ZDeviceEvents.getInstance().listen("com.prinevia.zdetection.charger_connected", listener);
        ZDeviceEvents.getInstance().listen("com.prinevia.apk.created", listener);
        ZDeviceEvents.getInstance().listen("com.prinevia.set_network_flow", listener);
        zdd = new ZDD(context, new File(context.getFilesDir(), "zdd.dat").getPath(), "", new LogCallbackImpl());
    }

    @After
    public void tearDown() {
        // Events are disabled before stop, in the same order the tests enable them after
        // construction.
        zdd.disableAndroidEvents();
        zdd.stop();
    }

    @Test
    public void packageAndChargerBroadcastsArriveAsDeviceEvents() throws Exception {
        // Receivers register here, so the broadcasts below must follow this call.
        zdd.enableAndroidEvents();
        // Robolectric's wall clock starts near 0; a device's is far past the receiver's "no charge yet" time
        ShadowSystemClock.advanceBy(Duration.ofHours(2));

        // The package name comes from the data URI and reappears as package_name in the payload.
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.added")));
        // Plugging in over USB raises the one charger_connected event that is expected.
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        // plugged in again within the hour: no second charger event
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        // Robolectric delivers the queued broadcasts only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // events are handed on off the caller's thread
        String installed = "com.prinevia.app.installed {\"package_name\":\"com.example.added\"}";
        String charger = "com.prinevia.zdetection.charger_connected {}";
        // The two events may arrive in either order, so they are compared as a set.
        java.util.Set<String> received = new java.util.HashSet<>();
        received.add(events.poll(5, TimeUnit.SECONDS));
        received.add(events.poll(5, TimeUnit.SECONDS));
        assertEquals(new java.util.HashSet<>(Arrays.asList(installed, charger)), received);
        // Nothing else within a second: no second charger event after the AC replug, and no
        // duplicates.
        assertEquals(null, events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void apkWrittenToDownloadsArrivesAsFileEventAfterStorageGrant() throws Exception {
        // Downloads as on a device, under the shared storage root (Robolectric keeps its public dirs elsewhere)
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        // Either the directory already exists or it is created; the test fails if neither holds.
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        zdd.enableAndroidEvents();
        // storage access granted later: the watcher is started again
        FileWatcher first = zdd.androidEvents.fileWatcher;
        // Announces the storage grant as a device event, with the permission in a JSON payload and
        // no callback.
        ZDeviceEvents.getInstance().submitForResponse("com.prinevia.permissions.granted",
                new JSONObject().put("permission", Manifest.permission.READ_EXTERNAL_STORAGE).toString(), null);
        // Waits up to 50 × 100 ms = 5 s for the watcher field to point at a new object.
        for (int i = 0; i < 50 && zdd.androidEvents.fileWatcher == first; i++) {
            Thread.sleep(100);
        }
        assertTrue(zdd.androidEvents.fileWatcher != first);

        File apk = new File(downloads, "offered.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }

        // File watching reports asynchronously, hence the long wait; the payload carries only the
        // absolute path.
        String event = events.poll(20, TimeUnit.SECONDS);
        assertNotNull(event);
        assertEquals("com.prinevia.apk.created " + new JSONObject().put("path", apk.getAbsolutePath()), event);
    }

    @Test
    public void networkFlowsFromKnoxAnalyticsArriveAsDeviceEvents() throws Exception {
        // the Knox network analytics framework binds the service and hands it flow records
        NetworkAnalyticsBinder binder = (NetworkAnalyticsBinder) Robolectric.buildService(NPAService.class).create().get()
                .onBind(new Intent());
        // One record that is not JSON and one JSON object are passed under the same name.
        binder.onDataAvailable("flows", Arrays.asList("not json", "{\"uid\":10123}"));

        // Only the parseable record becomes an event, with its JSON passed through as the payload.
        assertEquals("com.prinevia.set_network_flow {\"uid\":10123}", events.poll(5, TimeUnit.SECONDS));
        // The record that is not JSON produces no event at all.
        assertEquals(null, events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void rulesRunRegisteredJavaFunctions() throws Exception {
        // Sets the secure setting that the call with function id 97 is expected to read back.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "test.ime/.Ime");
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        installed.versionName = "1.2";
        installed.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3})};
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // Registers the package, with version 1.2 and one signature, in Robolectric's package
        // manager.
        shadowOf(context.getPackageManager()).installPackage(installed);

        // Each call takes a function from ShadowZDD.functions by id, with its arguments as a JSON
        // array and no third argument; the answer sits under "result".
        JSONObject packageInfo = (JSONObject) ZDD.evaluateJavaFunction(ShadowZDD.functions.get(39),
                new JSONArray().put("com.example.installed").put("1.2"), null);
        JSONObject sha256 = (JSONObject) ZDD.evaluateJavaFunction(ShadowZDD.functions.get(143),
                new JSONArray().put("abc"), null);
        JSONObject setting = (JSONObject) ZDD.evaluateJavaFunction(ShadowZDD.functions.get(97),
                new JSONArray().put(Settings.Secure.DEFAULT_INPUT_METHOD), null);
        // The same package asked with version 2.0 is reported as not installed, so the version
        // takes part in the match.
        JSONObject otherVersion = (JSONObject) ZDD.evaluateJavaFunction(ShadowZDD.functions.get(39),
                new JSONArray().put("com.example.installed").put("2.0"), null);

        JSONObject info = packageInfo.getJSONObject("result");
        assertTrue(info.getBoolean("isInstalled"));
        assertEquals("com.example.installed", info.getString("packageName"));
        // The signature comes back as an encoded string and is compared against a fixed value.
        assertEquals("AQID", info.getJSONArray("signatures").getString(0));
        // The result for "abc" is checked against a fixed expected string.
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", sha256.getString("result"));
        assertEquals("test.ime/.Ime", setting.getString("result"));
        assertEquals(false, otherVersion.getJSONObject("result").getBoolean("isInstalled"));
    }
}
