package com.prinevia.zips.threats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.ThreatPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreatAlertTest {

    static void dump(String tag, View v) {
        StringBuilder sb = new StringBuilder();
        text(v, sb);
        System.out.println("EXP " + tag + ": " + sb);
    }
    static void text(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) text(((ViewGroup) v).getChildAt(i), sb);
    }

    @Test
    public void explore() throws Exception {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        Application app = RuntimeEnvironment.getApplication();
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.ROGUE_ACCESS_POINT);
        ZDetection.createZDetectionTester().testThreatWithThreatType(ThreatType.DEVICE_ROOTED);
        AppTestSupport.idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        ThreatPopupActivity popup = Robolectric.buildActivity(ThreatPopupActivity.class, next).setup().get();
        dump("popup", popup.getWindow().getDecorView());
        System.out.println("EXP finishing " + popup.isFinishing() + " threat " + com.prinevia.zdetection.threats.ThreatUtil.getThreat(app, next.getStringExtra("bg_threat_uuid")));
        System.out.println("EXP logs " + com.prinevia.shadows.ShadowZLogEntry.entries);
        for (int i = 0; i < 30 && EventPoster.getSticky(ThreatEvent.class) == null; i++) { Thread.sleep(100); AppTestSupport.idle(); }
        Thread.sleep(300); AppTestSupport.idle();
        activity.findViewById(R.id.sheild_item).performClick();
        AppTestSupport.idle();
        System.out.println("EXP screen " + AppTestSupport.currentScreen(activity));
        dump("list", AppTestSupport.currentScreen(activity).getView());
        EventPoster.postSticky(SetUIEvent.FULL_THREAT_LIST);
        AppTestSupport.idle();
        Thread.sleep(300); AppTestSupport.idle();
        System.out.println("EXP screen " + AppTestSupport.currentScreen(activity));
        dump("log", AppTestSupport.currentScreen(activity).getView());
        RecyclerView rv = AppTestSupport.currentScreen(activity).getView().findViewById(R.id.eventlog);
        rv.getChildAt(0).performClick();
        AppTestSupport.idle();
        System.out.println("EXP screen " + AppTestSupport.currentScreen(activity));
        dump("detail", AppTestSupport.currentScreen(activity).getView());
    }
}
