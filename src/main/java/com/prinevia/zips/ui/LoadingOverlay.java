/*
 * Overlays a parent view group with a loading layout that shows either a spinner or an error
 * message. The layout is inflated once in the constructor and added to the parent on the first
 * showSpinner or showError, then only toggled between visible and gone. Visibility changes are
 * posted to the overlay view's message queue, while shown is updated at once, so isShown reports
 * the last request even before it is drawn. A glass pane in the layout swallows clicks and touches
 * so views underneath get none, and this can be switched off.
 */
package com.prinevia.zips.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ui.util.CircularProgressHelper;

public class LoadingOverlay {
    private ViewGroup parent;
    private View loadingView;
    private View spinnerContainer;
    private View errorView;
    private boolean shown = false;
    /**
     * Guards addView so the overlay is added to parent only once.
     */
    private boolean attached = false;

    private CircularProgressHelper spinner = null;

    public LoadingOverlay(Activity activity, ViewGroup parent) {
        this.parent = parent;

        // No root is given, so layout params come from parent when the view is added.
        loadingView = LayoutInflater.from(activity).inflate(R.layout.activation_locator_loading, null);
        spinnerContainer = loadingView.findViewById(R.id.activation_spinner_container);
        errorView = loadingView.findViewById(R.id.activation_error_message);

        // Input blocking is on by default.
        setGlassPaneEnabled(true);
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void onGlassPaneClick(View v) {
        // consume the click
    }

    private boolean onGlassPaneTouch(View v, MotionEvent event) {
        // prevent touches from propgating to anything underneath us.
        // return true = "consume the event".
        return true;
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Later calls skip addView and only make the overlay visible again.
     */
    private void attach() {
        if (!attached) {
            attached = true;
            parent.addView(loadingView);
        }

        // Posted so it runs in order with the content changes that showError and showSpinner post
        // right after.
        loadingView.post(this::showLoadingView);
        shown = true;
    }

    /**
     * The view stays attached and is only hidden, ready for the next show.
     */
    public void hide() {
        loadingView.post(this::hideLoadingView);
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void setErrorClickListener(View.OnClickListener listener) {
        errorView.setOnClickListener(listener);
    }

    /**
     * Clearing both listeners lets input reach the views underneath again.
     */
    public void setGlassPaneEnabled(boolean enabled) {
        if (enabled) {
            loadingView.findViewById(R.id.loading_glass_pane).setOnClickListener(this::onGlassPaneClick);
            loadingView.findViewById(R.id.loading_glass_pane).setOnTouchListener(this::onGlassPaneTouch);
        } else {
            loadingView.findViewById(R.id.loading_glass_pane).setOnTouchListener(null);
            loadingView.findViewById(R.id.loading_glass_pane).setOnClickListener(null);
        }
    }

    public void showError(String message) {
        String str = "showError(): " + message;

        attach();
        // Runs after the posted showLoadingView, hiding the spinner and showing the message.
        loadingView.post(() ->
        {
            TextView textView = errorView.findViewById(R.id.error_text);
            textView.setText(message);
            spinnerContainer.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        });
    }

    public void showSpinner() {
        attach();

        // Created on first use and reused afterwards.
        if (spinner == null) {
            spinner = new CircularProgressHelper(loadingView,
                    loadingView.getResources().getInteger(R.integer.dangerZoneSpinnerWidth),
                    R.id.splash_outline,
                    R.color.loading_ring_bg_outline_color,
                    R.color.loading_ring_bg_color,
                    R.id.splash_progress,
                    R.color.loading_ring_fg_outline_color,
                    R.color.loading_ring_fg_color);
        }

        // Called on every showSpinner, including when the spinner is already showing.
        spinner.start(3600L);

        loadingView.post(() ->
        {
            // Hides any earlier error so a retry after showError goes back to the spinner.
            errorView.setVisibility(View.GONE);
            spinnerContainer.setVisibility(View.VISIBLE);
        });
    }
}
