/*
 * Submits a domain the locator does not know and checks that the domain screen shows the locator's
 * unknown-domain error in its error overlay.
 */
package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.standins.IdentityProviderStandIn;
import com.prinevia.standins.LocalHttps;
import com.prinevia.standins.LocatorStandIn;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.prefs.ZipsValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DomainActivationTest {

    private IdentityProviderStandIn provider;
    private LocatorStandIn locator;

    /**
     * Both servers are stopped after every test, pass or fail.
     */
    @After
    public void stopStandIns() {
        locator.stop();
        provider.stop();
    }

    /** A domain the locator does not know ends on the domain screen with its error. */
    @Test
    public void unknownDomainShowsTheLocatorsError() throws Exception {
        LocalHttps.trustOnThisDevice();
        provider = new IdentityProviderStandIn("pat@ping-corp.example");
        locator = new LocatorStandIn(provider.url());
        ZipsActivity activity = ActivationTestSupport.startOnActivation();
        // The locator URL is stored after the app starts and before the domain is submitted, so
        // the lookup goes to the test's locator.
        ZipsValues.putString("locator_url", locator.url());

        DomainActivity screen = ActivationTestSupport.locateDomain(activity, "nowhere.example");

        // Waits for a visible, non-empty error text; that text is then compared with
        // locator_domain_unknown, and the overlay must be VISIBLE.
        ActivationTestSupport.waitFor("the locator's error", () -> {
            TextView error = screen.findViewById(R.id.error_text);
            return error != null && error.isShown() && error.getText().length() > 0;
        });
        assertEquals(activity.getString(R.string.locator_domain_unknown),
                ((TextView) screen.findViewById(R.id.error_text)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.activation_error_message).getVisibility());
    }
}
