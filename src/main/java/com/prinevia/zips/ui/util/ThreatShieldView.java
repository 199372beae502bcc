/*
 * Drives a shield status item found inside a root view. A threat severity or app risk level is
 * mapped onto its title, background, icon tint and content description, and an optional detail
 * line counts active issues. Child views are looked up once in the constructor, and most methods
 * skip views that were not found. Callers can instead pass a ThreatClassification with a scope;
 * once a detail line is shown, the item becomes clickable and posts a sticky event that opens the
 * active threat list for that scope's category.
 */
package com.prinevia.zips.ui.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskLevel;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zips.ThreatClassification;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.SetUIEvent;

public class ThreatShieldView {
  /**
   * Chooses which part of the classification is read: network, app or host. ALL uses counts across
   * the whole state.
   */
  public enum ThreatScope {
    DEVICE,
    NETWORK,
    APPS,
    ALL
  }

  private View rootView;
  private View shieldItemView;

  private TextView titleView;
  private TextView detailView;
  private ImageView backgroundView;
  private ImageView iconView;

  /**
   * A null root, or a root without the shield item, leaves every child view null. The item starts
   * non-clickable, with its icon hidden through a posted call.
   */
  public ThreatShieldView(View root) {
    rootView = root;

    if (root != null) {
      shieldItemView = root.findViewById(R.id.sheild_item);
      if (shieldItemView != null) {
        shieldItemView.setClickable(false);
        titleView = shieldItemView.findViewById(R.id.db_status_title);
        detailView = shieldItemView.findViewById(R.id.db_status_detail);
        backgroundView = shieldItemView.findViewById(R.id.status_background);
        iconView = shieldItemView.findViewById(R.id.db_status_image);

        setIconVisible(false);
      }
    }
  }

  /**
   * Called only from setIconVisible, after iconView has been checked for null.
   */
  private void showIcon() {
    iconView.setVisibility(View.VISIBLE);
  }

  private void hideIcon() {
    iconView.setVisibility(View.GONE);
  }

  /**
   * HIGH, MEDIUM, LOW and TRUSTED each get their own title; any other value clears it. The content
   * description is the title in lower case.
   */
  private void applyRiskLevelStatus(AppRiskLevel riskLevel) {
    if (titleView != null) {
      if (riskLevel == AppRiskLevel.HIGH) {
        titleView.setText(R.string.apprisk_high_status);
      } else if (riskLevel == AppRiskLevel.MEDIUM) {
        titleView.setText(R.string.apprisk_medium_status);
      } else if (riskLevel == AppRiskLevel.LOW) {
        titleView.setText(R.string.apprisk_low_status);
      } else if (riskLevel == AppRiskLevel.TRUSTED) {
        titleView.setText(R.string.apprisk_trusted_app);
      } else {
        // Missing status.
        titleView.setText("");
      }

      if (shieldItemView != null) {
        shieldItemView.setContentDescription(titleView.getText().toString().toLowerCase());
      }
    }
  }

  /**
   * CRITICAL shows the threat title and IMPORTANT shows risk detected; every other severity,
   * including LOW, shows no threats detected.
   */
  private void applySeverityStatus(ThreatSeverity severity) {
    if (titleView != null) {
      String statusText;

      if (severity == ThreatSeverity.CRITICAL) {
        statusText = rootView.getContext().getString(R.string.status_title_threat);
      } else if (severity == ThreatSeverity.IMPORTANT) {
        statusText = rootView.getContext().getString(R.string.risk_detected);
      } else {
        statusText = rootView.getContext().getString(R.string.no_threats_detected);
      }

      setStatusText(statusText);

      if (shieldItemView != null) {
        shieldItemView.setContentDescription(titleView.getText().toString().toLowerCase());
      }
    }
  }

  /**
   * Uses rootView directly, so the root must not be null. Requests input focus, then announces
   * accessibility focus if the view does not already have it.
   */
  public void requestAccessibilityFocus() {
    rootView.setFocusable(true);
    rootView.setFocusableInTouchMode(true);
    if (!rootView.hasFocus()) {
      rootView.requestFocus();
    }
    if (!rootView.isAccessibilityFocused()) {
      rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
    }
  }

  public void setClickListener(View.OnClickListener clickListener) {
    if (shieldItemView != null) {
      // Clickability follows the listener, so passing null makes the item non-clickable again.
      shieldItemView.setClickable(clickListener != null);

      shieldItemView.setOnClickListener(clickListener);
    }
  }

  /**
   * Picks one of three tiers: CRITICAL, IMPORTANT, or anything else as safe. Each tier has a
   * background image, a shield icon and two colours. SRC_ATOP paints the colour over the image's
   * opaque pixels only, keeping the image's shape.
   */
  void applySeverityColors(ThreatSeverity severity) {
    final int background;
    final int drawable;
    final int backgroundColor;
    final int icon;

    if (severity == ThreatSeverity.CRITICAL) {
      // Risks
      background = R.drawable.status_critical_background;
      drawable = R.drawable.ic_shield_critical;

      backgroundColor = rootView.getResources().getColor(R.color.shield_background_critical_color);
      icon = rootView.getResources().getColor(R.color.shield_critical_color);
    } else if (severity == ThreatSeverity.IMPORTANT) {
      // Warnings
      background = R.drawable.status_risk_background;
      drawable = R.drawable.ic_shield_threat;

      backgroundColor = rootView.getResources().getColor(R.color.shield_background_elevated_color);
      icon = rootView.getResources().getColor(R.color.shield_elevated_color);
    } else {
      // Success
      background = R.drawable.status_safe_background;
      drawable = R.drawable.ic_shield_success;

      backgroundColor = rootView.getResources().getColor(R.color.shield_background_safe_color);
      icon = rootView.getResources().getColor(R.color.shield_safe_color);
    }

    if (backgroundView != null) {
      backgroundView.setImageResource(background);

      final Drawable backgroundDrawable = backgroundView.getBackground();
      // The animation that is started is the view's background drawable, not the image resource
      // just set.
      if ((backgroundDrawable instanceof AnimationDrawable)) {
        AnimationDrawable backgroundAnimation = (AnimationDrawable) backgroundDrawable;
        backgroundAnimation.start();
      }
      backgroundView.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    if (iconView != null) {
      iconView.setImageResource(drawable);

      // The icon is tinted only when FeatureFlags allows PorterDuff shields for this context;
      // otherwise it keeps the drawable's own colours.
      if (FeatureFlags.supportsPorterDuffShields(rootView.getContext())) {
        iconView.setColorFilter(icon, PorterDuff.Mode.SRC_ATOP);
      }
    }
  }

  public void setStatusText(String text) {
    String msg = "setShieldTextContent: " + text;

    if (titleView != null) {
      titleView.setText(text);
    }

    if (shieldItemView!= null) {
      // The content description mirrors the title in lower case so accessibility services read the
      // same status.
      shieldItemView.setContentDescription(titleView.getText().toString().toLowerCase());
    }
  }

  /**
   * Colours follow the severity mapping: HIGH becomes CRITICAL, MEDIUM becomes IMPORTANT, and LOW
   * or TRUSTED become LOW. The title still comes from the risk level, so TRUSTED shows the
   * trusted-app title over safe colours. Null is ignored.
   */
  public void setRiskLevel(AppRiskLevel riskLevel) {
    if (riskLevel == null) {
      return;
    }

    final ThreatSeverity severity;
    if (riskLevel == AppRiskLevel.HIGH) {
      severity = ThreatSeverity.CRITICAL;
    } else if (riskLevel == AppRiskLevel.MEDIUM) {
      severity = ThreatSeverity.IMPORTANT;
    } else {
      severity = ThreatSeverity.LOW;
    }

    applySeverityColors(severity);
    applyRiskLevelStatus(riskLevel);
  }

  /**
   * Null is ignored. Colours are applied before the title, and applying the title resets the
   * content description.
   */
  public void setSeverity(ThreatSeverity severity) {
    if (severity == null) {
      return;
    }

    applySeverityColors(severity);
    applySeverityStatus(severity);
  }

  /**
   * Critical wins over elevated. For example, NETWORK scope with one elevated threat and no
   * critical ones yields IMPORTANT, which shows the warning colours and the risk detected title. A
   * null scope falls through to the ALL branch.
   */
  public void updateFromThreatState(
      ThreatScope scope, ThreatClassification threatState) {
    if (threatState == null) {
      return;
    }

    boolean hasCritical = false;
    boolean hasElevated = false;

    if (scope == ThreatScope.NETWORK) {
      hasCritical = threatState.getNetworkClassification().hasActiveCriticalThreat();
      hasElevated = threatState.getNetworkClassification().hasActiveElevatedThreat();
    } else if (scope == ThreatScope.APPS) {
      hasCritical = threatState.getAppClassification().hasActiveThreat(ThreatSeverity.CRITICAL);
      hasElevated = threatState.getAppClassification().hasActiveThreat(ThreatSeverity.IMPORTANT);
    } else if (scope == ThreatScope.DEVICE) {
      hasCritical = threatState.getHostClassification().hasActiveCriticalThreat();
      hasElevated = threatState.getHostClassification().hasActiveElevatedThreat();
    } else {
      hasCritical = threatState.countActiveThreats(ThreatSeverity.CRITICAL) > 0;
      hasElevated = threatState.countActiveThreats(ThreatSeverity.IMPORTANT) > 0;
    }

    // Compute the severity.
    ThreatSeverity severity = ThreatSeverity.LOW;
    if (hasCritical) {
      severity = ThreatSeverity.CRITICAL;
    } else if (hasElevated) {
      severity = ThreatSeverity.IMPORTANT;
    }

    setSeverity(severity);
  }

  /**
   * Counts only CRITICAL and IMPORTANT threats for the scope; for example, two critical and one
   * important show the plural string formatted with 3. The scope must be non-null because its name
   * is read. The detail text is appended to the current content description, so this is meant to
   * run right after the title is set.
   */
  public void updateStatusDetail(
      ThreatScope scope, ThreatClassification threatState) {
    if (detailView != null && threatState != null) {
      String msg = "setStatusDetail(): " + scope.name();

      // Set the details label.
      int threatCount = 0;

      if (scope == ThreatScope.ALL) {
        int numCritical = threatState.countActiveThreats(ThreatSeverity.CRITICAL);
        int numMediumHigh = threatState.countActiveThreats(ThreatSeverity.IMPORTANT);

        threatCount = numCritical + numMediumHigh;
      } else if (scope == ThreatScope.APPS) {
        int numCritical = threatState.getAppClassification().getActiveThreats(ThreatSeverity.CRITICAL).size();
        int numMediumHigh = threatState.getAppClassification().getActiveThreats(ThreatSeverity.IMPORTANT).size();

        threatCount = numCritical + numMediumHigh;
      } else if (scope == ThreatScope.DEVICE) {
        int numCritical = threatState.getHostClassification().getActiveThreats(ThreatSeverity.CRITICAL).size();
        int numMediumHigh = threatState.getHostClassification().getActiveThreats(ThreatSeverity.IMPORTANT).size();

        threatCount = numCritical + numMediumHigh;
      } else if (scope == ThreatScope.NETWORK) {
        int numCritical = threatState.getNetworkClassification().getActiveThreats(ThreatSeverity.CRITICAL).size();
        int numMediumHigh = threatState.getNetworkClassification().getActiveThreats(ThreatSeverity.IMPORTANT).size();

        threatCount = numCritical + numMediumHigh;
      }

      msg = "\tcount=" + threatCount;

      if (threatCount == 0) {
        detailView.setText("");
      } else if (threatCount == 1) {
        detailView.setText(Html.fromHtml(rootView.getContext().getString(R.string.active_issue)));
      } else {
        detailView.setText(Html.fromHtml(rootView.getContext().getString(R.string.active_issues, threatCount)));
      }

      // An empty detail hides the line, so a count of zero leaves only the title visible.
      detailView.setVisibility(detailView.getText().length() > 0 ? View.VISIBLE : View.GONE);

      if (detailView.getVisibility() == View.VISIBLE) {
        if (shieldItemView != null) {
          shieldItemView.setContentDescription(
              shieldItemView.getContentDescription().toString().toLowerCase()
                  + detailView.getText().toString().toLowerCase());
        }
        // Every scope opens the active threat list; only the category differs, and ALL maps to
        // UNKNOWN. The event is posted sticky, so a subscriber that registers later still receives
        // it.
        setClickListener(view -> {
          SetUIEvent setUIEvent;
          ThreatCategory category;

          if (scope == ThreatScope.APPS) {
            setUIEvent = SetUIEvent.ACTIVE_THREAT_LIST;
            category = ThreatCategory.APPLICATION;
          } else if (scope == ThreatScope.DEVICE) {
            setUIEvent = SetUIEvent.ACTIVE_THREAT_LIST;
            category = ThreatCategory.DEVICE;
          } else if (scope == ThreatScope.NETWORK) {
            setUIEvent = SetUIEvent.ACTIVE_THREAT_LIST;
            category = ThreatCategory.NETWORK;
          } else  {
            setUIEvent = SetUIEvent.ACTIVE_THREAT_LIST;
            category = ThreatCategory.UNKNOWN;
          }

          EventPoster.postSticky(setUIEvent.putExtra("category", category));
        });
      }
    }
  }

  /**
   * GONE removes the item from layout, rather than just making it transparent.
   */
  public void setVisible(boolean isVisible) {
    if (shieldItemView != null) {
      shieldItemView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Changes are posted to the icon's message queue, so they run on its UI thread after any work
   * already queued there.
   */
  public void setIconVisible(boolean isVisible) {
    if (iconView != null) {
      if (isVisible) {
        iconView.post(()->showIcon());
      }

      if (!isVisible) {
        iconView.post(()-> hideIcon());
      }
    }
  }
}
