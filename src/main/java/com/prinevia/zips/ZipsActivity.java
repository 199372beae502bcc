/*
 * Runs the app's single-activity UI. It swaps fragments in one container and keeps its own back
 * stack inside a headless FragmentHistory fragment. Navigation requests arrive as sticky EventBus
 * events (SetUIEvent, MenuItemSelectedEvent, ZipsIntent, ShowToastEvent), which are handled on the
 * main thread. Each handler picks a fragment and calls showFragment to push it or setFragmentRoot
 * to replace the stack. Both run on the UI thread, commit a FragmentTransaction, update the top
 * bar and the dashboard's selected section, and record the fragment in backStack. Back pops that
 * stack and posts the SetUIEvent for the fragment it reveals; when the layout has a visible nav
 * pane, root sections reset the stack instead of piling up.
 */
package com.prinevia.zips;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;
import com.google.android.gms.maps.model.LatLng;
import com.prinevia.zdetection.api.v1.apprisk.AppRiskInfo;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.tutorial.TutorialListener;
import com.prinevia.zips.tutorial.TutorialStatus;
import com.prinevia.zips.tutorial.TutorialType;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ClearDataEvent;
import com.prinevia.zips.events.model.EulaDeclinedEvent;
import com.prinevia.zips.events.model.MenuItemSelectedEvent;
import com.prinevia.zips.events.model.OAuthIntentEvent;
import com.prinevia.zips.events.model.RefreshThreatEvent;
import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.events.model.ShowToastEvent;
import com.prinevia.zips.events.model.ThreatEvent;
import com.prinevia.zips.events.model.ZipsIntent;
import com.prinevia.zips.ui.ConfirmDialog;
import com.prinevia.zips.ui.DeviceSafetyFragment;
import com.prinevia.zips.ui.NetworkDetailFragment;
import com.prinevia.zips.ui.VpnToggleFragment;
import com.prinevia.zips.ui.ShareFragment;
import com.prinevia.zips.ui.SiteInsightFragment;
import com.prinevia.zips.ui.SplashFragment;
import com.prinevia.zips.ui.ThreatDetailFragment;
import com.prinevia.zips.ui.ThreatListFragment;
import com.prinevia.zips.ui.ThreatLogFragment;
import com.prinevia.zips.ui.activation.ActivationFragment;
import com.prinevia.zips.ui.activitymonitor.ActivityMonitorFragment;
import com.prinevia.zips.ui.apprisk.AppRiskDetailFragment;
import com.prinevia.zips.ui.apprisk.AppRiskFragment;
import com.prinevia.zips.ui.dangerzone.DangerZoneFragment;
import com.prinevia.zips.ui.dashboard.DashboardFragment;
import com.prinevia.zips.ui.eula.EulaFragment;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.menu.RadarFragment;
import com.prinevia.zips.ui.menu.SlideOutMenu;
import com.prinevia.zips.ui.menu.privacy.PrivacyPolicyFragment;
import com.prinevia.zips.ui.scanner.AppsDetailFragment;
import com.prinevia.zips.ui.scanner.ScanFragment;
import com.prinevia.zips.ui.util.ActivityUtils;
import com.prinevia.zips.ui.util.FeatureFlags;
import com.prinevia.zips.ui.util.UrlHelper;
import com.prinevia.zips.ui.util.ViewFadeUtils;
import com.prinevia.zips.ui.util.ZipsUriParser;
import com.prinevia.zips.base.BackPressHandler;
import com.prinevia.zips.base.FragmentHistory;
import com.prinevia.zips.base.FragmentHost;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zlog.ZLog;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ZipsActivity extends AppCompatActivity implements FragmentHost
{
    /**
     * Set at the end of onCreate. onDestroy clears it only if it still points at this activity, so
     * a newer activity created before the old one is destroyed keeps its reference.
     */
    public static FragmentHost instance;
    /**
     * True only when the layout contains a visible nav_fragment view. It decides whether root
     * sections reset the stack, whether replaceFragment removes other fragments, whether pushes
     * animate, how the top bar looks, and whether the dashboard's section selection is updated.
     */
    private boolean hasNavFragment;
    private View navView;
    private TextView titleText;
    private ImageView topBarLogo;
    private ImageView topBarArrow;
    /**
     * The same Stack object held by the FragmentHistory fragment (aliased in onCreate); its top
     * entry is the fragment currently shown in main_container.
     */
    private Stack<Fragment> backStack;
    private SlideOutMenu slideOutMenu;
    private View topBarBg;
    private View actionContainer;
    /**
     * Created on first use and then reused, so a location set by showDangerZoneMap applies to the
     * same instance that gets shown.
     */
    private DangerZoneFragment mapFragment;
    /**
     * Assigned in onStart: in the nav layout it is the fragment inside the nav_fragment pane,
     * otherwise a new instance that showHomeFragment makes root. onResume's refresh work runs only
     * once it is non-null.
     */
    private DashboardFragment dashboardFragment = null;
    /**
     * Cached so repeated APP_LOOKUP events reuse one AppRiskFragment; showHomeFragment drops it,
     * and only the first creation after that animates.
     */
    private AppRiskFragment appRiskFragment = null;

    /**
     * Set when a menu item opens an external page; onPause and onStart then pass 0,0 to
     * overridePendingTransition to suppress the window animations, and onStart resets it.
     */
    private boolean pendingTransition = false;

    /**
     * At most one tutorial listener is kept; showTutorial removes the previous one before
     * registering a new one.
     */
    private TutorialListener tutorialListener = null;

    /**
     * Handles the top bar arrow. Because onBackPressed only closes the slide-out menu when it is
     * open, tapping the arrow with the menu open just closes the menu; with it closed, the arrow
     * pops one screen.
     */
    private final View.OnClickListener arrowClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            final Fragment f = getTopFragment();
            log("topbariconClickListener: " + f);

            if (!(f instanceof DashboardFragment) && !(f instanceof SplashFragment))
            {
                onBackPressed();
            }

            if (slideOutMenu.isOpen())
            {
                slideOutMenu.close();
            }
        }
    };

    /**
     * Kept so each new ShowToastEvent cancels the toast still on screen instead of queueing behind
     * it.
     */
    private Toast toast = null;

    /**
     * Attached to actionContainer; toggles the slide-out menu open or closed.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (slideOutMenu.isOpen())
            {
                slideOutMenu.close();
            }
            else
            {
                slideOutMenu.open();
            }
        }
    };

    /**
     * Returns the fragment now on top, or null when the stack has one or no entries, in which case
     * nothing changes. Example: stack [Dashboard, A, B] removes B, re-adds A, leaves [Dashboard,
     * A] and returns A. The animate=true animations mirror the ones used for a push.
     */
    private Fragment popFragment(boolean animate)
    {
        if (backStack.size() > 1)
        {
            // The pop comes before the peek, so showFragment is the entry just below the one being
            // removed.
            final Fragment hideFragment = popTop();
            final Fragment showFragment = backStack.peek();

            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (animate) {
                transaction.setCustomAnimations(R.anim.z_slide_in_start, R.anim.z_slide_out_end,
                        R.anim.z_slide_in_end, R.anim.z_slide_out_start);
            }
            else {
                transaction.setCustomAnimations(R.anim.z_fade_in_fast, R.anim.z_fade_out_fast,
                        R.anim.z_fade_in_fast, R.anim.z_fade_out_fast);
            }

            transaction.remove(hideFragment);
            // The revealed fragment must be added again because the push that covered it replaced
            // it out of main_container; the instance kept in backStack is reused.
            transaction.add(R.id.main_container, showFragment, "ZFragment");
            // commitAllowingStateLoss lets this run even after the activity state is saved, at the
            // cost that the change can be dropped if the state is later restored.
            transaction.commitAllowingStateLoss();

            // The top bar and the dashboard selection follow the fragment that is now visible, not
            // the one being removed.
            configureTopBar(showFragment);
            notifyFragmentShown(showFragment);

            return showFragment;
        }

        return null;
    }

    /**
     * Duplicates are not checked here; callers test the top fragment's type first. In the nav
     * layout a root section clears the stack first, so pushing ThreatLogFragment onto
     * [DeviceSafetyFragment, X] leaves [ThreatLogFragment].
     */
    private void pushToStack(Fragment fragment)
    {
        if(hasNavFragment && isRootFragment(fragment))
        {
            clearBackStack();
        }

        backStack.add(fragment);
    }

    private void clearBackStack()
    {
        backStack.clear();
    }

    private void hideNavView()
    {
        if (navView != null)
        {
            navView.setVisibility(View.GONE);
        }
    }

    private void log(final String textToSend, final Object... args)
    {
        ZLog.i("ZipsActivity: " + textToSend, args);
    }

    /**
     * Section screens that, in the nav layout, start a fresh stack in pushToStack and show a plain
     * title without logo or arrow in configureTopBar.
     */
    private boolean isRootFragment(Fragment fragment)
    {
        return (fragment instanceof DeviceSafetyFragment) ||
            (fragment instanceof NetworkDetailFragment) ||
            (fragment instanceof AppRiskFragment) ||
            (fragment instanceof ActivityMonitorFragment) ||
            (fragment instanceof ThreatListFragment) ||
            (fragment instanceof AppsDetailFragment) ||
            (fragment instanceof DangerZoneFragment) ||
            (fragment instanceof AboutFragment) ||
            (fragment instanceof ThreatLogFragment);
    }

    /**
     * Only read for logging in onBackPressed.
     */
    private boolean wasLaunchedFromHistory()
    {
        return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
    }

    /**
     * Screens from which a Back press with nothing left to pop falls through to the default
     * behaviour rather than redirecting to the dashboard.
     */
    private boolean isTopLevelFragment(Fragment fragment)
    {
        return (fragment instanceof VpnToggleFragment) ||
                (fragment instanceof DashboardFragment) ||
                (fragment instanceof ActivationFragment) ||
                (fragment instanceof SubscriptionFragment) ||
                (fragment instanceof SplashFragment) ||
                (fragment instanceof EulaFragment);
    }

    private  void popFragmentAnimated(boolean animate)
    {
        popFragment(animate);
    }

    /**
     * Makes the given fragment the new root: removes the other shown fragments, clears the back stack
     * and pushes the destination onto it.
     *
     * @param animate whether to slide the transition
     * @param dest the destination fragment
     */
    private void replaceFragment(boolean animate, Fragment dest)
    {
        final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (animate) {
            transaction.setCustomAnimations(R.anim.z_slide_in_end, R.anim.z_slide_out_start,
                R.anim.z_slide_in_start, R.anim.z_slide_out_end);
        }

        // In the single-pane layout hasNavFragment is false and this loop removes nothing; replace
        // on main_container still removes whatever that container holds.
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments)
        {
            String fragmentLog = "\t" + fragment.getClass().getSimpleName();

            // Several fragments are left alone here: the FragmentHistory holder, the destination
            // itself and the dashboard. Other fragments are removed only in the nav layout.
            if (!(fragment instanceof FragmentHistory) && fragment != dest && !(fragment instanceof DashboardFragment) && hasNavFragment)
            {
                fragmentLog += "\tPopped: " + fragment.getClass().getSimpleName();

                transaction.remove(fragment);
            }
        }

        // Cleared before pushing so dest becomes the only entry; when dest is null the stack is
        // left empty and only the removals are committed.
        clearBackStack();

        try {
            if(dest != null) {
                transaction.replace(R.id.main_container, dest, "ZFragment");

                configureTopBar(dest);
                notifyFragmentShown(dest);

                pushToStack(dest);
            }

            transaction.commitAllowingStateLoss();
        }
        catch (IllegalStateException e)
        {
            String exceptionLog = "\tException: " + e;
            String failureLog = "Exception while trying to show " + dest.getClass().getSimpleName();
        }
    }

    /**
     * backStack.peek throws EmptyStackException when the stack is empty; that case falls back to
     * setRootFragment, which reaches replaceFragment through runOnUiThread. Custom animations are
     * set only in the single-pane layout.
     */
    private void pushFragmentInternal(boolean animate, Fragment dest)
    {
        try
        {

            Fragment existing = backStack.peek();

            // A splash on top is dropped from the stack so that Back never returns to it.
            // `existing` was read before this pop, so the splash is still removed by the
            // transaction.
            if (isMessageShown())
            {
                popTop();
            }

            final androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (!hasNavFragment)
            {
                if (animate)
                {
                    transaction.setCustomAnimations(R.anim.z_slide_in_end, R.anim.z_slide_out_start, R.anim.z_slide_in_start, R.anim.z_slide_out_end);
                }
                else
                {
                    transaction.setCustomAnimations(R.anim.z_fade_in_fast, R.anim.z_fade_out_fast,
                            R.anim.z_fade_in_fast, R.anim.z_fade_out_fast);
                }
            }

            // The previous top is removed explicitly as well as by the replace, so it leaves the
            // FragmentManager even if it is not in main_container.
            transaction.remove(existing);
            transaction.replace(R.id.main_container, dest, "ZFragment");
            transaction.commitAllowingStateLoss();

            configureTopBar(dest);
            notifyFragmentShown(dest);

            pushToStack(dest);
        }
        catch (EmptyStackException e)
        {
            setRootFragment(dest);
        }
    }

    /**
     * Returns null on an empty stack; since instanceof on null is false, callers' "not already on
     * top" checks pass and they go ahead and show their fragment.
     */
    public Fragment getTopFragment()
    {
        return !backStack.isEmpty() ? backStack.peek() : null;
    }


    private Fragment popTop()
    {
        return backStack.pop();
    }


    public boolean isActivationShown()
    {
        return getTopFragment() instanceof ActivationFragment;
    }

    public boolean isMessageShown()
    {
        return getTopFragment() instanceof SplashFragment;
    }

    /**
     * Reuses a splash already on top and only changes its text, so repeated messages never stack
     * several splash screens; otherwise the splash becomes the new root.
     */
    public void showMessage(String message)
    {
        if (isMessageShown())
        {
            ((SplashFragment)getTopFragment()).setMessage(message);
        }
        else
        {
            final SplashFragment dest = new SplashFragment();
            dest.setMessage(message);
            setFragmentRoot(dest, false);
        }
    }

    static void doNothing()
    {
        return;
    }

    /**
     * runOnUiThread runs the pop at once when already on the UI thread and posts it otherwise.
     */
    @Override
    public void goBack(boolean animate)
    {
        runOnUiThread(() -> popFragmentAnimated(animate));
    }


    @Override
    public int getStackSize()
    {
        // backStack is assigned in onCreate, so before that the size reads as 0.
        if (backStack != null)
        {
            return backStack.size();
        }
        else
        {
            return 0;
        }
    }

    @Override
    public boolean isFullScreen()
    {
        return hasNavFragment;
    }

    /**
     * Every push goes through here; the transaction and stack update happen on the UI thread, so
     * calls from event handlers or other threads are serialized there.
     */
    @Override
    public void showFragment(Fragment dest, boolean animate)
    {
        runOnUiThread(() -> pushFragmentInternal(animate, dest));

    }

    public void showFragmentSlide(Fragment dest)
    {
        showFragment(dest, true);
    }

    public void setRootFragment(Fragment fragment)
    {
        setFragmentRoot(fragment, false);
    }

    /**
     * ClearDataEvent is posted only from the confirm listener; cancelling just closes the dialog.
     */
    private void showClearLogDialog(ThreatClassification threatClassification)
    {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleResId(R.string.delete_log_title);
        dialog.setMessage(R.string.delete_log_message);

        // With an active critical threat, and unless the flag allows it, the dialog shows an
        // error. In that case it has no positive listener and no decline button, so its only
        // button just closes it.
        if (threatClassification.hasCriticalThreats() && !FeatureFlags.canDeleteLogsWithActiveThreats(this))
        {
            dialog.setMessage(R.string.delete_log_error);
            dialog.setDeclineVisible(false);
        }
        else
        {
            final View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    EventPoster.post(new ClearDataEvent());
                    dialog.dismiss();
                }
            };
            dialog.setMessage(R.string.delete_log_message);
            dialog.setConfirmListener(listener);
        }
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // The diagnostic text gathered through this method is only built, not sent anywhere.
        String logMsg = "\tLaunched from history: " + wasLaunchedFromHistory();
        logMsg += "\tstackCount: " + getStackSize();

        // Steps run in a fixed order: close the menu, confirm an EULA decline, let the fragment
        // consume Back, cancel an app-risk lookup, pop, then post the event for the revealed
        // screen.
        if (slideOutMenu.isOpen())
        {
            slideOutMenu.close();
        }
        else
        {
            final Fragment topFragment = getTopFragment();
            final boolean play = FeatureFlags.confirmEulaDecline(this);
            // With confirmEulaDecline set, Back from the EULA asks for confirmation. Declining is
            // signalled by EulaDeclinedEvent, and the stack is left as it is.
            if (play && (topFragment instanceof EulaFragment))
            {
                final ConfirmDialog dialog = new ConfirmDialog(FragmentUtils.getCurrentActivity());
                dialog.setTitleResId(R.string.eula_decline_title);
                dialog.setMessage(R.string.eula_decline_message);
                final View.OnClickListener listener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        EventPoster.post(new EulaDeclinedEvent());
                    }
                };
                dialog.setConfirmListener(listener);
                dialog.show();
            }
            else
            {
                logMsg += "\tCurrent Fragment: " + topFragment;

                if (topFragment instanceof BackPressHandler)
                {
                    final BackPressHandler handler = (BackPressHandler) topFragment;

                    // A handler returning true consumes the press and leaves the stack untouched.
                    if (handler.onBackPressed())
                    {
                        return;
                    }
                }

                // The pending app-risk lookup is cancelled before its screen is popped.
                if (topFragment instanceof AppRiskFragment)
                {
                    ZipsApp.getInstance().getAppRiskManager().cancelLookup();
                }

                final Fragment nextFragment = popFragment(true);

                logMsg += "\tPopped - now showing: " + nextFragment;

                SetUIEvent event = null;

                if (nextFragment != null)
                {
                    // forClass maps the revealed fragment's class to its SetUIEvent. Null means no
                    // follow-up event, and the pop alone is the result. The posted event reruns
                    // onEvent(SetUIEvent), whose "already on top" checks keep most branches from
                    // pushing a second copy of the revealed fragment.
                    event = SetUIEvent.forClass(nextFragment.getClass());

                    logMsg += "\tEvent for fragment: " + event;

                    if (event == null)
                    {
                        return;
                    }
                }
                else
                {
                    // Nothing left to pop: go to the dashboard when logged in with a single non top-level
                    // fragment, otherwise fall back to the default back behaviour.
                    if(ZDetectionInternal.hasAuthToken(getApplicationContext())
                        && (getStackSize() <= 1)
                        && !(isTopLevelFragment(topFragment)))
                    {
                        event = SetUIEvent.DASHBOARD;
                    }
                    else
                    {
                        super.onBackPressed();
                        return;
                    }
                }

                EventPoster.postSticky(event);
            }
        }
    }

    /**
     * Used on the activation-check launch. With an auth token and a non-empty activation id the
     * caller gets RESULT_OK and the activity finishes. finish() does not end onCreate, so the rest
     * of setup still runs.
     */
    private void handleIntuneActivation() {
        if (ZDetectionInternal.hasAuthToken(getApplicationContext()) && !TextUtils.isEmpty(ZipsApp.getInstance().getZipsManager().getActivationId())) {
            setResult(RESULT_OK);
            finish();
        } else {
            // Activation did not complete: unregister and reset the SDK's error state.
            ZipsApp.getInstance().getZipsManager().unregister();
            ZDetectionInternal.resetErrorState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        String logMsg = "\tintent=" + ActivityUtils.intentToString(getIntent());

        setContentView(R.layout.zips_activity);
        // zips_contents is set VISIBLE only on a normal launch; on the activation-check launch it
        // keeps the visibility it has in the layout.
        if (getIntent().hasExtra("intune_activation") && getIntent().getBooleanExtra("intune_activation", false)) {
            handleIntuneActivation();
        } else {
            findViewById(R.id.zips_contents).setVisibility(View.VISIBLE);
        }

        // If the FragmentManager already holds the fragment tagged "backstack", its stack is
        // reused; otherwise a new one is added without a container, so it has no UI.
        FragmentHistory history = (FragmentHistory) getSupportFragmentManager().findFragmentByTag("backstack");
        if (history == null)
        {
            history = new FragmentHistory();
            getSupportFragmentManager().beginTransaction().add(history, "backstack").commitAllowingStateLoss();
        }

        this.backStack = history.fragments;
        String msg = "Stack size : " + backStack.size();

        titleText = (TextView) findViewById(R.id.base_title_text);
        topBarLogo = (ImageView) findViewById(R.id.topbar_logo);
        topBarArrow = (ImageView) findViewById(R.id.topbar_arrow);
        // If the layout has no nav_fragment view, hasNavFragment stays false and navView stays
        // null.
        View nav = findViewById(R.id.nav_fragment);
        if (nav != null)
        {
            hasNavFragment = (nav.getVisibility() == View.VISIBLE);
            navView = findViewById(R.id.nav_view);
        }

        // Window.setStatusBarColor needs API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            final Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.window_status_bar));
        }

        slideOutMenu = (SlideOutMenu) findViewById(R.id.slide_out_menu);

        topBarBg = (View) findViewById(R.id.topbar_bg);

        View toggle = findViewById(R.id.topbar_arrow);
        toggle.setOnClickListener(arrowClickListener);

        actionContainer = findViewById(R.id.action_container);
        actionContainer.setVisibility(View.GONE);
        actionContainer.setOnClickListener(menuClickListener);

        // The startup action runs only when the app holds one and it reports pending.
        if (ZipsApp.getInstance().getStartupAction() != null)
        {
            if (ZipsApp.getInstance().getStartupAction().isPending())
            {
                ZipsApp.getInstance().getStartupAction().execute(this);
            }
        }

        // Flags this app as the host app in the zcloud preferences
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("zcloud", Context.MODE_PRIVATE);
        // apply() writes the preference asynchronously without blocking onCreate.
        prefs.edit().putBoolean("com.prinevia.zips.hostapp", true).apply();

        instance = this;

        // Posted sticky because the activity registers with the bus only in onStart; the launch
        // intent is delivered to onEvent(ZipsIntent) at that point.
        EventPoster.postSticky(new ZipsIntent(getIntent()));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (instance == this)
        {
            instance = null;
        }
    }

    /**
     * Branches that return early handle the menu themselves: some close it with a delay and some
     * leave it as it is. Rate, FAQ, terms, share, help, tutorial and site insight fall through to
     * the short close at the end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(MenuItemSelectedEvent event)
    {
        String logMsg = "onEvent:" + event.toString();
        if (event.getItem() == MenuItemSelectedEvent.MenuItem.RATE_APP)
        {
            final String rateUrl = getString(R.string.rate_url);
            if (!TextUtils.isEmpty(rateUrl))
            {
                // The first read only checks that the resource is non-empty; this one formats the
                // package name into it as an argument.
                final String url = getString(R.string.rate_url, this.getPackageName());
                //NOTE special handling of market intent
                if (url.startsWith("market:"))
                {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // NO_HISTORY and MULTIPLE_TASK, plus NEW_DOCUMENT on API 21 and later, open
                    // the store page in its own task, and that page leaves no history entry
                    // behind.
                    int mask = 0;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        mask |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                    }

                    mask |= Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
                    intent.addFlags(mask);
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        // Used when no installed app handles the market: URI; the same listing is
                        // opened as a web page instead.
                        UrlHelper urlHelper = new UrlHelper(getApplicationContext(), false, true);
                        urlHelper.openUrl("http://play.google.com/store/apps/details?id=" + getPackageName());
                    }
                }
                else
                {
                    UrlHelper urlHelper = new UrlHelper(getApplicationContext(), false, true);
                    urlHelper.openUrl(url);
                }
                pendingTransition = true;
            }
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.FAQ)
        {
            UrlHelper urlHelper = new UrlHelper(getApplicationContext(), false, true);
            urlHelper.openUrl(getString(R.string.faq_url));
            pendingTransition = true;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.TERMS_CONDITION)
        {
            UrlHelper urlHelper = new UrlHelper(getApplicationContext(), false, true);
            urlHelper.openUrl(getString(R.string.terms_and_conditions_url));
            pendingTransition = true;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.SHARE)
        {
            if (!(getTopFragment() instanceof ShareFragment))
            {
                showFragment(new ShareFragment(), false);
            }
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.DISABLE_FOREGROUND)
        {
            return;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.NETWORK_MONITOR)
        {
            slideOutMenu.closeDelayed(100);

            if (!(getTopFragment() instanceof RadarFragment))
            {
                showFragment(new RadarFragment(), false);
            }
            return;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.FULL_LOGS)
        {
            slideOutMenu.closeDelayed(100);

            SetUIEvent ev = SetUIEvent.FULL_THREAT_LIST;

            EventPoster.postSticky(ev);

            return;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.PRIVACY_POLICY)
        {
            // The stored statistic picks between the in-app privacy screen and the external EULA
            // page, defaulting to the external page.
            final boolean isPrivacySummaryEnabled = ZipsStatistics.getBooleanStat(getApplicationContext(), "privacy_summary_enabled", false);

            if(isPrivacySummaryEnabled) {
                EventPoster.postSticky(SetUIEvent.PRIVACY_POLICY);
            }
            else {
                try {
                    final UrlHelper helper = new UrlHelper(this, false, true);
                    helper.openUrl(getString(R.string.eula_link));
                }
                catch (Exception ex) {
                    logMsg += "Error: " + ex.getLocalizedMessage();
                }
            }

            slideOutMenu.closeDelayed(100);

            return;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.ABOUT)
        {
            slideOutMenu.closeDelayed(100);

            SetUIEvent ev = SetUIEvent.ABOUT;

            EventPoster.postSticky(ev);

            return;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.CLEAR_LOG)
        {
            // Uses the last sticky ThreatEvent; if none has been posted yet, no dialog appears.
            final ThreatEvent threatEvent = (ThreatEvent) EventPoster.getSticky(ThreatEvent.class);
            if (threatEvent != null)
            {
                showClearLogDialog(threatEvent.getThreat());
            }
            return;
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.HELP)
        {
            final String help_url = getString(R.string.help_content_url);

            if (!TextUtils.isEmpty(help_url))
            {
                new UrlHelper(this, false, true).openUrl(help_url);
                pendingTransition = true;
            }
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.TUTORIAL)
        {
            showTutorial(false);
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.SITE_INSIGHT)
        {
            EventPoster.postSticky(SetUIEvent.SITE_INSIGHT);
        }
        else if (event.getItem() == MenuItemSelectedEvent.MenuItem.DANGERZONE) {
            EventPoster.postSticky(SetUIEvent.DANGER_ZONE);
            slideOutMenu.closeDelayed(60);
            return;
        }
        else
        {
            return;
        }

        slideOutMenu.closeDelayed(5);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ShowToastEvent event)
    {
        String logMsg = "onEvent:" + event.toString();


        if (toast != null)
        {
            toast.cancel();
        }
        // LENGTH_SHORT is used for every message, whatever its length.
        toast = Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT);
        toast.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ZipsIntent event)
    {
        String logMsg = "onEvent:" + event.toString();

        // A UI event carried by the intent is forwarded first, and the link handling below runs
        // either way.
        SetUIEvent uiEvent = event.getUiEvent();
        if (uiEvent != null)
        {
            EventPoster.postSticky(uiEvent);
        }

        // An activation link waits, sticky, for the activation screen; a sign-in redirect
        // (zips://ping, or AppAuth's completion intent marked "OPENID") goes to the session
        // managers. The launch intent's sticky event is dropped once its link is handed on.
        ZipsUriParser uriParser = new ZipsUriParser(event.getIntent());
        if (uriParser.isActivationUri())
        {
            EventPoster.removeSticky(event);
            EventPoster.postSticky(uriParser);
        }
        else if (uriParser.isOAuthResponseUri())
        {
            EventPoster.removeSticky(event);
            EventPoster.post(OAuthIntentEvent.of(event.getIntent()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SetUIEvent event)
    {
        String logMsg = "onEvent:" + event.toString();
        logMsg += "\tcurrent:" + getTopFragment();

        // In the nav layout each UI change first makes the nav view visible again; the splash,
        // activation and EULA branches then hide it.
        if (hasNavFragment)
        {
            showTopBar();
        }

        if (event == SetUIEvent.SPLASH)
        {
            if (hasNavFragment)
            {
                hideNavView();
            }

            // The extras live on the shared SetUIEvent instance, so they are cleared after use and
            // a later post of SPLASH without a message shows an empty one.
            final Object msg = event.getExtra("message"); //$NON-NLS-1$
            showMessage(msg != null ? (String)msg : ""); //$NON-NLS-1$
            event.clearExtras();
        }
        else if (event == SetUIEvent.ACTIVATION || event == SetUIEvent.SUBSCRIPTION_ERROR || event == SetUIEvent.SUBSCRIPTION_ENDED)
        {
            showActivation();

            hideNavView();

        }
        else if (event == SetUIEvent.DASHBOARD)
        {
            // In the nav layout the dashboard already sits in its own pane, so the main container
            // gets DeviceSafetyFragment; otherwise the dashboard itself becomes root.
            if (hasNavFragment)
            {
                showActivityMonitor();
            }
            else
            {
                showHomeFragment();
            }
        }
        else if (event == SetUIEvent.EULA)
        {
            if (hasNavFragment)
            {
                hideNavView();
            }

            showEula();
        }
        else if (event == SetUIEvent.MANUAL_SCAN)
        {
            showShare();
        }
        else if (event == SetUIEvent.SUBSCRIPTION)
        {
            showOnboarding();
        }
        else if (event == SetUIEvent.TUTORIAL)
        {
            showTutorial(false);
        }
        else if (event == SetUIEvent.VPN_TOGGLE)
        {
            showSettings();
        }
        else if (event == SetUIEvent.SITE_INSIGHT)
        {
            showInfoFragment();
        }
        else if (event == SetUIEvent.THREAT_DETAIL)
        {
            Fragment fragment = null;

            // Like most branches below, this skips the push when a fragment of the same type is
            // already on top, so a redelivered sticky event does not stack a duplicate.
            if (!(getTopFragment() instanceof ThreatDetailFragment))
            {
                final Threat t = (Threat)event.getExtra("threat");
                final String title = (String)event.getExtra("title");
                fragment = ThreatDetailFragment.newInstance(t, title);
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.APP_PRIVACY_DETAIL)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof AppRiskDetailFragment))
            {
                final AppRiskInfo detail = (AppRiskInfo)event.getExtra("entry");

                fragment = AppRiskDetailFragment.newInstance(detail);
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.DEVICE_DETAIL)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof DeviceSafetyFragment))
            {
                fragment = new DeviceSafetyFragment();
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.APP_DETAIL)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof AppsDetailFragment))
            {
                fragment = new AppsDetailFragment();
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.APP_LOOKUP)
        {
            Fragment fragment = null;
            boolean animate = false;

            // The cached instance is reused; only a freshly created one animates in.
            if (!(getTopFragment() instanceof AppRiskFragment))
            {
                if (appRiskFragment == null)
                {
                    animate = true;
                    appRiskFragment = new AppRiskFragment();
                }

                fragment = appRiskFragment;
            }
            else
            {
                return;
            }

            showFragment(fragment, animate);
        }
        else if (event == SetUIEvent.NETWORK_DETAIL)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof NetworkDetailFragment))
            {
                fragment = new NetworkDetailFragment();
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.FULL_THREAT_LIST)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof ThreatLogFragment))
            {
                fragment = new ThreatLogFragment();
            }
            else
            {
                return;
            }

            showFragment(fragment, false);
        }
        else if (event == SetUIEvent.PRIVACY_POLICY)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof PrivacyPolicyFragment))
            {
                fragment = new PrivacyPolicyFragment();
            }
            else
            {
                return;
            }

            showFragment(fragment, false);
        }
        else if (event == SetUIEvent.ACTIVE_THREAT_LIST)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof ThreatListFragment))
            {
                final ThreatCategory category = (ThreatCategory)event.getExtra("category");

                fragment = ThreatListFragment.newInstance(category);
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.ACTIVITY_MONITOR)
        {
            Fragment fragment = null;

            if (!(getTopFragment() instanceof ActivityMonitorFragment))
            {
                fragment = new ActivityMonitorFragment();
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.ACTIVITY_MONITOR_DETAIL)
        {
            Fragment fragment = null;

            // Any ThreatLogFragment on top blocks this, including the full list, even though this
            // detail view is configured with different type, days and title.
            if (!(getTopFragment() instanceof ThreatLogFragment))
            {
                final Integer type = (Integer)event.getExtra("type");
                final Integer days = (Integer)event.getExtra("days");
                final String title = (String)event.getExtra("title");
                fragment = ThreatLogFragment.newConfigured(type, days, title);
            }
            else
            {
                return;
            }

            showFragmentSlide(fragment);
        }
        else if (event == SetUIEvent.ABOUT)
        {
            showAbout();
        }
        else if (event == SetUIEvent.DANGER_ZONE) {
            // Passing null opens the map without changing its location.
            showDangerZoneMap(null);
        }
        else
        {
            logMsg += "\tUnrecognized event: " + event;
        }
    }

    @Override
    public void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);

        String logMsg = "onNewIntent(): " + intent;

        if (intent != null)
        {
            // Posted non-sticky, so it is handled only while registered; getIntent() still returns
            // the original launch intent, which onResume reads.
            EventPoster.post(new ZipsIntent(intent));
        }
    }

    @Override
    protected void onPause()
    {
        if (pendingTransition)
        {
            overridePendingTransition(0, 0);
        }

        super.onPause();
    }

    @Override
    public void onPostResume()
    {
        super.onPostResume();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        String logMsg = "\tFragment: " + ((getTopFragment() != null) ? getTopFragment().getClass().getSimpleName() : "null");

        logMsg += "\tisLoggedIn: " + ZDetectionInternal.isLoggedIn();

        // With an empty stack the top bar is configured for null, which counts as a plain non-root
        // screen: arrow shown, empty title.
        if (dashboardFragment != null)
        {
            configureTopBar(!backStack.isEmpty() ? backStack.peek() : getTopFragment());

            // The refresh is requested on every resume once the dashboard exists.
            EventPoster.post(RefreshThreatEvent.getInstance());

            final Intent i = getIntent();
            if (i != null)
            {
                if (i.getBooleanExtra("showDangerZone", false))
                {
                    float lat = i.getFloatExtra("lat", 0f);
                    float lng = i.getFloatExtra("lng", 0f);
                    // A zero in either coordinate means no location. Example: lat 0 and lng 13.4
                    // give null, so the map opens without moving.
                    final LatLng latLng = lat == 0f || lng == 0f ? null : new LatLng(lat, lng);
                    showDangerZoneMap(latLng);

                    // The extras are removed so later resumes do not reopen the map from the same
                    // intent.
                    i.removeExtra("showDangerZone");
                    i.removeExtra("lat");
                    i.removeExtra("lng");
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if(dashboardFragment == null) {
            // In the nav layout the dashboard is the fragment already inflated in nav_fragment;
            // the single-pane layout builds its own instance.
            dashboardFragment = hasNavFragment ? (DashboardFragment) getSupportFragmentManager().findFragmentById(R.id.nav_fragment) : new DashboardFragment();
        }

        // Registering redelivers any sticky events still held on the bus to this activity's
        // handlers.
        EventPoster.register(this);

        if (pendingTransition)
        {
            pendingTransition = false;
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Between onStop and the next onStart only sticky events survive for this activity.
        EventPoster.unregister(this);
    }

    public void setFragmentRoot(final Fragment fragment, final boolean animate)
    {
        String logMsg = "setFragmentRoot(): " + fragment;
        runOnUiThread(() -> replaceFragment(animate, fragment));
    }

    public void showAbout()
    {
        if (!(getTopFragment() instanceof AboutFragment))
        {
            showFragment(new AboutFragment(), false);
        }
    }

    /**
     * DeviceSafetyFragment is a root section, so in the nav layout this push also resets the
     * stack.
     */
    private void showActivityMonitor()
    {
        if (!(getTopFragment() instanceof DeviceSafetyFragment))
        {
            showFragmentSlide(new DeviceSafetyFragment());
        }
    }

    protected void showActivation()
    {
        if (slideOutMenu != null)
        {
            slideOutMenu.close();
        }

        if (!isActivationShown())
        {
            final ActivationFragment dest = new ActivationFragment();

            // A splash on top is replaced, making activation the root; otherwise activation is
            // pushed with a slide so Back can return.
            if(getTopFragment() instanceof SplashFragment)
            {
                setFragmentRoot(dest, false);
            }
            else
            {
                showFragment(dest, true);
            }
        }
    }

    private void showDangerZoneMap(LatLng danger)
    {
        if(mapFragment == null)
        {
            mapFragment = new DangerZoneFragment();
        }

        if(danger != null)
        {
            // The location is applied even when the map is already on top, so a new position
            // reaches the visible map.
            mapFragment.setLocation(getApplicationContext(), (float)danger.latitude, (float)danger.longitude, -1);
        }

        if (!(getTopFragment() instanceof DangerZoneFragment))
        {
            showFragment(mapFragment, true);
        }
    }

    protected void showEula()
    {
        if (slideOutMenu != null)
        {
            slideOutMenu.close();
        }

        // No duplicate check: each EULA event pushes a new EulaFragment.
        showFragment(new EulaFragment(), false);
    }

    private void showHomeFragment()
    {
        // The dashboard is made root again unless it is already on top.
        if (!(getTopFragment() instanceof DashboardFragment))
        {
            setFragmentRoot(dashboardFragment, false);
        }

        // Returning home drops the cached app-risk screen, so the next lookup starts with a fresh
        // instance.
        appRiskFragment = null;

        // The menu button, hidden in onCreate, is shown from here.
        actionContainer.setVisibility(View.VISIBLE);
    }

    private void showInfoFragment()
    {
        if (!(getTopFragment() instanceof SiteInsightFragment))
        {
            showFragment(new SiteInsightFragment(), false);
        }
    }

    private void showOnboarding()
    {
        if (!(getTopFragment() instanceof SubscriptionFragment))
        {
            // Without a subscription the subscription screen becomes root, so there is nothing
            // beneath it to go back to; with one it is pushed on top of the current screen.
            if (!ZipsApp.getInstance().getSubscriptionManager().hasSubscription())
            {
                setRootFragment(new SubscriptionFragment());
            }
            else
            {
                showFragment(new SubscriptionFragment(), false);
            }
        }
    }

    private void showSettings()
    {
        if (!(getTopFragment() instanceof VpnToggleFragment))
        {
            // Becomes root, so Back from it cannot reach earlier screens.
            setFragmentRoot(new VpnToggleFragment(), false);
        }
    }

    protected void showShare()
    {
        if (!(getTopFragment() instanceof ScanFragment))
        {
            // Handles MANUAL_SCAN by pushing the scan screen.
            showFragment(new ScanFragment(), false);
        }
    }

    private void showTopBar()
    {
        // Only the nav view's visibility is changed; the top bar views themselves are set in
        // configureTopBar.
        if ((navView != null) && (navView.getVisibility() != View.VISIBLE))
        {
            navView.setVisibility(View.VISIBLE);
        }
    }

    public void showTutorial(boolean silent)
    {
        if (slideOutMenu != null)
        {
            slideOutMenu.close();
        }

        if (tutorialListener != null)
        {
            // Dropping the old listener first means a second start leaves just one listener to
            // react.
            ZipsApp.getInstance().getTutorial().removeListener(tutorialListener);
        }

        tutorialListener = new TutorialListener()
        {
            @Override
            public void onResult(TutorialType type, TutorialStatus status)
            {
                // The listener removes itself only on COMPLETED. Other statuses leave it
                // registered until this method is called again, which replaces it.
                if (status == TutorialStatus.COMPLETED)
                {
                    ZipsApp.getInstance().getTutorial().removeListener(this);

                    if (!ZDetectionInternal.isLoggedIn())
                    {
                        showMessage("");
                    }

                    ZipsApp.getInstance().onTutorialCompleted();
                }
            }
        };
        ZipsApp.getInstance().getTutorial().addListener(tutorialListener);
        // silent is passed straight to the tutorial; the menu and UI events always start it with
        // false.
        ZipsApp.getInstance().getTutorial().start(getApplicationContext(), silent, TutorialType.ALL);
    }

    /**
     * forClass may return null for classes it does not map, and that value is passed on as the
     * selected section; the single-pane layout skips the update.
     */
    protected void notifyFragmentShown(final Fragment fragment)
    {
        final SetUIEvent event = SetUIEvent.forClass(fragment.getClass());
        if (!hasNavFragment)
        {
            return;
        }

        dashboardFragment.setSelectedSection(event);
    }

    /**
     * Gives the top bar three looks: logo with no arrow for the dashboard, title with back arrow
     * for other screens, and title alone for root sections in the nav layout. Splash, EULA and
     * activation also hide the bar's background.
     */
    protected void configureTopBar(final Fragment fragment)
    {
        final CharSequence title;
        if (fragment instanceof TitleProvider)
        {
            title = ((TitleProvider)fragment).getTitle(this);
        }
        else
        {
            title = "";
        }

        final boolean isDash = fragment instanceof DashboardFragment;

        boolean isTopLevel = isRootFragment(fragment) && hasNavFragment;

        String logMsg = "configureTopBar(): title=" + title + " isDash=" + isDash;

        // nextView ends up as the view given accessibility focus: the title, or the logo when the
        // dashboard hides the title.
        View nextView = this.titleText;
        titleText.setContentDescription(title);

        if (isDash || isTopLevel)
        {
            if(FeatureFlags.hasDashboardTitle(getApplicationContext()))
            {
                titleText.setText(title);
                nextView = titleText;
                ViewFadeUtils.fadeIn(titleText, 150);
            }
            else
            {
                titleText.setText("");
                titleText.setVisibility(View.GONE);
                nextView = topBarLogo;
                topBarLogo.setContentDescription(title);
            }

            ViewFadeUtils.fadeOut(topBarArrow, 0);
            ViewFadeUtils.fadeIn(topBarLogo, 150);
        }
        else
        {
            nextView = titleText;
            titleText.setText(title);
            ViewFadeUtils.fadeOut(topBarLogo, 0);
            ViewFadeUtils.fadeIn(topBarArrow, 150);
            ViewFadeUtils.fadeIn(titleText, 150);
        }

        // Overrides the logo chosen above: root sections in the nav layout show their title with
        // neither logo nor arrow. Example: ThreatLogFragment in the nav layout takes both branches
        // and ends with the title only.
        if (isTopLevel)
        {
            titleText.setText(title);
            ViewFadeUtils.fadeOut(topBarLogo);
            ViewFadeUtils.fadeOut(topBarArrow, 0);
            ViewFadeUtils.fadeIn(titleText, 150);
        }

        // INVISIBLE rather than GONE keeps the background's space in the layout.
        if((fragment instanceof SplashFragment) || (fragment instanceof EulaFragment) || (fragment instanceof  ActivationFragment))
        {
            if(topBarBg.getVisibility() == View.VISIBLE)
            {
                topBarBg.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            boolean acc = ZipsApp.getInstance().isAccessibilityEnabled();

            if(acc)
            {
                // Focus is first parked on the background, then moved to nextView after 500 so the
                // new screen's title is what a screen reader announces.
                topBarBg.requestFocus();

                final View focusView = nextView;
                final View finalNextView = nextView;
                focusView.setFocusable(true);
                focusView.setFocusableInTouchMode(true);
                focusView.setClickable(false);
                // Keeps the title view focusable but neither clickable nor long-clickable for accessibility.
                androidx.core.view.ViewCompat.setAccessibilityDelegate(focusView, new androidx.core.view.AccessibilityDelegateCompat()
                {
                    @Override
                    public void onPopulateAccessibilityEvent(final View host, final AccessibilityEvent event)
                    {
                        host.setFocusable(true);
                        host.setFocusableInTouchMode(true);
                        host.setClickable(false);
                        host.setLongClickable(false);
                    }
                });
                focusView.postDelayed(() -> {
                    if (!finalNextView.hasFocus())
                    {
                        finalNextView.requestFocus();
                    }

                    if (!finalNextView.isAccessibilityFocused())
                    {
                       finalNextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
                    }
                }, 500);
            }

            if(topBarBg.getVisibility() != View.VISIBLE)
            {
                topBarBg.setVisibility(View.VISIBLE);
            }
        }
    }
}
