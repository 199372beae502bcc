/*
 * Screen transitions as named constants, most tied to a fragment class. A static map from fragment
 * class to constant lets a screen be turned back into its event. Each constant is one shared
 * instance, so extras put on it stay there across posts until clearExtras is called.
 */
package com.prinevia.zips.events.model;

import com.prinevia.zips.ui.ThreatLogFragment;
import com.prinevia.zips.ui.VpnToggleFragment;
import com.prinevia.zips.ui.dashboard.DashboardFragment;
import com.prinevia.zips.ui.ThreatListFragment;
import com.prinevia.zips.ui.DeviceSafetyFragment;
import com.prinevia.zips.ui.NetworkDetailFragment;
import com.prinevia.zips.ui.SiteInsightFragment;
import com.prinevia.zips.ui.SplashFragment;
import com.prinevia.zips.ui.ThreatDetailFragment;
import com.prinevia.zips.ui.activation.ActivationFragment;
import com.prinevia.zips.ui.activitymonitor.ActivityMonitorDetailsFragment;
import com.prinevia.zips.ui.activitymonitor.ActivityMonitorFragment;
import com.prinevia.zips.ui.apprisk.AppRiskDetailFragment;
import com.prinevia.zips.ui.apprisk.AppRiskFragment;
import com.prinevia.zips.ui.dangerzone.DangerZoneFragment;
import com.prinevia.zips.ui.eula.EulaFragment;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.menu.privacy.PrivacyPolicyFragment;
import com.prinevia.zips.ui.scanner.AppsDetailFragment;
import com.prinevia.zips.ui.scanner.ScanFragment;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;

import java.util.HashMap;

/**
 * An event that causes a UI transition. */
public class SetUIEvent {
    /**
     * Has no initializer, so the constructor creates it on first use. The constants below add one
     * entry each, in declaration order, when their screen class is non-null; a second constant
     * with the same class would replace the first entry.
     */
    private static HashMap<Class, SetUIEvent> classToEvent;

    private String name;
    /**
     * Created on the first putExtra, so it stays null for constants that never carry extras.
     */
    private HashMap<String, Object> extras;
    /**
     * Null for DISCONNECT_WIFI, SUBSCRIPTION_ERROR, SUBSCRIPTION_ENDED and TUTORIAL.
     */
    private Class screenClass;

    private SetUIEvent(String name, Class screenClass) {
        this.name = name;
        this.screenClass = screenClass;
        // Events without a screen class stay out of the map, so forClass can never return them.
        if (screenClass != null) {
            if (classToEvent == null) {
                classToEvent = new HashMap<>();
            }

            classToEvent.put(screenClass, this);
        }
    }
    /**
     * The class must match exactly: forClass(ScanFragment.class) gives MANUAL_SCAN, while an
     * unmapped class or a subclass of a mapped fragment gives null.
     */
    public static SetUIEvent forClass(Class cls) {
        if (classToEvent.containsKey(cls)) {
            return classToEvent.get(cls);
        } else {
            return null;
        }
    }

    /**
     * Each name string is what toString prints after the "SetUIEvent: " prefix, and intent parsing
     * compares against that full text.
     */
    public static final SetUIEvent ACTIVATION = new SetUIEvent("ACTIVATION", ActivationFragment.class);
    public static final SetUIEvent SPLASH = new SetUIEvent("SPLASH", SplashFragment.class);
    public static final SetUIEvent EULA = new SetUIEvent("EULA", EulaFragment.class);
    public static final SetUIEvent DASHBOARD = new SetUIEvent("DASHBOARD", DashboardFragment.class);
    /**
     * Has no screen class, so it is not in the class map.
     */
    public static final SetUIEvent DISCONNECT_WIFI = new SetUIEvent("DISCONNECT_WIFI", null);
    public static final SetUIEvent SUBSCRIPTION_ERROR = new SetUIEvent("SUBSCRIPTION_ERROR", null);
    public static final SetUIEvent SUBSCRIPTION_ENDED = new SetUIEvent("SUBSCRIPTION_ENDED", null);
    public static final SetUIEvent MANUAL_SCAN = new SetUIEvent("MANUAL_SCAN", ScanFragment.class);
    public static final SetUIEvent TUTORIAL = new SetUIEvent("TUTORIAL", null);
    public static final SetUIEvent SITE_INSIGHT = new SetUIEvent("SITE_INSIGHT", SiteInsightFragment.class);
    public static final SetUIEvent VPN_TOGGLE = new SetUIEvent("VPN_TOGGLE", VpnToggleFragment.class);
    public static final SetUIEvent SUBSCRIPTION = new SetUIEvent("SUBSCRIPTION", SubscriptionFragment.class);
    public static final SetUIEvent ABOUT = new SetUIEvent("ABOUT", AboutFragment.class);
    public static final SetUIEvent DANGER_ZONE = new SetUIEvent("DANGER_ZONE", DangerZoneFragment.class);
    public static final SetUIEvent NETWORK_DETAIL = new SetUIEvent("NETWORK_DETAIL", NetworkDetailFragment.class);
    public static final SetUIEvent APP_DETAIL = new SetUIEvent("APP_DETAIL", AppsDetailFragment.class);
    public static final SetUIEvent DEVICE_DETAIL = new SetUIEvent("DEVICE_DETAIL", DeviceSafetyFragment.class);
    public static final SetUIEvent APP_LOOKUP = new SetUIEvent("APP_LOOKUP", AppRiskFragment.class);
    public static final SetUIEvent ACTIVE_THREAT_LIST = new SetUIEvent("ACTIVE_THREAT_LIST", ThreatListFragment.class);
    public static final SetUIEvent FULL_THREAT_LIST = new SetUIEvent("FULL_THREAT_LIST", ThreatLogFragment.class);
    public static final SetUIEvent THREAT_DETAIL = new SetUIEvent("THREAT_DETAIL", ThreatDetailFragment.class);
    public static final SetUIEvent APP_PRIVACY_DETAIL = new SetUIEvent("APP_PRIVACY_DETAIL", AppRiskDetailFragment.class);
    public static final SetUIEvent ACTIVITY_MONITOR = new SetUIEvent("ACTIVITY_MONITOR", ActivityMonitorFragment.class);
    public static final SetUIEvent ACTIVITY_MONITOR_DETAIL = new SetUIEvent("ACTIVITY_MONITOR_DETAIL", ActivityMonitorDetailsFragment.class);
    public static final SetUIEvent PRIVACY_POLICY = new SetUIEvent("PRIVACY_POLICY", PrivacyPolicyFragment.class);

    /**
     * Empties the map but keeps it allocated. Because constants are shared, extras from an earlier
     * transition remain until this is called.
     */
    public void clearExtras() {
        if (extras != null) {
            extras.clear();
        }
    }

    /**
     * Returns null both for a missing key and for a key stored with a null value.
     */
    public Object getExtra(String name) {
        if (extras != null && extras.containsKey(name)) {
            return extras.get(name);
        } else {
            return null;
        }
    }

    /**
     * Returns this so a constant can be filled and posted in one expression; putting a key that
     * already exists replaces the old value.
     */
    public SetUIEvent putExtra(String name, Object value) {
        if (extras == null) {
            extras = new HashMap<>();
        }

        extras.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        // SITE_INSIGHT prints as "SetUIEvent: SITE_INSIGHT"; this full text, not the bare name, is
        // what an intent's SET_UI_EVENT extra must hold to match.
        return "SetUIEvent: " + name;
    }
}
