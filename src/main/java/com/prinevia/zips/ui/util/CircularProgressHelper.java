package com.prinevia.zips.ui.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.sefford.circularprogressdrawable.CircularProgressDrawable;

/**
 * Helper class for showing a spinner and a determinate progress ring on top,
 * leveraging CircularProgressDrawable library.
 */
public class CircularProgressHelper {
    private View view;
    private Resources resources;
    private int ringWidth = 10;

    private int determinateViewId = -1;
    private int determinateOutlineColor = -1;
    private int determinateRingColor = -1;

    private int indeterminateViewId = -1;
    private int indeterminateOutlineColor = -1;
    private int indeterminateRingColor = -1;

    private ObjectAnimator indeterminateAnimator;

    private final View.OnAttachStateChangeListener animatorAttachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (indeterminateAnimator != null && !indeterminateAnimator.isStarted()) {
                indeterminateAnimator.start();
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (indeterminateAnimator != null) {
                indeterminateAnimator.cancel();
            }
        }
    };

    /**
     * The only caller sets the targets afterwards; until then the view ids stay -1, so nothing is
     * drawn.
     */
    private CircularProgressHelper(final View view, int ringWidth) {
        this.view = view;
        this.resources = view.getResources();
        setRingWidth(ringWidth);
    }

    /**
     * Initialize a new instance of type {@link CircularProgressHelper}
     * @param view view containing the progress ImageViews
     * @param ringWidth width of the rings
     * @param determinateViewId ID of ImageView on which the finished progress ring will be shown (stationary)
     * @param determinateOutlineColor color of the outer ring
     * @param determinateRingColor color of the finished progress
     * @param indeterminateViewId ID of ImageView on which a turned progress ring will be shown (moving)
     * @param indeterminateOutlineColor color of the inner ring
     * @param indeterminateRingColor color of the inner progress
     */
    public CircularProgressHelper(final View view, int ringWidth,
                                  int determinateViewId, int determinateOutlineColor, int determinateRingColor,
                                  int indeterminateViewId, int indeterminateOutlineColor, int indeterminateRingColor) {

        this(view, ringWidth);
        setRingWidth(ringWidth);
        setDeterminateTarget(determinateViewId, determinateOutlineColor, determinateRingColor);
        setIndeterminateTarget(indeterminateViewId, indeterminateOutlineColor, indeterminateRingColor);
    }

    /**
     * Show stationary progress ring (outer ring).
     */
    private void showStaticProgress() {
        // View ids of 0 or less mean no target, so this step is skipped.
        if (determinateViewId > 0) {
            final ImageView spinnerView = view.findViewById(determinateViewId);
            if (spinnerView != null) {
                CircularProgressDrawable drawable = new CircularProgressDrawable.Builder()
                        .setOutlineColor(resources.getColor(determinateOutlineColor))
                        .setRingColor(resources.getColor(determinateRingColor))
                        .setRingWidth(ringWidth)
                        .create();
                drawable.setIndeterminate(false);
                // Shows a full ring, because progress 1.0 means complete.
                drawable.setProgress(1.0f);
                spinnerView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Start an endlessly repeating, back-and-forth progress animation for the inner progress ring.
     * @param duration animation duration in milliseconds, 3000 if not positive
     */
    private void startIndeterminateAnimation(long duration) {
        if (indeterminateAnimator != null) {
            indeterminateAnimator.cancel();
            indeterminateAnimator = null;
        }
        if (indeterminateViewId > 0) {
            final ImageView spinnerView = view.findViewById(indeterminateViewId);
            if (spinnerView != null) {
                CircularProgressDrawable drawable = new CircularProgressDrawable.Builder()
                        .setOutlineColor(resources.getColor(indeterminateOutlineColor))
                        .setRingColor(resources.getColor(indeterminateRingColor))
                        .setRingWidth(ringWidth)
                        .create();
                drawable.setIndeterminate(true);
                spinnerView.setImageDrawable(drawable);

                // Animates the drawable's "progress" property between 45 and 1035, reversing each
                // cycle and repeating forever. With the default 3000 ms duration, one sweep each
                // way takes 3 seconds.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(drawable, "progress", 45.f, 1035.f);
                animator.setDuration(duration > 0 ? duration : 3000);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                indeterminateAnimator = animator;
                // Starting on the view's message queue defers the animation until the view is
                // attached and laid out. The animator is cancelled when the view is detached and
                // started again when it is attached.
                spinnerView.removeOnAttachStateChangeListener(animatorAttachListener);
                spinnerView.addOnAttachStateChangeListener(animatorAttachListener);
                spinnerView.post(() -> {
                    if (animator == indeterminateAnimator && spinnerView.getWindowToken() != null
                            && !animator.isStarted()) {
                        animator.start();
                    }
                });
            }
        }
    }

    private void setDeterminateTarget(int viewId, int outlineColor, int ringColor) {
        determinateViewId = viewId;
        determinateOutlineColor = outlineColor;
        determinateRingColor = ringColor;
    }

    private void setIndeterminateTarget(int viewId, int outlineColor, int ringColor) {
        indeterminateViewId = viewId;
        indeterminateOutlineColor = outlineColor;
        indeterminateRingColor = ringColor;
    }

    private void setRingWidth(int ringWidth){
        this.ringWidth = ringWidth;
    }

    /**
     * Show the stationary ring and start the animated ring.
     * @param spinDurationMillis animation duration in milliseconds
     */
    public void start(long spinDurationMillis) {
        // Each call builds new drawables and a new animator; the previous animator is cancelled.
        showStaticProgress();
        startIndeterminateAnimation(spinDurationMillis);
    }

}
