/*
 * Checks the danger-zone screen against a local HTTPS server that records every region query. Each
 * test opens the screen by posting a sticky SetUIEvent and takes the map from the fragment's
 * ShadowSupportMapFragment. It then polls with waitFor, because fetching and marker work finish on
 * other threads and the main looper moves only when the test advances it. Preferences, Wi-Fi
 * results and UrlConfig are set before the screen opens. Results are judged by the corners in
 * server.regionRequests and by the icon found at each exact marker position.
 */
package com.prinevia.zips.ui.dangerzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.assacnetworks.zips.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prinevia.UrlConfig;
import com.prinevia.shadows.ShadowSupportMapFragment;
import com.prinevia.shadows.StandInGoogleMap;
import com.prinevia.standins.DangerZoneStandIn;
import com.prinevia.standins.LocalHttps;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowScanResult;

/**
 * The danger-zone map: behind the licence check the map, opened from the menu over the region of the last
 * visit, shows the danger-zone server's points of the visible region, fetches another region's points when the camera
 * moves there, and opens a tapped point's panel; with no server address set the loading view ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DangerZoneMapTest {

    /**
     * Region centres. The first region's points lie on PARIS and 0.003° to each side of it
     * (48.8536 and 48.8596). The second region's points lie 0.0015° either side of MARSEILLE
     * (43.2965 and 43.2995).
     */
    private static final LatLng PARIS = new LatLng(48.8566, 2.3522);
    private static final LatLng MARSEILLE = new LatLng(43.2980, 5.3713);

    /**
     * A new server is made for every test; regionRequests keeps each region query's parameters in
     * the order they arrived.
     */
    private DangerZoneStandIn server;

    @Before
    public void startServer() throws Exception {
        LocalHttps.trustOnThisDevice();
        server = new DangerZoneStandIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheVisibleRegionsPointsFetchesTheNextRegionAndOpensATappedPoint() throws Exception {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        // Set once the app is up but before the screen opens, so the first fetch goes to this
        // server.
        UrlConfig.setUrl("STAT_DANGERZONE_URL", server.url());
        Context context = RuntimeEnvironment.getApplication();
        // The device's Wi-Fi scan sees one network of the second region.
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(List.of(
                ShadowScanResult.newInstance("Ferry Terminal", "b8:27:eb:33:44:07", "[WPA2-PSK-CCMP][ESS]", -60, 2437)));
        // The map view the last visit left (DangerZoneFragment keeps it in these preferences).
        context.getSharedPreferences("danger_zone", Context.MODE_PRIVATE).edit()
                .putFloat("latitude", (float) PARIS.latitude).putFloat("longitude", (float) PARIS.longitude).apply();

        // Posted sticky and then idled, so the switch to the danger-zone screen has happened
        // before currentScreen is read.
        EventPoster.postSticky(SetUIEvent.DANGER_ZONE);
        AppTestSupport.idle();
        DangerZoneFragment fragment = (DangerZoneFragment) AppTestSupport.currentScreen(activity);
        StandInGoogleMap map = ((ShadowSupportMapFragment) Shadow.extract(fragment)).getMap();
        assertNotNull("the map was asked for", map);

        // Exactly five markers: all of the first region's points, each drawn as its own marker.
        waitFor(() -> map.getMarkers().size() == 5, "the five points of the visible region on the map");
        // One query only. Opening over the stored position fetches once, and drawing the points
        // caused no second fetch.
        assertEquals(1, server.regionRequests.size());
        assertRegionAround(PARIS, server.regionRequests.get(0));
        Map<LatLng, Object> icons = icons(map);
        // Icons are looked up by exact position, so each LatLng must match the server's
        // coordinates digit for digit. An absent point yields null and fails the check.
        assertEquals(R.drawable.ic_dz_pin_danger, icons.get(new LatLng(48.8566, 2.3522)));
        assertEquals(R.drawable.ic_dz_pin_normal, icons.get(new LatLng(48.8596, 2.3552)));
        assertEquals(R.drawable.ic_dz_pin_danger, icons.get(new LatLng(48.8536, 2.3552)));
        assertEquals(R.drawable.ic_dz_pin_normal, icons.get(new LatLng(48.8596, 2.3492)));
        assertEquals(R.drawable.ic_dz_pin_normal, icons.get(new LatLng(48.8536, 2.3492)));
        // Null means the progress view was removed from the layout; only hiding it would still
        // fail this check.
        assertNull("the loading view has ended", fragment.requireView().findViewById(R.id.splash_progress));

        // Marseille lies about 5.56° of latitude south of Paris (48.8566 − 43.2980), far outside
        // the first region, so a second query must follow.
        map.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLng(MARSEILLE));
        // Exactly two markers shows that the Paris points were replaced rather than kept alongside
        // the new ones.
        waitFor(() -> server.regionRequests.size() == 2 && map.getMarkers().size() == 2,
                "the two points of the new region on the map");
        assertRegionAround(MARSEILLE, server.regionRequests.get(1));
        icons = icons(map);
        assertEquals(R.drawable.ic_dz_pin_danger, icons.get(new LatLng(43.2965, 5.3698)));
        assertEquals(R.drawable.ic_dz_pin_normal, icons.get(new LatLng(43.2995, 5.3728)));

        // Zoomed in, the view lies within the loaded region. Paused there without a stop (as under the location prompt)
        // and resumed, the map is set up again with the region's points.
        float zoom = map.getGoogleMap().getCameraPosition().zoom;
        // One zoom level more halves the visible span, which keeps the view inside the region
        // already fetched, so this move alone needs no query.
        map.getGoogleMap().moveCamera(CameraUpdateFactory.newLatLngZoom(MARSEILLE, zoom + 1));
        AppTestSupport.idle();
        // STARTED brings the resumed fragment down to paused without stopping it, and RESUMED
        // lifts it back; commitNow applies each step before the next one.
        for (Lifecycle.State state : new Lifecycle.State[] {Lifecycle.State.STARTED, Lifecycle.State.RESUMED}) {
            activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(fragment, state).commitNow();
        }
        // The third query comes from the resume. Two markers shows that the reload did not
        // duplicate the points.
        waitFor(() -> server.regionRequests.size() == 3 && map.getMarkers().size() == 2, "the points again after a pause");

        Marker harbourBar = markerAt(map, new LatLng(43.2965, 5.3698));
        assertTrue("the tap is taken", map.tap(harbourBar));
        AppTestSupport.idle();
        View root = fragment.requireView();
        assertEquals("Harbour Bar", text(root, R.id.dz_label));
        // Only the first three octets of the BSSID are shown; the rest is masked.
        assertEquals("b8:27:eb:**:**:**", text(root, R.id.dz_bssid));
        assertEquals("[ESS]", text(root, R.id.dz_encryption));
        assertEquals("43.2965", text(root, R.id.dz_location_lat));
        assertEquals("5.3698", text(root, R.id.dz_location_long));
        assertEquals(View.VISIBLE, root.findViewById(R.id.dz_dangerous_marker).getVisibility());
        assertEquals("2", text(root, R.id.dz_elevated_count));
        assertEquals("0", text(root, R.id.dz_critical_count));
    }

    @Test
    public void withoutAServerAddressTheLoadingViewEnds() throws Exception {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        Context context = RuntimeEnvironment.getApplication();
        // startScan now reports failure, and no server address is ever set in this test.
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setStartScanSucceeds(false);

        EventPoster.postSticky(SetUIEvent.DANGER_ZONE);
        AppTestSupport.idle();
        DangerZoneFragment fragment = (DangerZoneFragment) AppTestSupport.currentScreen(activity);
        waitFor(() -> context.getSharedPreferences("danger_zone", Context.MODE_PRIVATE).contains("zoom"),
                "the map at rest (the fragment saves its view)");
        // About half a second more (10 × 50 ms of idling and sleep) lets any late fetch or marker
        // change show up before the checks run.
        for (int i = 0; i < 10; i++) {
            AppTestSupport.idle();
            Thread.sleep(50);
        }

        assertNull("the loading view has ended", fragment.requireView().findViewById(R.id.splash_progress));
        // The server is running, but with no address configured it receives no query.
        assertTrue(server.regionRequests.isEmpty());
        assertTrue(((ShadowSupportMapFragment) Shadow.extract(fragment)).getMap().getMarkers().isEmpty());
    }

    /** Lets the main looper and the background tasks (fetch, clustering) run until the condition holds. */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // The 40 s deadline is wall-clock time, because the background threads run in real time.
        long end = System.currentTimeMillis() + 40_000;
        while (System.currentTimeMillis() < end) {
            // Advances the main looper's clock by 100 ms and runs whatever falls due, including
            // delayed map callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The request's corners are the north-east and south-west of a view around the centre. */
    private static void assertRegionAround(LatLng centre, Map<String, String> request) {
        // A missing parameter gives null, and parseDouble then throws, which fails the test just
        // as a wrong value would.
        double lat1 = Double.parseDouble(request.get("lat1"));
        double lon1 = Double.parseDouble(request.get("lon1"));
        double lat2 = Double.parseDouble(request.get("lat2"));
        double lon2 = Double.parseDouble(request.get("lon2"));
        // lat1/lon1 must be the north-east corner and lat2/lon2 the south-west. Around PARIS, for
        // example, lat1 > 48.8566 and lon2 < 2.3522.
        assertTrue(request.toString(), lat1 > centre.latitude && lon1 > centre.longitude);
        assertTrue(request.toString(), lat2 < centre.latitude && lon2 < centre.longitude);
        // A span under 0.1° on each axis rules out a view that is zoomed far out.
        assertTrue(request.toString(), lat1 - lat2 < 0.1 && lon1 - lon2 < 0.1);
    }

    private static Map<LatLng, Object> icons(StandInGoogleMap map) {
        Map<LatLng, Object> icons = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            icons.put(marker.getPosition(), map.getIcon(marker));
        }
        return icons;
    }

    private static Marker markerAt(StandInGoogleMap map, LatLng position) {
        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        throw new AssertionError("no marker at " + position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
