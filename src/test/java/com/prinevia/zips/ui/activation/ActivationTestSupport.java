/*
 * Gathers the activation tests' shared steps: reaching the activation screen, delivering intents
 * through the activity's controller and polling the main looper while background work finishes. It
 * also reads the screen's error overlay, collects started activities and plays the browser for web
 * sign-in. waitFor is the only waiting step; nextStarted and the tests' final checks build on it.
 * Helpers that click, such as locateDomain, return without waiting.
 */
package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** What the activation tests share: waiting for the app's threads, the screen's message, a browser. */
final class ActivationTestSupport {

    private ActivationTestSupport() {
    }

    /** Starts the app as a new device and accepts the EULA, which leads to the activation screen. */
    static ZipsActivity startOnActivation() {
        ZipsActivity activity = AppTestSupport.startApp();
        activity.findViewById(R.id.eula_accept).performClick();
        AppTestSupport.idle();
        // Fails early if accepting the EULA led anywhere but ActivationFragment, so later steps do
        // not run on the wrong screen.
        assertTrue(AppTestSupport.currentScreen(activity) instanceof ActivationFragment);
        return activity;
    }

    /** The controller the app's start built for the activity. */
    static ActivityController<ZipsActivity> controller(ZipsActivity activity) {
        // Reads the shadow's private controller field by reflection; tests use it to deliver new
        // intents to the running activity.
        return ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** Runs the main looper until the condition holds, while the app's worker threads and the stand-ins work. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 50 ms, about 15 s; the looper is idled before each check, so work it
        // already posted counts on the first round.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /** The activation screen's error, shown in its loading overlay; "" while none is shown. */
    static String activationMessage(ZipsActivity activity) {
        View error = shownError(activity.getWindow().getDecorView());
        // Searches the whole window's view tree; an empty string means no error is shown, and
        // callers wait for it to change.
        return error != null ? ((TextView) error.findViewById(R.id.error_text)).getText().toString() : "";
    }

    /** The overlay error that is shown: each return to the screen adds an overlay, and the earlier ones stay hidden. */
    static View shownError(View view) {
        // isShown also requires every ancestor to be visible, so an error inside a hidden overlay
        // is passed over.
        if (view.getId() == R.id.activation_error_message && view.isShown()) {
            return view;
        }
        // Searches depth-first in child order; a view that is not a group ends the loop at once,
        // and the first shown match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownError(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for the next activity the app starts that matches. */
    static Intent nextStarted(String what, Predicate<Intent> matches) throws InterruptedException {
        // An array because the lambda can only capture effectively final locals; it carries the
        // match out of waitFor.
        Intent[] found = new Intent[1];
        waitFor(what, () -> {
            Intent intent;
            // Drains the recorded started activities on each round; intents that do not match are
            // consumed and lost, so a later nextStarted cannot see them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (matches.test(intent)) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens the domain screen from the activation screen and asks the locator about the domain. */
    static DomainActivity locateDomain(ZipsActivity activity, String domain) {
        activity.findViewById(R.id.domain_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DomainActivity screen = Robolectric.buildActivity(DomainActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.locator_domain)).setText(domain);
        screen.findViewById(R.id.locator_next_button).performClick();
        // Returns right after the click; the caller waits for the outcome of the lookup.
        return screen;
    }

    /** A browser on the device (AppAuth and the URL helper look for one). */
    static void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("0102")};
        ComponentName component = new ComponentName(browser.packageName, "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(browser);
        packages.addActivityIfNotPresent(component);
        // The filter accepts VIEW intents in the BROWSABLE and DEFAULT categories for http and
        // https, so a web link resolves to this activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(component, filter);
    }

    /** What the browser does with the sign-in page: the user signs in, and the provider redirects back. */
    static String signInAt(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location of the 302, the app's redirect URI with its
        // code, is returned rather than fetched.
        connection.setInstanceFollowRedirects(false);
        if (connection.getResponseCode() != 302) {
            fail("sign-in page answered " + connection.getResponseCode());
        }
        return connection.getHeaderField("Location");
    }
}
