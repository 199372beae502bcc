/*
 * Builds the About screen: version and build labels, a threat status shield, and buttons for the
 * license, privacy policy, impressum and subscription management. The views come from
 * onCreateView, but the buttons are looked up through the host activity in onStart and shown or
 * hidden by flags each time the fragment starts. Event handlers are registered in onResume and
 * removed in onPause, so subscription-state and threat events reach it only while it is resumed.
 * Subscription states toggle a loading overlay, and the sticky threat event refreshes the shield.
 */
package com.prinevia.zips.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.subscription.SubscriptionState2;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.ui.LoadingOverlay;
import com.prinevia.zips.ui.eula.EulaActivity;
import com.prinevia.zips.ui.eula.PrivacyActivity;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.ThreatShieldView;
import com.prinevia.zips.ui.util.UrlHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This is the simple ZIPS "About".
 */
public class AboutFragment extends BaseFragment {
    /**
     * Rebuilt with each new view, and hidden when the host is in full screen.
     */
    private ThreatShieldView versionPresenter;

    /**
     * Created lazily on the first subscription event and then kept, so it stays tied to the view
     * that existed at that moment.
     */
    private LoadingOverlay purchaseDialog;
     @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.about_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_zips, container, false);

        versionPresenter = new ThreatShieldView(view);
        versionPresenter.setVisible(!FragmentUtils.getHost().isFullScreen());

        // Show the build id and version name.
        TextView buildIdTextView = view.findViewById(R.id.version_buildid);
        TextView versionTextView = view.findViewById(R.id.version_name);
        // These values are literals. The build description below reads its text back from the
        // view, but the version description repeats the literal, so a version change must be made
        // in both places.
        buildIdTextView.setText("10154");
        versionTextView.setText("4.20.4");

        View versionContainerLayout = view.findViewById(R.id.versionContainer);
        // The null checks let a layout without these containers still show the labels.
        if (versionContainerLayout != null) {
            String contentDescription = getString(R.string.version) + " 4.20.4";
            versionContainerLayout.setContentDescription(contentDescription);
        }

        View buildIdContainerLayout = view.findViewById(R.id.buildContainer);
        if (buildIdContainerLayout != null) {
            String contentDescription = getString(R.string.build_id) + " " + buildIdTextView.getText();
            buildIdContainerLayout.setContentDescription(contentDescription);
        }

        return view;
    }

    /**
     * Event handler for when the subscription state changes.
     * @param subscriptionState - The state of the subscription.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(SubscriptionState2 subscriptionState) {
        String message = "onEvent: " + subscriptionState;

        // Create the progress dialog if needed.
        if (purchaseDialog == null) {
            // The overlay gets the fragment's root view cast to ViewGroup, so the root of
            // about_zips must be a ViewGroup.
            purchaseDialog = new LoadingOverlay(getActivity(), (ViewGroup)getView());
        }

        // If we are purchasing, show the progress dialog.  Otherwise hide it.
        if (subscriptionState == SubscriptionState2.CANCELLING || subscriptionState == SubscriptionState2.PURCHASING) {
            purchaseDialog.showSpinner();
        } else {
            purchaseDialog.hide();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(ThreatEvent threatEvent) {
        // A fresh ThreatShieldView wraps the current view for each event instead of reusing
        // versionPresenter. Because the subscription is sticky, the last ThreatEvent is delivered
        // again on registration in onResume, so the shield is current whenever the screen returns.
        new ThreatShieldView(getView())
                .updateFromThreatState(ThreatShieldView.ThreatScope.ALL, threatEvent.getThreat());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventPoster.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventPoster.register(this);
        // The screen title is announced only when accessibility is on.
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            ZipsApp.getInstance().sendAccessibilityAnnouncement(getString(R.string.about_fragment_title));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each button id must exist in the activity's current hierarchy, because the lookup
        // results are used with no null check.
        if (getActivity() != null) {
            View button = getActivity().findViewById(R.id.about_eula);
            final boolean useCustomTabs = FeatureFlags.useChromeTabs(getActivity());
            if (FeatureFlags.shouldShowEulaLink(getContext())) {
                button.setVisibility(View.VISIBLE);
                // An empty eula_link string means there is no web address, so a tap falls back to
                // the in-app EulaActivity. The content description tells screen readers which of
                // the two a tap will do.
                boolean hasURL = !TextUtils.isEmpty(getString(R.string.eula_link));
                final boolean finalHasURL = hasURL;
                button.setContentDescription(hasURL ? getString(R.string.view_url_in_browser, getString(R.string.license_agreement)) : getString(R.string.license_agreement));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no URL and shouldShowEula false, a tap does nothing.
                        if (finalHasURL) {
                            // Using URL Link.
                            new UrlHelper(getActivity(), false, useCustomTabs).openUrl(getString(R.string.eula_link));
                        } else if (FeatureFlags.shouldShowEula(getContext())) {
                            Intent intent = new Intent(getActivity(), EulaActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }

            button = getActivity().findViewById(R.id.about_privacy);
            if (FeatureFlags.shouldShowPrivacyLink(getContext())) {
                button.setVisibility(View.VISIBLE);
                // The web link is used only when hasPrivacyBody reports no in-app body; otherwise
                // PrivacyActivity shows the text.
                final boolean finalUseURL = !FeatureFlags.hasPrivacyBody(getContext());
                button.setContentDescription(finalUseURL ? getString(R.string.view_url_in_browser, getString(R.string.privacy_policy)) : getString(R.string.privacy_policy));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (finalUseURL) {
                            // use URL
                            new UrlHelper(getActivity(), false, useCustomTabs).openUrl(getString(R.string.privacy_link));
                        } else {
                            Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }

            button = getActivity().findViewById(R.id.about_impressum);
            if (FeatureFlags.hasImpressumLink(getContext())) {
                button.setVisibility(View.VISIBLE);
                button.setContentDescription(getString(R.string.view_url_in_browser, getString(R.string.impressum)));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlHelper(getActivity(), false, useCustomTabs).openUrl(getString(R.string.impressum_link));
                    }
                });
            } else {
                button.setVisibility(View.GONE);
            }

            button = getActivity().findViewById(R.id.about_subscription);
            // This button follows the subscription manager's canManageSubscription() rather than a
            // feature flag.
            if (ZipsApp.getInstance().getSubscriptionManager().canManageSubscription()) {
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(v -> ZipsApp.getInstance().getSubscriptionManager().showSubscriptionScreen(true));
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
}
