/*
 * Shows a two-page site insight tutorial and reports SKIPPED or COMPLETED for SITE_INSIGHT through
 * EventPoster. show_me moves from page1 to page2. On page2, share_link sends the tutorial link
 * through a share chooser and hides the share dialog, and a long press on the try-now message
 * opens that dialog through SiteInsightLongClickListener. The fragment subscribes to results in
 * onCreateView and unsubscribes in onDestroy. A SITE_INSIGHT result that arrives while page2 is
 * showing makes it post COMPLETED.
 */
package com.prinevia.zips.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zips.tutorial.TutorialResult;
import com.prinevia.zips.tutorial.TutorialStatus;
import com.prinevia.zips.tutorial.TutorialType;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.ui.util.ViewFadeUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SiteInsightTutorialFragment extends Fragment {

    /**
     * Package-visible so the separate listener classes can read the pages; both are assigned in
     * onCreateView.
     */
    View page1;
    View page2;

    private final View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventPoster.post(TutorialResult.create(TutorialType.SITE_INSIGHT, TutorialStatus.SKIPPED));
        }
    };

    // Debug logging hook; does nothing.
    static void log(String message) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.site_insight_tutorial, container, false);

        page1 = view.findViewById(R.id.phish_page1);
        page1.findViewById(R.id.skip_site_insight).setOnClickListener(skipListener);

        page2 = view.findViewById(R.id.phish_page2);
        page2.findViewById(R.id.skip_site_insight).setOnClickListener(skipListener);

        ((TextView) page2.findViewById(R.id.afw_step_three_message)).setText(getString(R.string.afw_step_three_message,getString(R.string.app_name)));
        ((TextView) page1.findViewById(R.id.site_insight_tutorial_intro)).setText(VpnUtil.isContentFilterEnabled()?R.string.site_insight_tutorial_intro_content_filter_label:R.string.site_insight_tutorial_intro);

        // Shares the tutorial link as plain text through a chooser with an empty title, then fades
        // the share dialog and its pane out over 100 ms.
        page2.findViewById(R.id.share_link).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.tutorial_link));
                startActivity(Intent.createChooser(emailIntent, ""));

                ViewFadeUtils.fadeOut(page2.findViewById(R.id.site_insight_tutorial_share_dialog), 100);
                ViewFadeUtils.fadeOut(page2.findViewById(R.id.site_insight_tutorial_pane), 100);
            }
        });

        ((TextView) page2.findViewById(R.id.afw_try_now_message)).setOnLongClickListener(new SiteInsightLongClickListener(this));

        // show_me is looked up on the whole view, not on a page, and only advances while page1 is
        // visible.
        view.findViewById(R.id.show_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("onClick");
                if (page1.getVisibility() == View.VISIBLE) {
                    ViewFadeUtils.crossFade(page2, page1);
                }
            }
        });

        // The subscriber is sticky, so a TutorialResult kept by the bus may be delivered during
        // this call.
        EventPoster.register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        EventPoster.unregister(this);
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(TutorialResult result) {
        // Results can arrive while the fragment is not attached to its activity; those are
        // ignored.
        if (isAdded()) {
            // Any SITE_INSIGHT status qualifies, not only RUNNING. The fragment unregisters before
            // posting, so its own COMPLETED event of the same type does not re-enter this handler.
            if (result.getType() == TutorialType.SITE_INSIGHT && page2.getVisibility() == View.VISIBLE) {
                EventPoster.unregister(this);
                EventPoster.post(TutorialResult.create(TutorialType.SITE_INSIGHT, TutorialStatus.COMPLETED));
            }
        }
    }
}
