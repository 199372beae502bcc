/*
 * Shows a three-step work-profile tutorial and reports its progress as TutorialResult events of
 * type AFW_PERSONAL through EventPoster. onCreateView looks up the three page views and wires the
 * buttons. One shared next listener works out the current step from which page is visible: it
 * cross-fades to the following page, or posts COMPLETED from the last page. The skip listener
 * posts SKIPPED. Both listeners read the page fields, so they must not run before onCreateView has
 * assigned them.
 */
package com.prinevia.zips.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;
import com.prinevia.zips.tutorial.TutorialResult;
import com.prinevia.zips.tutorial.TutorialStatus;
import com.prinevia.zips.tutorial.TutorialType;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.ui.util.ViewFadeUtils;

public class AfwTutorialFragment extends Fragment {
    private View page1;
    private View page2;
    private View page3;

    /**
     * Posts SKIPPED for this tutorial type; it is attached only on pages 1 and 2, so page 3 has no
     * skip.
     */
    private final View.OnClickListener skipListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventPoster.post(TutorialResult.create(TutorialType.AFW_PERSONAL, TutorialStatus.SKIPPED));
        }
    };

    private final View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            log("onClick");

            // RUNNING is posted on every press, including the press on page 3, which then also
            // posts COMPLETED.
            EventPoster.post(TutorialResult.create(TutorialType.AFW_PERSONAL, TutorialStatus.RUNNING));

            // The visible page decides the step: page1 visible shows page2, page2 visible shows
            // page3, and otherwise (page3 showing) the tutorial completes; crossFade is called
            // with the page to show first and the visible page second.
            if (page1.getVisibility() == View.VISIBLE) {
                ViewFadeUtils.crossFade(page2, page1);
            } else if (page2.getVisibility() == View.VISIBLE){
                    ViewFadeUtils.crossFade(page3, page2);
            } else {
                EventPoster.post(TutorialResult.create(TutorialType.AFW_PERSONAL, TutorialStatus.COMPLETED));
            }
        }
    };

    // Debug logging hook; does nothing.
    static void log(String message) {}

    /**
     * Each page's text resource takes the app name as its format argument.
     */
    private void setPageTexts() {
        final String appName = getString(R.string.app_name);
        ((TextView) page1.findViewById(R.id.afw_tutorial_intro)).setText(getString(R.string.afw_tutorial_intro, appName));
        ((TextView) page2.findViewById(R.id.afw_tutorial_download)).setText(getString(R.string.afw_tutorial_download, appName));
        ((TextView) page3.findViewById(R.id.afw_tutorial_google_play)).setText(getString(R.string.afw_tutorial_google_play, appName));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.afw_tutorial, container, false);
        // The pages must be found before the listeners are attached and before setPageTexts runs,
        // since both work through these fields.
        page1 = view.findViewById(R.id.afw_page1);
        page2 = view.findViewById(R.id.afw_page2);
        page3 = view.findViewById(R.id.afw_page3);

        page1.findViewById(R.id.skip_afw).setOnClickListener(skipListener);
        page2.findViewById(R.id.skip_afw).setOnClickListener(skipListener);
        page1.findViewById(R.id.next).setOnClickListener(nextListener);
        page2.findViewById(R.id.show_me).setOnClickListener(nextListener);
        page3.findViewById(R.id.got_it).setOnClickListener(nextListener);

        setPageTexts();

        return view;
    }
}
