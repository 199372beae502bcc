/*
 * Drives the activity-monitor entry of the dashboard's pinned menu. A one-off scan animation
 * slides the progress view out over four seconds while the label shows the scan total. When it
 * ends, the label is restored and the scan container is hidden. Two static timestamps record when
 * the animation started and when it ended, and animate uses them to decide whether to start it,
 * leave it running or hide the container. reset clears both timestamps so the next animate(true)
 * plays it again.
 */
package com.prinevia.zips.ui.dashboard;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zlog.ZLog;

class ActivityMonitorItem {
    // Shared across instances so the scan animation is not replayed when the menu is rebuilt.
    private static long lastCheckStartTime = 0;
    private static long lastAnimationEndTime = 0;
    private RelativeLayout scanProgress;
    private TextView activityMonitorLabel;
    private Animation slideOutBottomAnimation;
    private Animation slideOutEndAnimation;
    private RelativeLayout scanContainer;
    /**
     * Both callbacks act only for slideOutEndAnimation, so swapping the label depends on this
     * listener being attached before that animation starts.
     */
    private final Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            log("onAnimationStart: " + animation);

            if (animation == slideOutEndAnimation) {
                activityMonitorLabel.setText(String.format(scanProgress.getResources().getString(
                        R.string.activity_x_checks_last_week),
                        ZipsStatistics.formatLong(ZipsStatistics.getScanTotal())));
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // Nothing to do here
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            log("onAnimationEnd: " + animation);

            if (animation == slideOutEndAnimation) {
                // Stamping the end time makes isAnimationFinished true, so later animate(true)
                // calls fall through to hiding the container.
                lastAnimationEndTime = System.currentTimeMillis();
                activityMonitorLabel.setText(R.string.activity_monitor);
                scanContainer.setAnimation(slideOutBottomAnimation);
                scanContainer.setVisibility(View.GONE);
            }
        }
    };

    ActivityMonitorItem(View pinnedMenuContainer) {
        View activityMonitorItem = pinnedMenuContainer.findViewById(R.id.activity_monitor_item);
        activityMonitorLabel = pinnedMenuContainer.findViewById(R.id.activity_monitor_label);
        scanContainer = pinnedMenuContainer.findViewById(R.id.activity_monitor_scan_container);
        scanProgress = pinnedMenuContainer.findViewById(R.id.activity_monitor_scanprogress);

        slideOutBottomAnimation = AnimationUtils.loadAnimation(pinnedMenuContainer.getContext(), R.anim.z_slide_out_bottom);
        slideOutEndAnimation = AnimationUtils.loadAnimation(pinnedMenuContainer.getContext(), R.anim.z_slide_out_end);
        // A fixed 4000 ms that overrides whatever duration the animation resource declares.
        slideOutEndAnimation.setDuration(4000);
    }

    private void log(String message) {
        ZLog.i("ActivityMonitorItem: " + message);
    }

    /**
     * True only after an animation has both started and ended since the last reset.
     */
    boolean isAnimationFinished() {
        return lastCheckStartTime > 0 &&
                lastAnimationEndTime > 0;
    }

    void reset() {
        lastCheckStartTime = 0;
        lastAnimationEndTime = 0;
    }

    /**
     * Example: the first animate(true) starts the animation. Another animate(true) within the four
     * seconds returns with nothing changed. Once the end is stamped, animate(true) hides the
     * container, as does animate(false) at any time.
     */
    public void animate(boolean animate) {
        String animateMessage = "\tanimate: " + animate;
        String animateTimeMessage = "\tanimateTime: " + lastCheckStartTime;

        if (animate) {
            if (lastCheckStartTime == 0) {
                lastCheckStartTime = System.currentTimeMillis();

                scanContainer.setVisibility(View.VISIBLE);
                slideOutEndAnimation.setAnimationListener(animationListener);

                scanProgress.startAnimation(slideOutEndAnimation);
                return;
            } else if (lastAnimationEndTime <= 0) {
                return;
            }
        }

        scanContainer.setVisibility(View.GONE);
    }
}
