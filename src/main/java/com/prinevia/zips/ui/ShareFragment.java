/*
 * Shows the threat shield status and a share button that sends a plain-text message through the
 * system chooser. After a share, the shared flag makes the fragment leave through the host on its
 * next resume or reshow. ThreatEvents reach it only between onResume and onPause, and they update
 * the shield on the main thread.
 */
package com.prinevia.zips.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.util.ThreatShieldView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShareFragment extends BaseFragment {

    private ThreatShieldView statusView;
    /**
     * Starts false, is set by the share click, and is read by onResume and onHiddenChanged.
     */
    private boolean shared = false;

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.share_menu_item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment, container, false);
        // Built here so onEvent has a view to update; events can only arrive after onResume
        // registers, which runs after onCreateView.
        statusView = new ThreatShieldView(view.findViewById(R.id.status_container));

        View btn = view.findViewById(R.id.share_button);

        // Layouts without a share_button simply get no click handling.
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The text is the share_message view's contents, four spaces, then the
                    // share_url string formatted with the literal "user_id".
                    String text = ((TextView) getView().findViewById(R.id.share_message)).getText().toString() + "    "
                            + getString(R.string.share_url, "user_id");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_menu_item)));
                    // cover the page with the glass pane
                    getView().findViewById(R.id.glassPane).setVisibility(View.VISIBLE);
                    // Once set, this flag is never cleared for the life of this instance, so every
                    // later resume or show closes this screen.
                    shared = true;
                }
            });
        }

        return view;
    }

    /**
     * Being sticky, the last posted ThreatEvent is delivered right at registration, so the shield
     * shows the current state as soon as the fragment resumes.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent threatEvent) {
        String message = "onEvent:" + threatEvent.toString();
        ThreatClassification classification = threatEvent.getThreat();
        statusView.updateFromThreatState(ThreatShieldView.ThreatScope.ALL, classification);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        String message = "isHiddenChanged(" + hidden + ")";
        // Showing the fragment again after a share closes it (a host pop without the slide), the
        // glass pane covering the page meanwhile.
        if (!hidden) {
            if (shared) {
                FragmentUtils.getHost().goBack(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so a paused fragment gets no events.
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventPoster.register(this);
        // Returning from the chooser resumes the fragment, and with shared set it pops itself
        // without the slide animation.
        if (shared) {
            FragmentUtils.getHost().goBack(false);
        }
    }
}
