/*
 * Helpers that fade views in and out by animating alpha and switching visibility, using 150 ms
 * when no duration is given. crossFade uses each view's ViewPropertyAnimator. fadeIn and fadeOut
 * use ObjectAnimator and also post a delayed runnable that sets the final visibility 10 ms after
 * the nominal duration. dimAndDisable and undimAndEnable pair half alpha with a disabled state,
 * and getViewName gives a readable label for a view.
 */
package com.prinevia.zips.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.prinevia.zips.ZipsApp;

public class ViewFadeUtils {
    public static void crossFade(final View fadeInView, final View fadeOutView) {
        // A view that is already visible is left alone, so calling crossFade twice does not
        // restart its fade-in.
        if (fadeInView != null && fadeInView.getVisibility() != View.VISIBLE) {
            Animator.AnimatorListener animatorListener = null;

            // The listener exists only when accessibility is enabled; it makes the view focusable
            // once it is fully shown.
            if (ZipsApp.getInstance().isAccessibilityEnabled()) {
                animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fadeInView.setFocusable(true);
                        fadeInView.setFocusableInTouchMode(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                };
            }

            // Alpha is set to 0 before the view becomes visible, so the view does not appear at
            // full opacity for one frame.
            fadeInView.setAlpha(0f);
            fadeInView.setVisibility(View.VISIBLE);
            // setListener replaces any listener left on this view's animator, even when the new
            // value is null. This removes an earlier fade-out listener that would otherwise set
            // the view to GONE when this animation ends.
            fadeInView.animate()
                    .alpha(1f)
                    .setDuration(150)
                    .setListener(animatorListener);
        }

        // Only a visible view is faded out, and it becomes GONE, not INVISIBLE, so it stops taking
        // layout space.
        if (fadeOutView != null && fadeOutView.getVisibility() == View.VISIBLE) {
            fadeOutView.animate()
                    .alpha(0f)
                    .setDuration(150)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fadeOutView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Half alpha signals the disabled state that setEnabled(false) applies.
     */
    public static void dimAndDisable(View view) {
        view.setAlpha(0.5f);
        view.setEnabled(false);
    }

    public static void undimAndEnable(View view) {
        view.setAlpha(1f);
        view.setEnabled(true);
    }

    public static String getViewName(View view) {
        String s = "";
        try {
            // getResourceEntryName throws for ids with no resource entry, such as View.NO_ID,
            // which then comes back as "-1".
            s = view.getContext().getResources().getResourceEntryName(view.getId());
        } catch(Resources.NotFoundException e) {
            s = String.valueOf(view.getId());
        }
        return s;
    }

    public static void fadeOut(View view) {
        fadeOut(view, 150);
    }

    public static void fadeOut(final View view, long time) {
        if (view.getVisibility() == View.VISIBLE) {
            if(time > 0) {
                // The animation starts from the current alpha rather than 1, so a half-faded view
                // continues from where it is.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.setDuration(time);
                objectAnimator.start();
                // Sets GONE even if neither listener callback runs; with the default 150 ms this
                // fires at 160 ms. Alpha stays at 0 afterwards, which a later fadeIn starts from.
                view.postDelayed(() -> view.setVisibility(View.GONE), time + 10);
            } else {
                // A zero or negative time hides the view at once and leaves its alpha unchanged.
                view.setVisibility(View.GONE);
            }

        }
    }

    public static void fadeIn(View view) {
        fadeIn(view, 150);
    }

    public static void fadeIn(View view, long time) {
        fadeIn(view, time, 0);
    }

    public static void fadeIn(final View view, long time, long startDelay) {
        // A view that is already VISIBLE is not animated, even if its alpha is 0.
        if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 1);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The view becomes visible only when the animation starts, which happens after
                    // any start delay.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // A zero or negative time becomes a 1 ms animation, not an instant change.
            if(time > 0) {
                objectAnimator.setDuration(time);
            } else {
                objectAnimator.setDuration(1);
            }
            if (startDelay > 0) {
                objectAnimator.setStartDelay(startDelay);
            }

            objectAnimator.setInterpolator(new LinearInterpolator());

            objectAnimator.start();

            // This delay counts only the duration, not startDelay. With time 150 and a start delay
            // of 500, the view becomes VISIBLE at 160 ms while its alpha keeps its starting value
            // until the animation begins at 500 ms.
            view.postDelayed(() -> view.setVisibility(View.VISIBLE), time + 10);
        }
    }
}
