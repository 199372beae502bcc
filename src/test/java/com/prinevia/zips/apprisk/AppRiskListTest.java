package com.prinevia.zips.apprisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.UrlConfig;
import com.prinevia.shadows.AppRiskServer;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.ui.apprisk.AppRiskFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The app-risk list: installed apps with their risk from the app-risk server, narrowed by search. */
@RunWith(RobolectricTestRunner.class)
public class AppRiskListTest {
    private AppRiskServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRiskServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Installs a package as the device would (a user app with a label). */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = ShadowSystem.currentTimeMillis(); // the app's clock
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + packageName + "/base.apk";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The policy and setting the app gets on an activated device: remote lookups allowed, the app-risk server's URL. */
    static void pointAtServer(AppRiskServer server) {
        ZipsStatistics.setBooleanStat("STAT_BLOCK_REMOTE_SCAN", false);
        ZipsStatistics.setBooleanStat("STAT_APPRISK_ENABLED", true);
        UrlConfig.setUrl("APPRISK_URL", server.baseUrl());
    }

    /** Lets the main looper and the lookup threads run until the condition holds (at most 15 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        AppTestSupport.idle();
    }

    /** The app rows of the list (every position, bound as the list binds it): name -> risk summary ("" when none). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static Map<String, String> rows(RecyclerView list) {
        Map<String, String> rows = new LinkedHashMap<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View row = row(list, i);
            View app = row.findViewById(R.id.app_view_container);
            if (app.getVisibility() == View.VISIBLE) {
                TextView description = app.findViewById(R.id.privacy_app_description);
                rows.put(((TextView) app.findViewById(R.id.privacy_app_name)).getText().toString(),
                        description.getVisibility() == View.VISIBLE ? description.getText().toString() : "");
            }
        }
        return rows;
    }

    /** The row view at a position, bound as the list binds it. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void listShowsServerRisksAndSearchNarrowsIt() throws Exception {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        pointAtServer(server);
        install("com.example.flashlight", "Bright Flashlight");
        install("com.example.notes", "Simple Notes");
        install("com.example.calculator", "Calc Plus");

        EventPoster.postSticky(SetUIEvent.APP_LOOKUP);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.currentScreen(activity) instanceof AppRiskFragment);
        ViewGroup screen = (ViewGroup) AppTestSupport.currentScreen(activity).getView();
        RecyclerView list = screen.findViewById(R.id.privacy_app_list);

        waitFor(() -> "Privacy concerns".equals(rows(list).get("Simple Notes"))
                && server.requests.stream().anyMatch(r -> r.contains("namespace=com.example.calculator")));
        Map<String, String> rows = rows(list);
        assertEquals("Security concerns, Privacy concerns", rows.get("Bright Flashlight"));
        assertEquals("Privacy concerns", rows.get("Simple Notes"));
        assertEquals("", rows.get("Calc Plus"));

        // Typing narrows the installed list at once; the server search then adds the app that is not installed.
        EditText search = screen.findViewById(R.id.apprisk_search_input);
        search.setText("flash");
        waitFor(() -> rows(list).containsKey("Flash Pro Torch"));
        rows = rows(list);
        assertEquals("Security concerns, Privacy concerns", rows.get("Bright Flashlight"));
        assertEquals("Privacy concerns", rows.get("Flash Pro Torch"));
        assertFalse(rows.containsKey("Simple Notes"));
        assertFalse(rows.containsKey("Calc Plus"));
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("q=flash")));

        // A shorter search is matched again against all four installed apps, this app ("Security") among them.
        search.setText("ri");
        waitFor(() -> !rows(list).containsKey("Simple Notes"));
        search.setText("i");
        waitFor(() -> rows(list).containsKey("Simple Notes"));
        assertFalse(rows(list).containsKey("Calc Plus"));
    }
}
