/*
 * Covers how threats leave the active state and the log: mitigation reported by the engine,
 * acknowledgement of an ALERT rule, swiping a resolved row, the trash icon and the menu's
 * clear-all. Mitigated threats stay in the log as resolved rows after the active ones, and only
 * those rows accept a swipe. The swipe handler is found among the RecyclerView's item decorations
 * and its callback is read by reflection, so the test calls the ItemTouchHelper callback methods
 * directly instead of faking touch gestures. Deletions and reordering happen asynchronously, so
 * each outcome is awaited with ThreatRun.waitFor.
 */
package com.prinevia.zips.threats;

import static com.prinevia.zips.threats.ThreatRun.classified;
import static com.prinevia.zips.threats.ThreatRun.rows;
import static com.prinevia.zips.threats.ThreatRun.screen;
import static com.prinevia.zips.threats.ThreatRun.simulate;
import static com.prinevia.zips.threats.ThreatRun.text;
import static com.prinevia.zips.threats.ThreatRun.title;
import static com.prinevia.zips.threats.ThreatRun.titles;
import static com.prinevia.zips.threats.ThreatRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZDetectionTester;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.ui.ThreatDetailFragment;
import com.prinevia.zips.ui.ThreatLogFragment;
import com.prinevia.zips.ui.ThreatPopupActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The mitigate/delete job: mitigated threats become resolved rows of the log, which can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class ThreatMitigationTest {

    @Test
    @Config(qualifiers = "h1000dp")
    public void mitigatedThreatMovesToTheResolvedRowsWhichCanBeDeleted() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        Threat rogue = simulate(ThreatType.ROGUE_ACCESS_POINT);
        Threat rooted = simulate(ThreatType.DEVICE_ROOTED);
        String rogueTitle = title(activity, ThreatType.ROGUE_ACCESS_POINT);
        String rootedTitle = title(activity, ThreatType.DEVICE_ROOTED);
        ThreatRun.menu(activity, R.id.menuFullEventLog);
        // The same RecyclerView is kept for the whole test; later checks read it as the adapter
        // updates its rows.
        RecyclerView rows = rows(screen(activity, ThreatLogFragment.class));
        assertEquals(Arrays.asList(rootedTitle, rogueTitle), titles(rows));

        // The engine no longer finds the device rooted: its row moves below the active ones, collapsed and marked.
        rooted.setMitigated(activity);
        waitFor("resolved row last", () -> titles(rows).equals(Arrays.asList(rogueTitle, rootedTitle)));
        View resolved = rows.getChildAt(1);
        // A resolved row is collapsed, with its details container GONE, and its indicator is drawn
        // from mitigated_circle.
        assertEquals(View.GONE, resolved.findViewById(R.id.threatlist_details_container).getVisibility());
        assertEquals(R.drawable.mitigated_circle,
                shadowOf(resolved.findViewById(R.id.threat_indicator).getBackground()).getCreatedFromResId());

        // Only resolved rows swipe away, to the left.
        ItemTouchHelper.Callback swipe = swipeCallback(rows);
        // The active row at the top gets zero movement flags, so it can be neither dragged nor
        // swiped.
        assertEquals(0, swipe.getMovementFlags(rows, rows.getChildViewHolder(rows.getChildAt(0))));
        RecyclerView.ViewHolder resolvedRow = rows.getChildViewHolder(resolved);
        // The resolved row may be swiped left and not dragged.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT), swipe.getMovementFlags(rows, resolvedRow));
        // The row is selected for the swipe, then released (no holder): it takes clicks again.
        swipe.onSelectedChanged(resolvedRow, ItemTouchHelper.ACTION_STATE_SWIPE);
        swipe.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        // After a swipe is selected and then released with a null holder, the row view must be
        // enabled again so it takes clicks.
        assertTrue(resolved.isEnabled());
        // Calling onSwiped directly starts the deletion of the resolved row, which the wait below
        // sees as the row vanishing.
        swipe.onSwiped(resolvedRow, ItemTouchHelper.LEFT);
        waitFor("swiped row deleted", () -> titles(rows).equals(Collections.singletonList(rogueTitle)));

        // The trash icon, once there are resolved rows, deletes them all after confirmation.
        rogue.setMitigated(activity);
        // The trash icon counts as enabled at full alpha, which the test waits for once the second
        // threat is resolved.
        waitFor("trash icon enabled", () -> activity.findViewById(R.id.trash_icon_menu_bar).getAlpha() == 1f);
        activity.findViewById(R.id.trash_icon_menu_bar).performClick();
        // Nothing is deleted until the confirmation dialog is accepted.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("log empty", () -> rows.getAdapter().getItemCount() == 0);
        // Once the log is empty, the threat store holds no threats either.
        assertTrue(ThreatUtil.getAllThreats().isEmpty());
    }

    @Test
    public void acknowledgingAnAlertRuleMitigatesTheThreat() {
        // The rule forensics are set to an ALERT action before the app starts, which turns
        // acknowledging a threat into mitigating it.
        ShadowZDetectionTester.ruleForensics = "{\"action\":\"ALERT\"}";
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();

        // The popup's OK acknowledges the alert.
        Threat rogue = simulate(ThreatType.ROGUE_ACCESS_POINT);
        Intent alert = shadowOf(activity.getApplication()).getNextStartedActivity();
        ThreatPopupActivity popup = Robolectric.buildActivity(ThreatPopupActivity.class, alert).setup().get();
        popup.findViewById(R.id.threat_popup_ignore).performClick();
        // Under an ALERT rule, OK on the popup mitigates the threat, unlike the no-action case
        // where it only closes.
        assertTrue(ThreatUtil.getThreat(activity, rogue.getThreatUUID()).isMitigated());

        // So does leaving the threat's detail screen.
        Threat rooted = simulate(ThreatType.DEVICE_ROOTED);
        EventPoster.post(SetUIEvent.THREAT_DETAIL.putExtra("threat", rooted).putExtra("title", ""));
        AppTestSupport.idle();
        screen(activity, ThreatDetailFragment.class);
        // While the detail screen is showing, the threat is still active; leaving the screen is
        // what mitigates it.
        assertFalse(ThreatUtil.getThreat(activity, rooted.getThreatUUID()).isMitigated());
        activity.onBackPressed();
        AppTestSupport.idle();
        assertTrue(ThreatUtil.getThreat(activity, rooted.getThreatUUID()).isMitigated());
    }

    @Test
    public void clearingTheLogFromTheMenuDeletesEveryThreat() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        simulate(ThreatType.ROGUE_ACCESS_POINT);
        simulate(ThreatType.DEVICE_ROOTED);
        classified(2);

        ThreatRun.menu(activity, R.id.menuClearFullEventLog);
        // The clear-all menu item asks for confirmation first, and deletion starts only after the
        // confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("threats deleted", () -> ThreatUtil.getAllThreats().isEmpty());
        // classified(0) waits for a classification with no active threats, after which the
        // dashboard title reads no threats detected.
        classified(0);
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.no_threats_detected),
                text(AppTestSupport.currentScreen(activity).getView(), R.id.db_status_title));
    }

    /**
     * Searches the RecyclerView's item decorations for the ItemTouchHelper attached to it and
     * reads its mCallback field by reflection; it throws an AssertionError when the log has no
     * swipe handler.
     */
    private static ItemTouchHelper.Callback swipeCallback(RecyclerView rows) {
        for (int i = 0; i < rows.getItemDecorationCount(); i++) {
            if (rows.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return ReflectionHelpers.getField(rows.getItemDecorationAt(i), "mCallback");
            }
        }
        throw new AssertionError("no swipe handler on the log");
    }
}
