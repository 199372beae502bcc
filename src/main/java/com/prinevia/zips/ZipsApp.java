/*
 * Builds the whole app at process start. onCreate wires WorkManager to one background thread,
 * hands the context to both detection APIs and creates every manager once. It then registers the
 * event and callback relays, starts detection and queues the first screen choice. Afterwards the
 * instance serves as a process-wide registry whose getters return those same objects. Detection,
 * VPN and activity lifecycle callbacks become EventPoster events, and stateUpdate picks the EULA,
 * dashboard or activation screen on the main thread. Notifications for threats, the VPN and the
 * EULA are posted and cancelled here, keyed by ids or by UUID tags.
 */
package com.prinevia.zips;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.assacnetworks.zips.R;
import com.prinevia.dangerzone.DangerZoneManager;
import com.prinevia.zdetection.api.v1.DetectionState;
import com.prinevia.zdetection.api.v1.DetectionStateCallback;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneController;
import com.prinevia.zdetection.internal.DetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.apprisk.AppRiskNotifier;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.eula.EulaManager;
import com.prinevia.zips.eula.EulaProvider;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.DetectionStateChangedEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ZipsPausedEvent;
import com.prinevia.zips.events.model.ZipsResumedEvent;
import com.prinevia.zips.locator.LocatorManager;
import com.prinevia.zips.oauth.PingManager;
import com.prinevia.zips.openid.OpenIdSessionManager;
import com.prinevia.zips.subscription.UnsupportedSubscription;
import com.prinevia.zips.tutorial.TutorialManager;
import com.prinevia.zips.ui.PermissionJustificationActivity;
import com.prinevia.zips.ui.ThreatPopupActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: sets up detection and owns the managers the screens ask for.
 */
public class ZipsApp extends Application {

    /**
     * Shared with PhishingAlertReceiver. Threat notifications pair it with the threat UUID as tag,
     * so several alerts can coexist and each is cancelled by its own tag.
     */
    static final int THREAT_NOTIFICATION_ID = 7700;
    /**
     * Used untagged, so at most one EULA notification exists, and posting again replaces it.
     */
    private static final int EULA_NOTIFICATION_ID = 7701;

    /**
     * Set first thing in onCreate; getInstance returns null before that.
     */
    private static ZipsApp instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread serves both WorkManager executors, so their work items run one at a time.
     */
    private final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    /**
     * Activities started and not yet stopped; above zero the app is showing.
     */
    private int startedActivities = 0;

    /**
     * Kept so that notifications can be built through it; it is also what getConfiguration
     * returns.
     */
    private ZipsDetectionConfig configuration;
    private ThreatEventManager threatEventManager;
    private WifiStateMonitor wifiStateMonitor;
    private EulaManager eulaManager;
    private LicenseState licenseState;
    private TutorialManager tutorialManager;
    private LocatorManager locatorManager;
    private DomainActivation domainActivation;
    private PingManager pingManager;
    private OpenIdSessionManager openIdSessionManager;
    private AppRiskNotifier appRiskNotifier;
    private PackageMonitor packageMonitor;
    private DangerZoneManager dangerZoneManager;
    private SubscriptionManager subscriptionManager;
    private IntuneManager intuneManager;
    private BlackberryManager blackberryManager;
    private LicenseManager licenseManager;
    private ZipsManager zipsManager;
    private CrashOnLicenseFilter crashOnLicenseFilter;
    private ActivityCustomizer activityCustomizer;

    /**
     * Static access for code without a Context; valid once onCreate has run.
     */
    public static ZipsApp getInstance() {
        return instance;
    }

    /**
     * Dereferences instance, so it needs onCreate to have run.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before any manager is built, so code run by the constructors below can already
        // reach getInstance.
        instance = this;

        // The library's startup provider is not in the manifest, so WorkManager is set up here.
        WorkManager.initialize(this, new Configuration.Builder()
                .setExecutor(backgroundExecutor)
                .setTaskExecutor(backgroundExecutor)
                .setDefaultProcessName(getPackageName())
                .build());

        // Both detection entry points get the context before any configuration or callback is
        // registered with them.
        ZDetectionInternal.setAppContext(this);
        ZDetection.setAppContext(this);

        // The EULA manager comes first: it is registered for events, feeds LicenseState, and is
        // read by stateUpdate.
        eulaManager = new EulaManager(this);
        EventPoster.register(eulaManager);
        // dangerZoneStateRelay is a field initialised when the object is constructed, so it
        // already exists here even though it is declared below.
        EventPoster.register(dangerZoneStateRelay);
        licenseState = new LicenseState(eulaManager);
        tutorialManager = new TutorialManager();
        locatorManager = new LocatorManager(this);
        domainActivation = new DomainActivation(locatorManager);
        // Sign-in with the identity provider the locator names for a domain (DomainActivity).
        pingManager = new PingManager(this);
        openIdSessionManager = new OpenIdSessionManager(this);
        appRiskNotifier = new AppRiskNotifier(this);
        packageMonitor = new PackageMonitor(this, appRiskNotifier);
        dangerZoneManager = new DangerZoneManager(this);
        // Always the unsupported backend, so every subscription answer comes from it.
        subscriptionManager = new SubscriptionManager(new UnsupportedSubscription());
        intuneManager = new IntuneManager(this);
        blackberryManager = new BlackberryManager();
        licenseManager = new LicenseManager(this);
        zipsManager = new ZipsManager(this);
        crashOnLicenseFilter = new CrashOnLicenseFilter();
        activityCustomizer = new ActivityCustomizer();

        registerActivityLifecycleCallbacks(foregroundTracker);

        configuration = new ZipsDetectionConfig();
        // The configuration is in place before the callbacks are added and before initialize runs.
        ZDetectionInternal.setConfiguration(configuration);

        threatEventManager = new ThreatEventManager(this);
        // One ThreatEventManager serves as observer, mitigation callback, threat callback and the
        // receiver of detectAllThreats.
        threatEventManager.registerObserver();
        ZDetectionInternal.addThreatMitigationCallback(threatEventManager);
        ZDetectionInternal.addThreatCallback(threatEventManager);
        // State and VPN callbacks are registered before initialize, so they are in place for the
        // first transitions.
        ZDetectionInternal.addDetectionStateCallback(detectionStateCallback);
        ZDetectionInternal.addZVpnCallback(vpnStatusCallback);

        // Initialization comes only after the configuration and all callbacks are set;
        // detectAllThreats then reports to threatEventManager.
        ZDetection.initialize(this);
        ZDetection.detectAllThreats(this, threatEventManager);

        wifiStateMonitor = new WifiStateMonitor(this);
        wifiStateMonitor.register();

        // Reads WorkManager's queue and waits for the answer, so it runs off the main thread.
        new Thread(appRiskNotifier::refreshReminder).start();

        // Picks the first screen. It is posted to the main handler, so it runs only after onCreate
        // returns.
        scheduleStateUpdate();
    }

    // The policy's danger zone switch (a statistic) reaches the dashboard as DangerZoneStateEvent.
    private final Object dangerZoneStateRelay = new Object() {
        // EventBus finds this method by its annotation on the anonymous object registered in
        // onCreate. Every statistics event arrives here, but only the danger zone category is
        // relayed.
        @org.greenrobot.eventbus.Subscribe
        public void onEvent(com.prinevia.zips.events.model.ZipsStatisticsEvent event) {
            // The event supplies only the category; the on/off value is read again from
            // FeatureFlags when relaying.
            if ("STAT_DANGERZONE_ENABLED".equals(event.getCategory())) {
                EventPoster.post(com.prinevia.zips.events.model.DangerZoneStateEvent.of(
                        com.prinevia.zips.ui.util.FeatureFlags.isDangerZoneEnabled(ZipsApp.this)));
            }
        }
    };

    private final DetectionStateCallback detectionStateCallback = new DetectionStateCallback() {
        @Override
        public void onStateChanged(DetectionState previousState, DetectionState newState) {
            // Sticky, so a screen that registers later still receives the latest transition with
            // both the old and new states.
            EventPoster.postSticky(DetectionStateChangedEvent.of(newState, previousState));
        }
    };

    // The local VPN's start and stop reach the screens (SiteInsightFragment, VpnToggleFragment) as VpnStatusEvent.
    private final com.prinevia.zdetection.internal.ZVpnCallback vpnStatusCallback = new com.prinevia.zdetection.internal.ZVpnCallback() {
        // External VPN changes are ignored here.
        @Override
        public void onExternalVpnStarted() {
        }

        @Override
        public void onExternalVpnStopped() {
        }

        @Override
        public void onVpnStarted() {
            // Clears a VPN-off notification left by an earlier stop. The string resource id
            // doubles as the notification id, matching onVpnStopped.
            cancelNotification(R.string.vpn_phshing_disabled_vpn_notification);
            EventPoster.post(com.prinevia.zips.events.model.VpnStatusEvent.of(true));
        }

        // Stopped while the settings want it on (e.g. revoked by another VPN): the VPN-off notification, whose tap
        // (StartVpnActivity) starts it again.
        @Override
        public void onVpnStopped() {
            // The status event goes out on every stop, whether or not the notification follows.
            EventPoster.post(com.prinevia.zips.events.model.VpnStatusEvent.of(false));
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (com.prinevia.zdetection.utils.VpnUtil.shouldBeRunning() && manager != null) {
                manager.notify(R.string.vpn_phshing_disabled_vpn_notification,
                        configuration.createVpnDisabledNotification(ZipsApp.this));
            }
        }
    };

    /**
     * Registered in onCreate; only the started and stopped callbacks do anything.
     */
    private final ActivityLifecycleCallbacks foregroundTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old count, so only the step from zero posts
            // ZipsResumedEvent. For example, going from activity A to B starts B before A stops:
            // the count goes 1 to 2 to 1 and nothing is posted.
            if (startedActivities++ == 0) {
                EventPoster.post(new ZipsResumedEvent());
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The zero check keeps an unmatched stop from taking the count negative; only the step
            // down to zero posts ZipsPausedEvent.
            if (startedActivities > 0 && --startedActivities == 0) {
                EventPoster.post(new ZipsPausedEvent());
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /**
     * Showing means at least one activity is between onStart and onStop, not necessarily that it
     * has focus.
     */
    public boolean isAppShowing() {
        return startedActivities > 0;
    }

    /**
     * A screen reader is on.
     */
    public boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Needs accessibility enabled and touch exploration on; if either is off, the answer is
        // false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public void sendAccessibilityAnnouncement(CharSequence text) {
        AccessibilityManager manager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Nothing is sent while accessibility is off, so callers need no check of their own.
        if (manager != null && manager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(getClass().getName());
            event.setPackageName(getPackageName());
            event.getText().add(text);
            manager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Alias of sendAccessibilityAnnouncement for String callers.
     */
    public void announce(String text) {
        sendAccessibilityAnnouncement(text);
    }

    /**
     * Read from the library on each call, not from the last sticky event.
     */
    public DetectionState getDetectionState() {
        return ZDetectionInternal.getDetectionState();
    }

    /**
     * Exposes the configuration set in onCreate as the library's interface type.
     */
    public DetectionConfiguration getConfiguration() {
        return configuration;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public AppRiskNotifier getAppRiskManager() {
        return appRiskNotifier;
    }

    public PackageMonitor getPackageMonitor() {
        return packageMonitor;
    }

    public IntuneManager getIntuneManager() {
        return intuneManager;
    }

    public BlackberryManager getBlackberryManager() {
        return blackberryManager;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public ZipsManager getZipsManager() {
        return zipsManager;
    }

    public TutorialManager getTutorialManager() {
        return tutorialManager;
    }

    /**
     * A second accessor for the same TutorialManager that getTutorialManager returns.
     */
    public TutorialManager getTutorial() {
        return tutorialManager;
    }

    /**
     * The same EulaManager object as getEulaManager, typed as its provider interface.
     */
    public EulaProvider getEulaProvider() {
        return eulaManager;
    }

    public EulaManager getEulaManager() {
        return eulaManager;
    }

    public LicenseState getLicenseState() {
        return licenseState;
    }

    public LocatorManager getLocatorManager() {
        return locatorManager;
    }

    public DomainActivation getDomainActivation() {
        return domainActivation;
    }

    public PingManager getPingManager() {
        return pingManager;
    }

    public OpenIdSessionManager getOpenIdSessionManager() {
        return openIdSessionManager;
    }

    /**
     * The DangerZoneManager built in onCreate, seen through the controller interface.
     */
    public DangerZoneController getDangerZoneController() {
        return dangerZoneManager;
    }

    /**
     * Nothing in this build defers an action to the start of the main activity.
     */
    public StartupAction getStartupAction() {
        // Callers must handle null, because no StartupAction is ever created here.
        return null;
    }

    public CrashOnLicenseFilter getCrashOnLicenseFilter() {
        return crashOnLicenseFilter;
    }

    public ActivityCustomizer getActivityCustomizer() {
        return activityCustomizer;
    }

    /**
     * Managed configuration supplies the activation, so the screen offers no other way.
     */
    public boolean isActivationRestricted() {
        // Not cached; every call asks ZDetectionInternal again.
        return ZDetectionInternal.hasConfigToAutoLogin(this);
    }

    /**
     * Posts the screen the current state calls for: the EULA while it awaits acceptance, the
     * dashboard once logged in, otherwise activation. Runs on the main thread after the caller's
     * event has been handled.
     */
    public void scheduleStateUpdate() {
        // Every call posts the same Runnable, so several calls in one pass queue several runs.
        // Each run reads the state afresh and posts a sticky event that replaces the previous one.
        mainHandler.post(stateUpdate);
    }

    private final Runnable stateUpdate = new Runnable() {
        @Override
        public void run() {
            final SetUIEvent event;
            // The EULA takes priority over login: a logged-in user who still has to accept the
            // EULA is sent to the EULA screen first.
            if (eulaManager.requiresEulaAcceptance()) {
                event = SetUIEvent.EULA;
            } else if (ZDetectionInternal.isLoggedIn()) {
                event = SetUIEvent.DASHBOARD;
            } else {
                event = SetUIEvent.ACTIVATION;
            }
            // Sticky, so an activity that registers after the post still picks up the choice.
            EventPoster.postSticky(event);
        }
    };

    public void onTutorialCompleted() {
        // The tutorial notification is keyed by its layout resource id; after cancelling it, the
        // screen is chosen again.
        cancelNotification(R.layout.zips_tutorial);
        scheduleStateUpdate();
    }

    /**
     * Shows the threat's popup while the app is showing, and posts its notification; the popup
     * removes the notification when it shows the threat.
     */
    public void showThreatPopup(Threat threat) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The threat UUID tag with the shared id gives each threat its own notification, and
            // posting the same threat again replaces it.
            manager.notify(threat.getThreatUUID(), THREAT_NOTIFICATION_ID,
                    configuration.createPhishingNotification(this, threat));
        }
        // The notification is posted even when the popup shows; outside the app, only the
        // notification appears.
        if (isAppShowing()) {
            ThreatPopupActivity.showThreat(this, threat);
        }
    }

    public void removeThreatNotification(Threat threat) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Must use the same tag and id as showThreatPopup, otherwise nothing is removed.
            manager.cancel(threat.getThreatUUID(), THREAT_NOTIFICATION_ID);
        }
    }

    /**
     * Only for untagged notifications; tagged threat notifications need removeThreatNotification.
     */
    public void cancelNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }

    /**
     * Shows or removes the notification that asks the user to open the app and accept the EULA.
     */
    public void setEulaNotification(boolean show) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (show) {
            // The title is the app name and the text is the licence agreement label; posting again
            // replaces the single EULA notification.
            manager.notify(EULA_NOTIFICATION_ID, configuration.buildNotification(this,
                    getString(R.string.app_name), getString(R.string.license_agreement), true));
        } else {
            manager.cancel(EULA_NOTIFICATION_ID);
        }
    }

    public Intent getJustificationIntent() {
        Intent intent = new Intent(this, PermissionJustificationActivity.class);
        // NEW_TASK lets a non-activity context, such as this Application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public Intent getVpnJustificationIntent() {
        ArrayList<CharSequence> permissions = new ArrayList<>();
        permissions.add("prinevia.mock.permission.localvpn");
        // Builds on getJustificationIntent, so NEW_TASK is already set, and adds a one-entry
        // permissions list.
        Intent intent = getJustificationIntent();
        intent.putCharSequenceArrayListExtra("permissions", permissions);
        return intent;
    }

    public Intent getVpnJustification() {
        // Alias of getVpnJustificationIntent; each call builds a new Intent.
        return getVpnJustificationIntent();
    }

    public Intent getLaunchIntent() {
        return FragmentUtils.getLaunchIntent(this);
    }

    public boolean hasLocationPermission() {
        return checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isIgnored(String packageName) {
        // Unknown packages read as false; the flag lives in the ignored_apps preferences file,
        // keyed by package name.
        return getSharedPreferences("ignored_apps", Context.MODE_PRIVATE).getBoolean(packageName, false);
    }

    public void addIgnored(String packageName) {
        // apply updates memory at once and writes to disk later, so isIgnored in this process sees
        // the change immediately.
        getSharedPreferences("ignored_apps", Context.MODE_PRIVATE).edit().putBoolean(packageName, true).apply();
    }

    /**
     * Starts the app again in a new process, so everything is set up from the stored state.
     */
    public void restartApp() {
        Intent intent = getLaunchIntent();
        // CLEAR_TASK together with NEW_TASK drops the old task, so the relaunch starts fresh on
        // the launch screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // CANCEL_CURRENT replaces any earlier pending launch intent with request code 0, so the
        // alarm fires this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC fires about 100 ms from now without waking the device, by which time the process
            // below has been killed.
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        }
        // Ends this process immediately, and nothing after this point runs; the alarm set above
        // brings the app back.
        Process.killProcess(Process.myPid());
    }
}
