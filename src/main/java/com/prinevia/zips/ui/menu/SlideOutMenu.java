/*
 * A slide-in side menu that tracks its own open state and animates between open and closed. open()
 * decides which optional items are visible, shows the view and starts the slide-in; close() starts
 * the slide-out. Each posts a ToggleEvent, disabling other navigation while the menu is open and
 * enabling it again on close. The animation callbacks finish each transition: at the end of a
 * slide-in they attach the item listeners, the touch blocker and the glass pane, and at the end of
 * a slide-out they set the view to GONE. Item taps become MenuItemSelectedEvent posts rather than
 * being handled here.
 */
package com.prinevia.zips.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.tutorial.TutorialType;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.MenuItemSelectedEvent;
import com.prinevia.zips.events.model.MenuItemSelectedEvent.MenuItem;
import com.prinevia.zips.events.model.ToggleEvent;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zlog.ZLog;

import java.util.List;

public class SlideOutMenu extends RelativeLayout implements Animation.AnimationListener {

    /**
     * Flipped as soon as an animation starts, not when it ends, so the animation callbacks read it
     * to learn which direction is running.
     */
    private boolean opened = false;
    private Context context;

    public SlideOutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Starts hidden; open() makes it visible before animating.
        setVisibility(GONE);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The glass pane shares this listener and closes the menu instead of selecting an
            // item.
            if (v.getId() == R.id.glassPane) {
                close();
            } else {
                onMenuItemSelected(v.getId());
            }
        }
    };

    /**
     * Launch the advanced details activity to show some additional data.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Attached only to the About item, at the end of each slide-in.
            Intent intent = new Intent(context, AdvancedDetailsActivity.class);
            context.startActivity(intent);
            return true;
        }
    };

    /**
     * Maps a view id to a menu item. An id that is not listed returns without posting anything.
     */
    private void onMenuItemSelected(int id) {
        MenuItem menuItem;
        if (id == R.id.menuAboutZips) {
            menuItem = MenuItem.ABOUT;
        } else if (id == R.id.menuFullEventLog) {
            menuItem = MenuItem.FULL_LOGS;
        } else if (id == R.id.menuPrivacyPolicy) {
            menuItem = MenuItem.PRIVACY_POLICY;
        } else if (id == R.id.menuClearFullEventLog) {
            menuItem = MenuItem.CLEAR_LOG;
        } else if (id == R.id.menuNetworkScan) {
            menuItem = MenuItem.NETWORK_MONITOR;
        } else if (id == R.id.menuHelp) {
            menuItem = MenuItem.HELP;
        } else if (id == R.id.menuRateApp) {
            menuItem = MenuItem.RATE_APP;
        } else if (id == R.id.menuFAQ) {
            menuItem = MenuItem.FAQ;
        } else if (id == R.id.menuTerms) {
            menuItem = MenuItem.TERMS_CONDITION;
        } else if (id == R.id.menuShare) {
            menuItem = MenuItem.SHARE;
        } else if (id == R.id.menuTutorial) {
            menuItem = MenuItem.TUTORIAL;
        } else if (id == R.id.menuSiteInsight) {
            menuItem = MenuItem.SITE_INSIGHT;
        } else if (id == R.id.menuDangerzone) {
            menuItem = MenuItem.DANGERZONE;
        } else {
            return;
        }
        EventPoster.post(MenuItemSelectedEvent.of(menuItem));
    }

    /**
     * Same as closeDelayed(0), so the slide-out starts at once.
     */
    public void close() {
        ZLog.i("SlideOutMenu: close()");
        closeDelayed(0);
    }
    /**
     * Does nothing when already closed. With a delay, only the animation is postponed; the
     * ToggleEvent and the state change happen immediately.
     */
    public void closeDelayed(long delay) {

        ZLog.i("SlideOutMenu: close()");
        if (isOpen()) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.z_slide_out_end);
            animation.setAnimationListener(this);
            if (delay > 0) {
                // delay the start of the close animation
                animation.setStartOffset(delay);
            }
            startAnimation(animation);
            EventPoster.post(ToggleEvent.enable());

            // Cleared right after the animation is started, so the callbacks treat this run as a
            // close.
            opened = false;
        }
    }

    public boolean isOpen() {
        return opened;
    }

    public void open() {
        ZLog.i("SlideOutMenu: open()");
        if (isOpen() == false) {

            // hide tutorial menu item for devices which do not support it.
            List<TutorialType> tutorialTypes = ZipsApp.getInstance().getTutorialManager().getAvailableTutorials(getContext());

            // The list is changed in place. SITE_INSIGHT is removed so it does not count toward
            // the Tutorial item; a device whose only tutorial is that one hides the item.
            tutorialTypes.remove(TutorialType.SITE_INSIGHT);
            if (!FeatureFlags.supportsTutorialInMenu(getContext()) || tutorialTypes.size() <= 0) {
                findViewById(R.id.menuTutorial).setVisibility(GONE);
            } else {
                findViewById(R.id.menuTutorial).setVisibility(VISIBLE);
            }

            // accessibility exception
            if (ZipsApp.getInstance().isAccessibilityEnabled()) {
                // Accessibility mode hides network scan and tutorial even when the checks above
                // made them visible.
                findViewById(R.id.menuNetworkScan).setVisibility(GONE);
                findViewById(R.id.menuTutorial).setVisibility(GONE);
            }

            // make visible -before- start of animation
            setVisibility(VISIBLE);

            // Site insight is shown when any of the four conditions holds. For example, local VPN
            // on with the block action also on makes vpnEnabled false, but a running VPN service
            // still shows the item.
            boolean vpnUserControl = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", false);
            boolean vpnEnabled = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN", false)
                    && !ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false);
            boolean vpnTunnelingEnabled = ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false);
            boolean vpnTunnelingActive = ZVpnService.isRunning();
            if (vpnUserControl || vpnEnabled || vpnTunnelingEnabled || vpnTunnelingActive)
                findViewById(R.id.menuSiteInsight).setVisibility(VISIBLE);
            else
                findViewById(R.id.menuSiteInsight).setVisibility(GONE);

            Animation animation = AnimationUtils.loadAnimation(context, R.anim.z_slide_in_end);
            animation.setAnimationListener(this);
            startAnimation(animation);

            // disable all navigation until menu closed
            EventPoster.post(ToggleEvent.disable());

            // Set only after the animation is started, so the callbacks, which read it, see the
            // opening direction.
            opened = true;
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // make glass pane inaccessible during animation
        View view =  findViewById(R.id.glassPane);
        // Hidden at the start of every animation so it cannot be tapped mid-slide. It comes back
        // only when a slide-in ends.
        view.setVisibility(View.GONE);
        if (opened) {
            // ensure menu is visible and above other elements
            setVisibility(View.VISIBLE);
            // Lifts the menu above its sibling views in the parent.
            bringToFront();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        if (opened) {

            // The listeners are attached again at the end of every slide-in, replacing the same
            // ones each time.
            findViewById(R.id.menuNetworkScan).setOnClickListener(clickListener);
            findViewById(R.id.menuDangerzone).setOnClickListener(clickListener);
            findViewById(R.id.menuAboutZips).setOnClickListener(clickListener);

            // long press for advance details
            findViewById(R.id.menuAboutZips).setOnLongClickListener(longClickListener);

            findViewById(R.id.menuFullEventLog).setOnClickListener(clickListener);
            findViewById(R.id.menuPrivacyPolicy).setOnClickListener(clickListener);
            findViewById(R.id.menuClearFullEventLog).setOnClickListener(clickListener);

            findViewById(R.id.menuHelp).setOnClickListener(clickListener);
            findViewById(R.id.menuShare).setOnClickListener(clickListener);
            findViewById(R.id.menuTerms).setOnClickListener(clickListener);
            findViewById(R.id.menuRateApp).setOnClickListener(clickListener);
            findViewById(R.id.menuFAQ).setOnClickListener(clickListener);
            findViewById(R.id.menuTutorial).setOnClickListener(clickListener);
            findViewById(R.id.menuSiteInsight).setOnClickListener(clickListener);

            // make sure touch event does not "fall-through" the menu
            findViewById(R.id.contentPanel).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // consume event.  Do nothing.
                    return true;
                }
            });
            View view = findViewById(R.id.glassPane);
            // The pane fades in from fully transparent over 30 ms, once the menu is in place.
            view.setAlpha(0.0f);
            view.setVisibility(VISIBLE);
            view.animate().alpha(1.0f).setDuration(30).start();

            // dismiss menu on click of glass pane
            view.setOnClickListener(clickListener);

            if (ZipsApp.getInstance().isAccessibilityEnabled()) {
                // announce title to accessibility
                ZipsApp.getInstance().sendAccessibilityAnnouncement(context.getString(R.string.menu_button_descriptor));
            }
        } else {
            // Once a slide-out ends, the menu leaves the layout until the next open().
            setVisibility(GONE);
        }
    }
}
