/*
 * On a long press, fades in the share dialog and its pane on the fragment's page 2 and gives the
 * dialog a click handler; toast is shared with that handler.
 */
package com.prinevia.zips.ui.tutorial;

import android.view.View;
import android.widget.Toast;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ui.util.ViewFadeUtils;

class SiteInsightLongClickListener implements View.OnLongClickListener {

    final SiteInsightTutorialFragment fragment;
    Toast toast;

    SiteInsightLongClickListener(SiteInsightTutorialFragment fragment) {
        this.fragment = fragment;
        this.toast = null;
    }

    public boolean onLongClick(View v) {
        SiteInsightTutorialFragment.log("onLongClick");
        ViewFadeUtils.fadeIn(fragment.page2.findViewById(R.id.site_insight_tutorial_share_dialog), 100);
        ViewFadeUtils.fadeIn(fragment.page2.findViewById(R.id.site_insight_tutorial_pane), 100);

        // Each long press sets a new ShareDialogClickListener, replacing the previous one; all of
        // them share this object's toast.
        fragment.page2.findViewById(R.id.site_insight_tutorial_share_dialog).setOnClickListener(new ShareDialogClickListener(this));

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
