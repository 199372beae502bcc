/*
 * Hosts the tutorial pages in a ViewPager that swallows touches, so pages change only in response
 * to TutorialResult events. onCreate picks pages from the tutorial manager's available and pending
 * lists and from the intent extras showExitDialog and tutorialType, and finishes at once if
 * nothing is available. Between onStart and onStop the activity receives results: it stores each
 * status, and on COMPLETED or SKIPPED it either moves to the next page after 500 ms or, from the
 * last page, shows the end dialog or finishes. endDialog must be looked up before registering,
 * because a sticky result may be handled during registration.
 */
package com.prinevia.zips.ui.tutorial;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.tutorial.TutorialResult;
import com.prinevia.zips.tutorial.TutorialStatus;
import com.prinevia.zips.tutorial.TutorialType;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.ui.util.UrlHelper;
import com.prinevia.zips.ui.util.ViewFadeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZipsTutorialActivity extends AppCompatActivity {

    /**
     * True between onStart and onStop; it is static, so other code can read it without an
     * instance.
     */
    public static boolean visible = false;

    private ViewPager viewPager = null;
    private TutorialPagerAdapter pagerAdapter = null;
    private View endDialog = null;
    /**
     * Starts true, but onCreate overwrites it from the intent, leaving it false when the extra is
     * absent.
     */
    private boolean exitDialogEnabled = true;
    private TutorialType tutorialType = TutorialType.ALL;

    // Debug logging hook; does nothing.
    static void log(String message, Object[] args) {}

    /**
     * Calls showEndDialog directly; the delay comes from the postDelayed in onEvent.
     */
    private void showEndDialogDelayed() {
        showEndDialog();
    }

    /**
     * Does nothing for an empty link; otherwise it opens the link and closes the tutorial.
     */
    private void openPhishingLink(String phishingLink, View v) {
        if(!TextUtils.isEmpty(phishingLink)) {
            new UrlHelper(this, true, true).openUrl(phishingLink);
            finish();
        }
    }

    private void showEndDialog() {
        // The pager is hidden so the end dialog is the only content shown.
        viewPager.setVisibility(View.GONE);

        TextView more = (TextView) endDialog.findViewById(R.id.tutorial_end_dialog_more);

        final String phishingLink = getString(R.string.site_insight_phishing_education_link);
        // The more link is shown only when the layout gave it text and the link resource is
        // non-empty.
        if (more.getText().length() > 0 && !TextUtils.isEmpty(phishingLink)) {
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(v -> openPhishingLink(phishingLink, v));
        } else {
            more.setVisibility(View.GONE);
        }

        // Brought to the front before the 200 ms fade-in so it draws above the other views.
        endDialog.bringToFront();
        ViewFadeUtils.fadeIn(endDialog, 200);

        endDialog.findViewById(R.id.got_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the tutorial manager still lists any pending tutorial; once that
        // list is empty it shows the end dialog, or finishes if the exit dialog is off.
        List<TutorialType> tutorialStatus = ZipsApp.getInstance().getTutorialManager().getPendingTutorials(getApplicationContext());
        if (tutorialStatus.size() == 0) {
            if (exitDialogEnabled) {
                showEndDialog();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zips_tutorial);
        // Cancels the notification whose id is this layout's resource id.
        ZipsApp.getInstance().cancelNotification(R.layout.zips_tutorial);

        List<Fragment> tutorialPages = new ArrayList<>();
        List<TutorialType> pending = ZipsApp.getInstance().getTutorialManager().getAvailableTutorials(getApplicationContext());
        if (pending.size() > 0) {
            // True only when the extra is present and set to true.
            exitDialogEnabled = getIntent().hasExtra("showExitDialog") && getIntent().getBooleanExtra("showExitDialog", false);
            // The extra holds an ordinal of TutorialType; without it every available tutorial is
            // eligible.
            tutorialType = getIntent().hasExtra("tutorialType")?TutorialType.values()[getIntent().getIntExtra("tutorialType",TutorialType.ALL.ordinal())]:TutorialType.ALL;
            // Messages built for logging, which is disabled.
            String exitDialogMessage = "\tshowExitDialog: " + exitDialogEnabled;
            String tutorialTypeMessage = "\ttutorialType: " + tutorialType.name();
            // The list named completed comes from getPendingTutorials and is consulted only for
            // the PENDING type.
            List<TutorialType> completed = ZipsApp.getInstance().getTutorialManager().getPendingTutorials(getApplicationContext());

            // Site insight is added before AFW, fixing the page order. For example, with
            // tutorialType PENDING, both tutorials available and only AFW_PERSONAL in completed,
            // only the AFW page is added.
            if (pending.contains(TutorialType.SITE_INSIGHT) && (tutorialType == TutorialType.ALL || tutorialType == TutorialType.SITE_INSIGHT || (tutorialType == TutorialType.PENDING && completed.contains(TutorialType.SITE_INSIGHT)))) {
                tutorialPages.add(new SiteInsightTutorialFragment());
            }

            if (pending.contains(TutorialType.AFW_PERSONAL) && (tutorialType == TutorialType.ALL || tutorialType == TutorialType.AFW_PERSONAL || (tutorialType == TutorialType.PENDING && completed.contains(TutorialType.AFW_PERSONAL)))) {
                tutorialPages.add(new AfwTutorialFragment());
            }

            // If neither condition matched, the adapter has zero pages.
            pagerAdapter = new TutorialPagerAdapter(this.getSupportFragmentManager(), tutorialPages);

            viewPager = (ViewPager) findViewById(R.id.tutorial_pager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                    log("onPageSelected(): " + i, new Object[0]);
                }
            });
            // Returning true consumes every touch, so the user cannot swipe between pages.
            viewPager.setOnTouchListener((v, event) -> true);
        } else {
            finish();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TutorialResult result) {
        // Messages built for logging, which is disabled.
        String eventMessage = "onEvent:" + result.toString();
        String currentMessage = "\tcurrent: " + viewPager.getCurrentItem();
        String countMessage = "\tcount: " + pagerAdapter.getCount();
        // Every status is stored, including RUNNING, before deciding whether to move on.
        ZipsApp.getInstance().getTutorialManager().setTutorialStatus(getApplicationContext(), result.getType(), result.getResult());

        if (result.getResult() == TutorialStatus.COMPLETED || result.getResult() == TutorialStatus.SKIPPED) {
            // This is the last-page test: with 2 pages, current item 1 >= 1 ends the tutorial;
            // with 0 pages, 0 >= -1 also ends it.
            if (viewPager.getCurrentItem() >= pagerAdapter.getCount() - 1) {
                String exitDialogMessage = "showExitDialog: " + exitDialogEnabled;
                if (exitDialogEnabled) {
                    // endDialog is found in onStart before the activity registers for results.
                    endDialog.postDelayed(() -> showEndDialogDelayed(), 100);
                } else {
                    finish();
                }
            } else {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The current item is read when the runnable runs, 500 ms later, and not
                        // when it was posted.
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;

        // endDialog is found first, as a sticky result is delivered during register.
        endDialog = findViewById(R.id.tutorial_end_dialog);

        // The sticky subscription can deliver a pending result during this call, which is why
        // endDialog is assigned first.
        EventPoster.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;
        // Results posted while the activity is stopped are not handled now; a sticky one may be
        // delivered on the next onStart.
        EventPoster.unregister(this);
    }
}
