/*
 * Helpers that the threat tests call in sequence. simulate raises a threat through the SDK tester
 * and returns its stored row. waitFor and classified poll until the app's background work has
 * caught up. menu, screen, rows and titles move through the UI and read what a list shows. Each UI
 * step ends with AppTestSupport.idle(), so the next step sees its effects; the class keeps no
 * state.
 */
package com.prinevia.zips.threats;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ThreatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Steps shared by the threat tests: simulate through the SDK's test API, wait for the app's worker threads, read rows. */
final class ThreatRun {

    private ThreatRun() {
    }

    /** The engine reports a threat of this type (ZDetectionTester); the clock then moves on, so threats differ in time. */
    static Threat simulate(ThreatType type) {
        ZDetection.createZDetectionTester().testThreatWithThreatType(type);
        AppTestSupport.idle();
        // Returns the first stored threat of this type; if none was stored, get(0) throws and the
        // test fails here.
        return ThreatUtil.getAllThreats(type).get(0);
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    static void waitFor(String what, Supplier<Boolean> condition) {
        // The condition is checked before each sleep, so a condition that already holds costs
        // nothing; at most 50 rounds of 100 ms, about five seconds, then the loop gives up.
        for (int i = 0; i < 50 && !condition.get(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling after the sleep lets the main looper deliver whatever the worker threads
            // posted in the meantime.
            AppTestSupport.idle();
        }
        // The condition is evaluated once more so that a failure reports what was awaited.
        assertTrue(what, condition.get());
    }

    /** The sticky classification once it counts this many active threats. */
    static ThreatClassification classified(int activeThreats) {
        waitFor("classification of " + activeThreats + " threats", () -> {
            ThreatEvent event = EventPoster.getSticky(ThreatEvent.class);
            // The count is taken at IMPORTANT severity and must equal the argument exactly; a
            // sticky event with any other count keeps the wait going.
            return event != null && event.getThreat().countActiveThreats(
                    com.prinevia.zdetection.api.v1.enums.ThreatSeverity.IMPORTANT) == activeThreats;
        });
        return EventPoster.getSticky(ThreatEvent.class).getThreat();
    }

    /** Opens the slide-out menu and taps one of its items. */
    static void menu(ZipsActivity activity, int item) {
        activity.findViewById(R.id.action_container).performClick();
        AppTestSupport.idle();
        activity.findViewById(item).performClick();
        AppTestSupport.idle();
    }

    /**
     * Fails the test unless the current screen is an instance of type (subclasses count), then
     * returns it already cast.
     */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T screen(ZipsActivity activity, Class<T> type) {
        Fragment screen = AppTestSupport.currentScreen(activity);
        // The message shows the fragment found, or "null" when no screen is current; the unchecked
        // cast below relies on this check.
        assertTrue(String.valueOf(screen), type.isInstance(screen));
        return (T) screen;
    }

    static RecyclerView rows(Fragment screen) {
        // The screen's view must already be created, since getView() is null before that.
        return screen.getView().findViewById(R.id.eventlog);
    }

    /** The header of each row shown, top to bottom. */
    static List<String> titles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Only the rows the RecyclerView has laid out as children are read, not every item in its
        // adapter.
        for (int i = 0; i < rows.getChildCount(); i++) {
            titles.add(text(rows.getChildAt(i), R.id.threatlist_header));
        }
        return titles;
    }

    static String text(View root, int id) {
        // Trimmed, as title() is, so the two compare equal despite surrounding whitespace.
        return ((TextView) root.findViewById(id)).getText().toString().trim();
    }

    /** The title the lists give a threat of this type. */
    static String title(ZipsActivity activity, ThreatType type) {
        return com.prinevia.zips.ui.util.TextFormatUtil.capitalizeWords(type.getDescription(activity)).trim();
    }
}
