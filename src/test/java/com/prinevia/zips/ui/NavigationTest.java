package com.prinevia.zips.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.assacnetworks.zips.R;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void explore() {
        ZipsActivity activity = AppTestSupport.startBehindLicenceCheck();
        System.out.println("DBG start: " + AppTestSupport.currentScreen(activity) + " title=" + title(activity));
        int[] ids = {R.id.menuAboutZips, R.id.menuFullEventLog, R.id.menuPrivacyPolicy, R.id.menuClearFullEventLog,
                R.id.menuNetworkScan, R.id.menuDangerzone, R.id.menuSiteInsight, R.id.menuHelp, R.id.menuRateApp,
                R.id.menuFAQ, R.id.menuTerms, R.id.menuShare, R.id.menuTutorial};
        for (int id : ids) {
            try {
                EventPoster.postSticky(SetUIEvent.DASHBOARD);
                AppTestSupport.idle();
                activity.findViewById(R.id.action_container).performClick();
                AppTestSupport.idle();
                View item = activity.findViewById(id);
                System.out.println("DBG item " + activity.getResources().getResourceEntryName(id) + " shown=" + item.isShown()
                        + " text=" + ((TextView) item).getText());
                item.performClick();
                AppTestSupport.idle();
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                System.out.println("DBG   -> " + AppTestSupport.currentScreen(activity) + " title=" + title(activity)
                        + " started=" + started);
            } catch (Throwable t) {
                System.out.println("DBG   EXC " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    private static String title(ZipsActivity activity) {
        return String.valueOf(((TextView) activity.findViewById(R.id.base_title_text)).getText());
    }
}
