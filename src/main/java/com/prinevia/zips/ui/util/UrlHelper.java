/*
 * Opens URLs either in a Custom Tabs browser or with a plain ACTION_VIEW intent. The constructor
 * decides which path to use and, for Custom Tabs, binds to the chosen browser's service. When the
 * connection arrives, a session and a reusable CustomTabsIntent are built on a background thread,
 * and any URL requested in the meantime is launched then. openUrl normalizes the URL and
 * dispatches to launchChromeTab or launchBrowser. serviceBound, customTabsIntent and pendingUrl
 * are shared between callers and that connection thread. The navigation callback brings the app
 * back to the front when the tab is hidden.
 */
package com.prinevia.zips.ui.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.content.ContextCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

public class UrlHelper {

    /**
     * True only when a Custom Tabs package was found and binding was requested in the constructor.
     */
    private boolean useCustomTabs = false;
    private String targetPackage = "";
    /**
     * Cache for getChromePackage. It stays null both before the first lookup and when no package
     * qualifies, so the latter case repeats the lookup on every call.
     */
    private String chromePackage;
    private boolean serviceBound = false;
    private boolean useSlideAnimation = true;
    private boolean showBackArrow = true;
    /**
     * Holds only the most recent URL requested before the session is ready; a later request
     * overwrites an earlier one.
     */
    private String pendingUrl;
    private Context context;
    private CustomTabsIntent customTabsIntent;
    private CustomTabsClient customTabsClient;
    private CustomTabsSession customTabsSession;

    /**
     * Default session callback. The constructor may replace it before binding, and whichever
     * object is in this field when initializeSession runs becomes the session's callback.
     */
    private CustomTabsCallback navigationCallback = new CustomTabsCallback() {
        @Override
        public void extraCallback(String callbackName, Bundle args) {
            log("onNavigationEvent: callbackName=" + callbackName);
        }

        @Override
        public void onNavigationEvent(int i, Bundle args) {
            log("onNavigationEvent: " + i);

            switch (i) {
                case CustomTabsCallback.NAVIGATION_STARTED:
                    log("\tNavigation Started");
                    break;

                case CustomTabsCallback.NAVIGATION_FINISHED:
                    log("\tNavigation Finished");
                    break;

                case CustomTabsCallback.NAVIGATION_FAILED:
                    log("\tNavigation Failed");
                    break;

                case CustomTabsCallback.NAVIGATION_ABORTED:
                    log("\tNavigation Aborted");
                    break;

                case CustomTabsCallback.TAB_SHOWN:
                    log("\tTab shown");
                    break;

                case CustomTabsCallback.TAB_HIDDEN:
                    log("\tTab Hidden");

                    // Relaunch the app once the custom tab is hidden.
                    Context app = ZipsApp.getInstance().getApplicationContext();
                    // The intent is built from this helper's stored context but started from the
                    // application context.
                    Intent intent = FragmentUtils.getLaunchIntent(context);
                    app.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Connection to the browser's Custom Tabs service. Binding happens in the constructor, so
     * these callbacks can arrive after openUrl has already been called.
     */
    private CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
            log("onCustomTabsServiceConnected");

            serviceBound = true;
            customTabsClient = client;
            // Session setup runs off the calling thread through ThreadingHelper, so
            // customTabsIntent stays null for a short time after serviceBound becomes true.
            ThreadingHelper.execute(this::initializeSession);
        }

        // Warms up the browser, opens a session bound to navigationCallback, and builds the single
        // CustomTabsIntent that every later launch reuses.
        private void initializeSession() {
            customTabsClient.warmup(0);
            customTabsSession = customTabsClient.newSession(navigationCallback);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(customTabsSession);
            // showBackArrow starts as true and no code in this class changes it.
            if (showBackArrow) {
                Bitmap backArrow = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_back_arrow);
                builder.setCloseButtonIcon(backArrow);
            }

            // Both branches set the same toolbar colour, title and URL-bar hiding; they differ
            // only in slide versus fade start and exit animations.
            if (useSlideAnimation) {
                customTabsIntent = builder.setToolbarColor(ContextCompat.getColor(context, R.color.top_bar_color))
                        .setShowTitle(true)
                        .enableUrlBarHiding()
                        .setStartAnimations(context, R.anim.z_slide_in_end, R.anim.z_slide_out_start)
                        .setExitAnimations(context, R.anim.z_slide_in_start, R.anim.z_slide_out_end)
                        .build();
            } else {
                customTabsIntent = builder.setToolbarColor(ContextCompat.getColor(context, R.color.top_bar_color))
                        .setShowTitle(true)
                        .enableUrlBarHiding()
                        .setStartAnimations(context, R.anim.z_fade_in_fast, R.anim.z_fade_out_fast)
                        .setExitAnimations(context, R.anim.z_fade_in_fast, R.anim.z_fade_out_fast)
                        .build();
            }

            // Pins the intent to the package that was bound, so the URL opens in that browser
            // rather than in a chooser.
            customTabsIntent.intent.setPackage(targetPackage);
            // Launch a URL that was requested before the service was connected.
            if (!TextUtils.isEmpty(pendingUrl)) {
                launchChromeTab(pendingUrl);
                pendingUrl = "";
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log("onServiceDisconnected");

            // Clearing the client makes launchChromeTab queue URLs again, but customTabsIntent
            // from the earlier session is kept.
            serviceBound = false;
            customTabsClient = null;
        }
    };

    /**
     * Defaults to slide animations, the default callback, and Custom Tabs only when FeatureFlags
     * enables them.
     */
    public UrlHelper(Context context) {
        this(context, null, true, false);
    }

    public UrlHelper(Context context, boolean useSlideAnimation, boolean forceChromeTabs) {
        this(context, null, useSlideAnimation, forceChromeTabs);
    }

    public UrlHelper(Context context, CustomTabsCallback callback, boolean useSlideAnimation, boolean forceChromeTabs) {
        log("URLHelper(" + context + "," + callback + ") -- constructed.");

        setContext(context);

        // Must happen before binding below, because the session that is created on connection
        // takes whatever callback is in navigationCallback at that time.
        if(callback != null) {
            setCustomTabsCallback(callback);
        }

        this.useSlideAnimation = useSlideAnimation;

        // If no Custom Tabs package is found, the code falls through to plain browser intents even
        // when forceChromeTabs is true.
        if (FeatureFlags.useChromeTabs(context) || forceChromeTabs) {
            targetPackage = getChromePackage(context);
            log("\tChrome package:" + targetPackage);
            if (!TextUtils.isEmpty(targetPackage)) {
                useCustomTabs = true;
                CustomTabsClient.bindCustomTabsService(context, targetPackage, connection);
                return;
            }
        }

        useCustomTabs = false;
    }

    private void setCustomTabsCallback(CustomTabsCallback callback) {
        log("setCustomTabsCallback: " + callback);
        navigationCallback = callback;
    }

    /**
     * Returns the package of a browser that supports Custom Tabs, preferring the
     * default browser and then Chrome. Returns null if none is found. The result
     * is cached.
     */
    public String getChromePackage(Context context) {
        // Only a non-null result is served from the cache.
        if (chromePackage != null) {
            return chromePackage;
        }

        PackageManager packageManager = context.getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.example.com"));

        ResolveInfo defaultResolveInfo = packageManager.resolveActivity(browserIntent, 0);
        String defaultViewHandlerPackageName = null;
        if (defaultResolveInfo != null) {
            defaultViewHandlerPackageName = defaultResolveInfo.activityInfo.packageName;
        }

        // Every activity that can view an http URL is a candidate. It is kept only if the same
        // package also exposes a Custom Tabs service for that action.
        List<ResolveInfo> resolvedActivityList = packageManager.queryIntentActivities(browserIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();

        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);

            if (packageManager.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }

        // Selection order: a single candidate wins outright, then the default handler if it
        // supports Custom Tabs, then each of the two fixed package names in turn. For example,
        // with candidates {A, B} and default handler B, the result is B; with {A, B} and a default
        // handler that is neither, and no fixed name present, the result is null.
        if (packagesSupportingCustomTabs.isEmpty()) {
            chromePackage = null;
        } else if (packagesSupportingCustomTabs.size() == 1) {
            chromePackage = packagesSupportingCustomTabs.get(0);
        } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName)
                && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
            chromePackage = defaultViewHandlerPackageName;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            chromePackage = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            chromePackage = "com.google.android.apps.chrome";
        }

        return chromePackage;
    }

    boolean launchBrowser(String url) {
        log("launchBrowser: " + url);

        // With no current activity, the stored context is used, and a non-activity context
        // requires FLAG_ACTIVITY_NEW_TASK to start an activity.
        if(context != null && !TextUtils.isEmpty(url)) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && FragmentUtils.getCurrentActivity() == null) {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                FragmentUtils.getCurrentActivity().startActivity(i);
            }
        }

        // Returns true even when the context is null or the URL is empty and nothing was started.
        return true;
    }

    boolean launchChromeTab(String url) {
        log("launchChromeTab: " + url);

        if(!TextUtils.isEmpty(url)) {
            if(!serviceBound || customTabsIntent == null) {
                // Until the service connects and its session is built, only the latest URL is
                // kept, and initializeSession launches it.
                pendingUrl = url;
            } else {
                // The data is set on the shared intent, so the newest URL replaces any earlier
                // one.
                customTabsIntent.intent.setData(Uri.parse(url));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    if (FragmentUtils.getCurrentActivity() != null) {
                        // setFlags replaces every flag on the reused intent, which clears a
                        // NEW_TASK flag added by an earlier launch that had no activity.
                        customTabsIntent.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        customTabsIntent.launchUrl(FragmentUtils.getCurrentActivity(), Uri.parse(url));
                    } else {
                        // addFlags keeps any NO_HISTORY flag left over from an earlier activity
                        // launch.
                        customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(customTabsIntent.intent, customTabsIntent.startAnimationBundle);
                    }
                } else {
                    FragmentUtils.getCurrentActivity().startActivity(customTabsIntent.intent);
                }
            }

            // True also when the URL was only queued in pendingUrl; false only for a null or empty
            // URL.
            return true;
        }

        return false;
    }

    public boolean openUrl(String url) {
        url = normalizeUrl(url);

        log("openUrl : " + url);

        if (!TextUtils.isEmpty(url)) {
            return useCustomTabs ? launchChromeTab(url) : launchBrowser(url);
        }

        return false;
    }

    String normalizeUrl(String url) {
        if (url != null) {
            url = url.trim();
        }

        if(!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            return "http://" + url;
        }

        return url;
    }

    private static void log(String message) {
    }

    protected void setContext(Context context) {
        this.context = context;
    }
}
