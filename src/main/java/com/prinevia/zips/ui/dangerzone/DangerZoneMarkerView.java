/*
 * Builds the slide-up detail panel for one danger zone, inflated once and added to or removed from
 * the fragment's container. bindPoint fills the labels for a WifiNetworkInfo and shows either the
 * danger or the safe section. show() and hide() are idempotent through the visible flag. A glass
 * pane closes the panel on any touch outside the detail card. The pane is kept invisible while a
 * transition runs, so a tap during the slide-in cannot close the panel at once.
 */
package com.prinevia.zips.ui.dangerzone;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.dangerzone.WifiNetworkInfo;

class DangerZoneMarkerView {
  private View markerDetail;
  private ViewGroup container;
  private boolean visible = false;
  private LayoutTransition layoutTransition = new LayoutTransition();
  private View pointView;
  private View glassPane;

  DangerZoneMarkerView(final AppCompatActivity activity, final ViewGroup container) {
    this.container = container;

    int height = 0;

    // The screen height in pixels is the slide distance, read with getSize where available and
    // from DisplayMetrics on older releases.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
      Point size = new Point();
      activity.getWindowManager().getDefaultDisplay().getSize(size);
      height = size.y;
    } else {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      height = metrics.heightPixels;
    }

    final float hiddenTop = height;
    final float shownTop = height;

    pointView = LayoutInflater.from(activity).inflate(R.layout.dangerzone_point, null);
    this.glassPane = this.pointView.findViewById(R.id.dz_glass_pane);
    // Any touch on the glass pane closes the panel and is consumed, so it does not reach the map
    // beneath.
    this.glassPane.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        hide();
        return true;
      }
    });

    markerDetail = this.pointView.findViewById(R.id.dz_marker_detail);

    // Touches on the detail card itself are consumed so they never reach the glass pane and close
    // the panel.
    markerDetail.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    layoutTransition = new LayoutTransition();

    layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
      @Override public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        String msg = "startTransition: " + transitionType;
        glassPane.setVisibility(View.INVISIBLE);
      }

      @Override public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
        String msg = "endTransition: " + transitionType;

        // The pane comes back only after an appearing transition; after a disappearing one the
        // panel is already removed.
        if (transitionType == LayoutTransition.APPEARING) {
          glassPane.setVisibility(View.VISIBLE);
        }
      }
    });

    long duration = 200;

    // Slides the panel up from one screen height below its place to its place, and the reverse on
    // removal.
    ValueAnimator animateSlideIn = ObjectAnimator.ofFloat(pointView, "translationY", shownTop, 0);
    animateSlideIn.setInterpolator(new DecelerateInterpolator());
    animateSlideIn.setDuration(duration);
    ValueAnimator animateSlideOut = ObjectAnimator.ofFloat(pointView, "translationY", 0, hiddenTop);
    animateSlideOut.setInterpolator(new AccelerateInterpolator());
    animateSlideOut.setDuration(duration);
    layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, animateSlideOut);
    layoutTransition.setAnimator(LayoutTransition.APPEARING, animateSlideIn);
    layoutTransition.setDuration(duration);
  }

  void hide() {
    if (visible) {
      visible = false;
      container.setLayoutTransition(this.layoutTransition);
      container.removeView(pointView);
    }
  }

  boolean isVisible() {
    return visible;
  }

  void bindPoint(WifiNetworkInfo point) {
    String msg = "setPoint: " + point;

    ((TextView) pointView.findViewById(R.id.dz_label)).setText(point.getSsid());

    ((ImageView) pointView.findViewById(R.id.dz_label_icon)).setImageResource(
            point.isTrusted() ? R.drawable.ic_wifi_danger : R.drawable.ic_wifi_normal);

    ((TextView) pointView.findViewById(R.id.dz_label)).setTextColor(
            container.getResources().getColor(point.isTrusted() ? R.color.danger_zone_warning_color : R.color.zips_green));

    // Secured or hidden networks show the full BSSID. Others keep only the first eight characters
    // plus ":**:**:**", so "aa:bb:cc:dd:ee:ff" becomes "aa:bb:cc:**:**:**".
    if (point.isSecured() || point.isHidden()) {
      ((TextView) pointView.findViewById(R.id.dz_bssid)).setText(point.getBssid());
    } else {
      msg = point.getBssid().
              substring(0, 8) + ":**:**:**";
      ((TextView) pointView.findViewById(R.id.dz_bssid)).setText(msg);
    }

    ((TextView) pointView.findViewById(R.id.dz_encryption)).setText(point.getCapabilities());

    ((TextView) pointView.findViewById(R.id.dz_location_lat)).setText(Double.toString(point.getDistance()));

    ((TextView) pointView.findViewById(R.id.dz_location_long)).setText(Double.toString(point.getSignalStrength()));

    // The danger section shows getChannel() in the critical count and getFrequency() in the
    // elevated count.
    if (point.isTrusted()) {
      pointView.findViewById(R.id.dz_safe_marker).setVisibility(View.GONE);
      View dangerView = pointView.findViewById(R.id.dz_dangerous_marker);
      dangerView.setVisibility(View.VISIBLE);
      ((TextView) dangerView.findViewById(R.id.dz_critical_count)).setText(String.valueOf(point.getChannel()));
      ((TextView) dangerView.findViewById(R.id.dz_elevated_count)).setText(String.valueOf(point.getFrequency()));

      // With no timestamp the last-threat label is cleared.
      if (point.getTimestamp() != null) {
        java.text.DateFormat df = DateFormat.getMediumDateFormat(dangerView.getContext());
        ((TextView) dangerView.findViewById(R.id.dz_last_threat)).setText(df.format(point.getTimestamp()));
      } else {
        ((TextView) dangerView.findViewById(R.id.dz_last_threat)).setText("");
      }
    } else {
      pointView.findViewById(R.id.dz_safe_marker).setVisibility(View.VISIBLE);
      pointView.findViewById(R.id.dz_dangerous_marker).setVisibility(View.GONE);

      View connectButton = pointView.findViewById(R.id.dz_connect_button);

      View.OnClickListener connectButtonListener = null;

      // The connect button appears only for hidden networks and opens the system Wi-Fi picker.
      // Otherwise the listener is set to null, which also drops one left over from an earlier
      // binding.
      if (!point.isHidden()) {
        connectButton.setVisibility(View.GONE);
      } else {
        connectButton.setVisibility(View.VISIBLE);

        connectButtonListener = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
            pointView.getContext().startActivity(intent);
          }
        };
      }
      connectButton.setOnClickListener(connectButtonListener);
    }
  }

  public void show() {
    if (!visible) {
      visible = true;
      // The layout transition is set before each add so the panel slides in even after the loading
      // view has put its own transition on the container.
      container.setLayoutTransition(this.layoutTransition);
      container.addView(pointView);
    }
  }
}
