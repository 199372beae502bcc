package net.openid.appauth.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A helper for selecting a browser from among those installed on a device.
 */
public final class BrowserSelector {

    /**
     * The URL only needs an http scheme so that the query finds generic VIEW handlers for web
     * links.
     */
    static final Intent VIEW_INTENT =
            new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));

    /**
     * Returns whether the given package provides a Custom Tabs service.
     */
    private static boolean hasCustomTabsService(PackageManager pm, String packageName) {
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
        serviceIntent.setPackage(packageName);
        // A null result means the package exports no Custom Tabs service.
        return pm.resolveService(serviceIntent, 0) != null;
    }

    /**
     * Check if a resolved activity represents a full browser, as opposed to a disambiguation
     * sheet, etc.
     */
    private static boolean isBrowser(ResolveInfo info) {
        // a browser has a VIEW/BROWSABLE intent filter without authorities that accepts both
        // the http and the https scheme
        return info.filter.hasAction(Intent.ACTION_VIEW)
                && info.filter.hasCategory(Intent.CATEGORY_BROWSABLE)
                && info.filter.schemesIterator() != null
                && info.filter.authoritiesIterator() == null
                && hasAllWebSchemes(info.filter);
    }

    /**
     * Check if an intent filter supports both the http and the https scheme.
     */
    private static boolean hasAllWebSchemes(IntentFilter filter) {
        boolean hasHttp = false;
        boolean hasHttps = false;
        // isBrowser checks schemesIterator() is non-null before calling this, so the iterator
        // cannot be null here.
        Iterator<String> schemes = filter.schemesIterator();
        while (schemes.hasNext()) {
            String scheme = schemes.next();
            hasHttp |= "http".equals(scheme);
            hasHttps |= "https".equals(scheme);
            // Stop as soon as both schemes have been seen.
            if (hasHttp && hasHttps) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list of browsers available on the device. Each browser is listed once without
     * Custom Tabs support and, if it provides a Custom Tabs service, once more with it.
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static List<BrowserInfo> queryBrowsers(Context context) {
        PackageManager pm = context.getPackageManager();
        List<BrowserInfo> browsers = new ArrayList<>();

        // MATCH_ALL was introduced in API 23, for prior versions we make do with the risk of
        // missing a browser that is set as the default link intent handler.
        @SuppressWarnings("deprecation")
        int resolveAllFlag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ? PackageManager.MATCH_ALL | PackageManager.GET_RESOLVED_FILTER
                : PackageManager.GET_RESOLVED_FILTER;
        // GET_RESOLVED_FILTER is required because isBrowser reads info.filter, which is null
        // without it.
        List<ResolveInfo> resolvedActivityList =
                pm.queryIntentActivities(VIEW_INTENT, resolveAllFlag);
        for (ResolveInfo info : resolvedActivityList) {
            // ignore handlers which are not browsers
            if (!isBrowser(info)) {
                continue;
            }

            PackageInfo packageInfo;
            try {
                // GET_SIGNATURES is needed so BrowserInfo can hash the package's signatures.
                packageInfo = pm.getPackageInfo(info.activityInfo.packageName, PackageManager.GET_SIGNATURES);
            } catch (PackageManager.NameNotFoundException e) {
                // Packages that can no longer be looked up are skipped and not reported.
                continue;
            }


            // Create a browser object with Custom Tab support if the package provides the
            // service, and always one with it disabled.
            if(hasCustomTabsService(pm, info.activityInfo.packageName)) {
                // The Custom Tabs entry goes before the plain one, so a package's capable entry is
                // seen first by findBrowser.
                browsers.add(new BrowserInfo(packageInfo, true));
            }

            browsers.add(new BrowserInfo(packageInfo, false));
        }

        // A package with several matching browser activities appears once per activity. An empty
        // list means no browser was found.
        return browsers;
    }

    /**
     * Finds a browser on the device which matches the specified matcher. The first matching
     * browser supporting Custom Tabs is returned; otherwise the first matching browser without
     * Custom Tabs support, in the order of
     * {@link PackageManager#queryIntentActivities(Intent, int)}.
     *
     * @param matcher the matcher a browser has to satisfy
     * @return the browser which was found to match if any, otherwise null
     */
    @SuppressLint("PackageManagerGetSignatures")
    public static BrowserInfo findBrowser(Context context, BrowserMatcher matcher) {
        // the first matching browser without Custom Tab support
        BrowserInfo latestNonCustomTabBrowser = null;

        List<BrowserInfo> browsers = queryBrowsers(context);
        for(BrowserInfo browserInfo : browsers) {
            if (!matcher.matches(browserInfo)) {
                continue;
            }

            // Unboxing is safe because BrowserInfo always boxes a primitive into this field.
            if (browserInfo.customTabsSupported) {
                // return the first matching Custom Tab capable browser
                return browserInfo;
            }

            // record it as a lower-priority non-custom tab capable browser
            if (latestNonCustomTabBrowser == null) {
                latestNonCustomTabBrowser = browserInfo;
            }
        }

        // Null when no browser matches or none is installed.
        return latestNonCustomTabBrowser;
    }
}
