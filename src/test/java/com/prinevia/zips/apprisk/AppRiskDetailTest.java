/*
 * Opens one app's detail from the app-risk list, with a local AppRiskServer started before each
 * test and stopped after it. The test reuses AppRiskListTest's helpers to set the policy and
 * server URL, install a package and wait. It marks the malware scan finished, opens the list
 * through APP_LOOKUP, and waits until the row shows both concerns. Clicking that row must replace
 * the list with AppRiskDetailFragment. Each detail section is read through the expandable_text
 * view inside its container.
 */
package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.AppRiskServer;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.ui.apprisk.AppRiskDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An app's risk detail, opened from the app-risk list: its permissions and the recommendation. */
@RunWith(RobolectricTestRunner.class)
public class AppRiskDetailTest {
    private AppRiskServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRiskServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Binds each position in turn as the list would, and returns the first visible app row whose
     * label equals the name. Rows with a hidden app container are skipped, and null means no row
     * matched.
     */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppRiskListTest.row(list, i);
            TextView label = row.findViewById(R.id.privacy_app_name);
            if (row.findViewById(R.id.app_view_container).getVisibility() == View.VISIBLE
                    && name.contentEquals(label.getText())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View container, int id) {
        // Each section's text lives in its expandable_text child, not in the container view
        // itself.
        return ((TextView) container.findViewById(id).findViewById(R.id.expandable_text)).getText().toString();
    }

    @Test
    public void detailShowsPermissionsAndRecommendation() throws Exception {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        AppRiskListTest.pointAtServer(server);
        // The engine's malware scan of the installed apps has finished.
        ZipsStatistics.setStat("STAT_MALWARE_DATE", System.currentTimeMillis());
        AppRiskListTest.install("com.example.flashlight", "Bright Flashlight");

        EventPoster.postSticky(SetUIEvent.APP_LOOKUP);
        AppTestSupport.idle();
        RecyclerView list = AppTestSupport.currentScreen(activity).getView().findViewById(R.id.privacy_app_list);
        // The click below is made only once the row carries both concerns from the server, so the
        // detail opens for an app whose risk data has arrived.
        AppRiskListTest.waitFor(() -> "Security concerns, Privacy concerns"
                .equals(AppRiskListTest.rows(list).get("Bright Flashlight")));

        // The clicked view comes from row, which creates and binds a holder that is never attached
        // to the list, so this relies on the click handling set during binding.
        rowOf(list, "Bright Flashlight").performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AppRiskDetailFragment);
        View detail = AppTestSupport.currentScreen(activity).getView();
        assertEquals("Bright Flashlight", ((TextView) detail.findViewById(R.id.lookup_app_label)).getText().toString());
        String privacy = text(detail, R.id.privacy_items);
        assertTrue(privacy, privacy.contains("Audio video audio record") && privacy.contains("Audio video camera"));
        assertTrue(text(detail, R.id.security_items).contains("Security hard coded credentials"));
        String recommendation = text(detail, R.id.apprisk_recommendation_container);
        assertTrue(recommendation, recommendation.contains("Bright Flashlight"));
    }
}
