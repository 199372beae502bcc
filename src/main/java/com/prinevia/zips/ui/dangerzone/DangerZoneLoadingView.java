/*
 * Shows a spinner overlay while danger zones load, fading it in and out over 200 ms. The fragment
 * calls show() when a request starts and hide() when it completes or fails. The visible flag makes
 * both calls idempotent, so the view is never added twice. addView would throw for a view that
 * already has a parent.
 */
package com.prinevia.zips.ui.dangerzone;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ui.util.CircularProgressHelper;

class DangerZoneLoadingView {
  private ViewGroup container;
  private boolean visible = false;
  private View loadingView;
  private LayoutTransition layoutTransition;

  DangerZoneLoadingView(final AppCompatActivity activity, final ViewGroup container) {
    this.container = container;

    // Inflated without a parent, so it can be added to and removed from the container again and
    // again.
    this.loadingView = LayoutInflater.from(activity).inflate(R.layout.dangerzone_loading, null);

    int width = (int) activity.getResources().getInteger(R.integer.dangerZoneSpinnerWidth);

    CircularProgressHelper tenfiveOneHelper =
            new CircularProgressHelper(this.loadingView, width,
                    R.id.splash_outline, R.color.loading_ring_bg_outline_color, R.color.loading_ring_bg_color,
                    R.id.splash_progress, R.color.loading_ring_fg_outline_color, R.color.loading_ring_fg_color);
    // The progress ring is started once here and is not restarted by show().
    tenfiveOneHelper.start((long) (3600));

    layoutTransition = new LayoutTransition();
    long duration = 200;
    ValueAnimator animateIn = ObjectAnimator.ofFloat(this.loadingView, "alpha", 0.0f, 1.0f);
    animateIn.setInterpolator(new DecelerateInterpolator());
    animateIn.setDuration(duration);
    ValueAnimator animateOut = ObjectAnimator.ofFloat(this.loadingView, "alpha", 1.0f, 0.0f);
    animateOut.setInterpolator(new AccelerateInterpolator());
    animateOut.setDuration(duration);
    layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animateOut);
    layoutTransition.setAnimator(LayoutTransition.APPEARING, animateIn);
    layoutTransition.setDuration(duration);
  }

  void hide() {
    if (visible) {
      visible = false;
      // The transition is set on the container before each add or remove, because the same
      // container also carries the marker view's slide transition.
      container.setLayoutTransition(this.layoutTransition);
      container.removeView(loadingView);
    }
  }

  public void show() {
    if (!visible) {
      visible = true;
      container.setLayoutTransition(this.layoutTransition);
      container.addView(loadingView);
    }
  }
}
