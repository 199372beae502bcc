/*
 * Shows the license agreement where the user must accept or decline it, with the top bar hidden.
 * If the provider's HTML body yields any text, that body is shown and a tap opens EulaActivity.
 * Otherwise a plain terms text with tappable links is shown instead. The accept and decline
 * buttons do no navigation themselves; they only post events for other code to handle.
 */
package com.prinevia.zips.ui.eula;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.EulaAcceptedEvent;
import com.prinevia.zips.events.model.EulaDeclinedEvent;

/**
 * Display the current End User License Agreement.
 */
public class EulaFragment extends BaseFragment {

    @Override
    public boolean shouldShowTopbar() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eula_fragment, null);

        View eulaBodyContainer = view.findViewById(R.id.eula_body_container);
        TextView eulaTextView = eulaBodyContainer.findViewById(R.id.eula_body);
        TextView eulaTerms = view.findViewById(R.id.eula_terms);
        eulaTextView.setText(Html.fromHtml(ZipsApp.getInstance().getEulaProvider().getEulaBody(getContext())));
        // Length is checked after HTML conversion, so a body made only of tags that produce no
        // text counts as empty and falls back to the terms view.
        if (eulaTextView.getText().length() > 0) {
            eulaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), EulaActivity.class);
                    startActivity(intent);
                }
            });
            eulaBodyContainer.setVisibility(View.VISIBLE);
            eulaTerms.setVisibility(View.GONE);
        } else {
            eulaBodyContainer.setVisibility(View.GONE);
            eulaTerms.setVisibility(View.VISIBLE);
            eulaTerms.setText(ZipsApp.getInstance().getEulaProvider().getEulaText(getContext()));
            // LinkMovementMethod makes the link spans in the terms text respond to taps.
            eulaTerms.setMovementMethod(LinkMovementMethod.getInstance());
        }

        view.findViewById(R.id.eula_accept).setOnClickListener(v -> EventPoster.post(new EulaAcceptedEvent()));
        view.findViewById(R.id.eula_decline).setOnClickListener(v -> EventPoster.post(new EulaDeclinedEvent()));

        return view;
    }
}
