/*
 * Shows a splash screen with a looping spinner and a status message, and lets the user cancel a
 * login attempt by holding the spinner. onCreateView picks a spinner style from whichever view the
 * inflated layout contains. setMessage writes straight into the activity's message view, or stores
 * the text in pendingMessage until onResume can apply it. The touch listener shares cancelDelayMs
 * and one cancel Runnable between press and release, so a press held for three seconds fires the
 * cancel and a shorter press withdraws it.
 */
package com.prinevia.zips.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.ui.util.CircularProgressHelper;
import com.prinevia.zips.ui.util.FeatureFlags;

import java.util.concurrent.TimeUnit;

public class SplashFragment extends BaseFragment {
    /**
     * Holds text that setMessage received while no activity was attached; it is reset to "" once
     * the text has been shown.
     */
    private String pendingMessage = "";

    // Logging hook; intentionally a no-op.
    static void log(String message, Object... args) {}

    private boolean hasSplashOutline(final View v) {
        return v.findViewById(R.id.splash_outline) != null;
    }

    private boolean hasLoadingIcon(final View v) {
        return v.findViewById(R.id.loading_icon) != null;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.splash, container, false);

        View spinnerContainer = v.findViewById(R.id.spinner_container);
        // The hold-to-cancel gesture is wired only when accessibility is off, so with
        // accessibility on the spinner never gets this listener.
        if (!ZipsApp.getInstance().isAccessibilityEnabled()) {
            spinnerContainer.setClickable(true);
            spinnerContainer.setOnTouchListener(touchListener);
        }

        // The layout decides the spinner style: a splash_outline view gets the two-ring progress
        // helper, otherwise a loading_icon view gets a plain rotation, and a layout with neither
        // shows no animation.
        if (hasSplashOutline(v)) {
            int spinnerSize = getResources().getInteger(R.integer.splashSpinnerWidth);

            CircularProgressHelper spinner = new CircularProgressHelper(
                    v, spinnerSize,
                    R.id.splash_outline, R.color.loading_ring_bg_outline_color,
                    R.color.loading_ring_bg_color, R.id.splash_progress,
                    R.color.loading_ring_fg_outline_color, R.color.loading_ring_fg_color);

            spinner.start(3600L);
        } else if (hasLoadingIcon(v)) {
            ImageView loadingIcon = (ImageView) v.findViewById(R.id.loading_icon);
            // Spins a full turn around the icon's own centre every 1500 ms with constant speed,
            // restarting from 0 forever.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1500);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setRepeatMode(Animation.RESTART);
            loadingIcon.startAnimation(rotate);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Replays any message that arrived before the activity existed; an empty pending value
        // makes setMessage show the default activating text.
        setMessage(this.pendingMessage);
    }

    @Override
    public boolean shouldShowTopbar() {
        return false;
    }

    public void setMessage(String msg) {
        log("setMessage: " + msg);

        String retVal = "";

        Activity act = getActivity();

        if (act != null) {
            // Looks the view up in the activity rather than in this fragment's view, so it only
            // works once the splash layout is attached to the activity.
            TextView splashText = (TextView) act.findViewById(R.id.splash_message);
            if (TextUtils.isEmpty(msg)) {
                splashText.setText(R.string.activating);
            } else {
                splashText.setText(msg);
            }
        } else {
            retVal = msg;
        }

        // Clears the pending text after a successful display, and keeps msg only when there was no
        // activity to show it in.
        this.pendingMessage = retVal;
    }

    private final long cancelDelayMs = TimeUnit.SECONDS.toMillis(3L);

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Counts every press, not only quick taps, and is reset only on the fifth, so the count
        // carries across separate gestures.
        int tapCount = 0;

        final Runnable cancelRunnable = new Runnable() {
            @Override
            public void run() {
                log("\tCancelling login...");
                ZDetectionInternal.cancelLoginAttempt(getContext());
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                log("\tPosting delayed cancel...");
                // On the fifth press no cancel is scheduled, and any cancel still pending from an
                // earlier press is removed; debug builds open the log viewer instead.
                if (++tapCount >= 5) {
                    tapCount = 0;

                    v.removeCallbacks(cancelRunnable);

                    if (FeatureFlags.isDebugBuild()) {
                        DebugLogActivity.startLogs(v.getContext());
                    }

                } else {
                    // Schedules the login cancel 3000 ms after the press; the matching release
                    // removes it unless the finger stayed down that long.
                    v.postDelayed(cancelRunnable, cancelDelayMs);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Time the finger was held, from the press time to this release; for example 1200
                // ms is below 3000 ms, so the cancel is withdrawn.
                long duration = event.getEventTime() - event.getDownTime();
                log("\tduration=" + duration);

                // released before the cancel delay elapsed
                if (duration < cancelDelayMs) {
                    log("\tRemoving the cancel request.");
                    v.removeCallbacks(cancelRunnable);
                }
            }
            // Returns false so the touch is not consumed and the view's normal click handling
            // still runs.
            return false;
        }
    };
}
