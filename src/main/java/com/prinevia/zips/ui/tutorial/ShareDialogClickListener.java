/*
 * Handles taps on the share dialog that SiteInsightLongClickListener reveals, reaching the
 * fragment's pages and the shared toast through outer.
 */
package com.prinevia.zips.ui.tutorial;

import android.view.View;
import android.widget.Toast;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ui.util.ViewFadeUtils;

class ShareDialogClickListener implements View.OnClickListener {

    final SiteInsightLongClickListener outer;

    ShareDialogClickListener(SiteInsightLongClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View v) {
        // A tap on share_link moves from page1 to page2, but only while page1 is still visible;
        // any other view shows the step-two hint instead.
        if (v.getId() == R.id.share_link) {
            if (outer.fragment.page1.getVisibility() == View.VISIBLE) {
                ViewFadeUtils.crossFade(outer.fragment.page2, outer.fragment.page1);
            }
        } else {
            // The toast lives on outer, so a hint already showing is cancelled and replaced rather
            // than queued behind the new one.
            if (outer.toast != null) {
                outer.toast.cancel();
            }
            outer.toast = Toast.makeText(outer.fragment.getActivity(), R.string.afw_step_two_message, Toast.LENGTH_SHORT);
            outer.toast.show();
        }
    }
}
