/*
 * Shows which kinds of data the app collects and which it does not, switched by two buttons. A
 * press asks PrivacyViewModel to build the matching list. Its LiveData observer then fills the
 * shared adapter and restyles the buttons and icon to mark the chosen side. The view model and
 * adapter are made in onCreate, before onCreateView wires the views and observers, and a
 * learn-more sentence carries a link that opens the EULA page.
 */
package com.prinevia.zips.ui.menu.privacy;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.ui.util.UrlHelper;

import java.util.List;

public class PrivacyPolicyFragment extends BaseFragment {
    private PrivacyViewModel viewModel;
    private PrivacyAdapter adapter;

    Button cannotAccessButton;
    Button canAccessButton;
    TextView learnMoreText;
    ImageView collectibleIcon;
    RecyclerView policyList;

    // No-op logger; messages are discarded
    static void log(String message, Object... args) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
        canAccessButton = view.findViewById(R.id.btnCanAccess);
        cannotAccessButton = view.findViewById(R.id.btnCannotAccess);
        learnMoreText = view.findViewById(R.id.tvLearnMore);
        collectibleIcon = view.findViewById(R.id.icCollectiblePrivacy);
        policyList = view.findViewById(R.id.rclCollectiblePrivacyPolicy);
        cannotAccessButton.setOnClickListener(v -> onCannotAccessClick(v));
        canAccessButton.setOnClickListener(v -> onCanAccessClick(v));
        setupLearnMoreText();
        // Each observer gets its list's latest value once the view lifecycle starts, so a
        // recreated view redraws without a new load.
        viewModel.getCollectedItems().observe(getViewLifecycleOwner(), this::showCanAccessState);
        viewModel.getNotCollectedItems().observe(getViewLifecycleOwner(), this::showCannotAccessState);
        return view;
    }

    private void onCannotAccessClick(View view) {
        viewModel.loadNotCollectedItems();
    }

    private void onCanAccessClick(View view) {
        viewModel.loadCollectedItems();
    }

    private void setupLearnMoreText() {
        String learnMore = getString(R.string.privacy_policy_learn_more);
        String learnMoreText = String.format(getString(R.string.privacy_policy_learn_more_text), learnMore);
        SpannableString spannableStr = new SpannableString(learnMoreText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                try {
                    // A failure to open the link is caught and passed to the no-op logger, so a
                    // failed tap does nothing visible.
                    new UrlHelper(getActivity(), false,true).openUrl(getString(R.string.eula_link));
                } catch (Exception e) {
                    log("Error: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.zips_link_color));
            }
        };
        // The phrase was inserted into the template and is found again here with indexOf, so the
        // clickable span covers its first occurrence.
        int index = learnMoreText.indexOf(learnMore);
        spannableStr.setSpan(clickableSpan, index, index + learnMore.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The qualified name is needed because the local String learnMoreText hides the TextView
        // field of the same name.
        PrivacyPolicyFragment.this.learnMoreText.setText(spannableStr);
        // LinkMovementMethod routes taps to the clickable span, and the transparent highlight
        // avoids a coloured flash on tap.
        PrivacyPolicyFragment.this.learnMoreText.setMovementMethod(LinkMovementMethod.getInstance());
        PrivacyPolicyFragment.this.learnMoreText.setHighlightColor(Color.TRANSPARENT);
    }

    private void setupPolicyList(List<String> items) {
        // Sets the layout manager and the same adapter on every call, which makes the list rebind
        // after setItems.
        policyList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setItems(items);
        policyList.setAdapter(adapter);
    }

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.privacy_policy);
    }

    /**
     * Observers are attached to the view lifecycle in onCreateView, so the initial "not collected"
     * list is delivered once the fragment is started and its views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is scoped to this fragment and kept across configuration changes. The
        // not-collected list is loaded on each onCreate, so it is the state first shown.
        viewModel = new ViewModelProvider(this).get(PrivacyViewModel.class);
        viewModel.loadNotCollectedItems();
        adapter = new PrivacyAdapter();
    }

    private void showCannotAccessState(List<String> items) {
        setupPolicyList(items);
        // The selected side gets a white bordered background and the other a grey one;
        // showCanAccessState mirrors this.
        canAccessButton.setBackgroundResource(R.drawable.bg_grey_round_right);
        cannotAccessButton.setBackgroundResource(R.drawable.bg_white_critical_border_round_left);
        collectibleIcon.setImageResource(R.drawable.ic_cannot_acess);
    }

    private void showCanAccessState(List<String> items) {
        setupPolicyList(items);
        canAccessButton.setBackgroundResource(R.drawable.bg_white_safe_color_border_round_right);
        cannotAccessButton.setBackgroundResource(R.drawable.bg_grey_round_left);
        collectibleIcon.setImageResource(R.drawable.ic_can_access);
    }
}
