package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.standins.IdentityProviderStandIn;
import com.prinevia.standins.LocalHttps;
import com.prinevia.standins.LocatorStandIn;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.prefs.ZipsValues;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PingSignInTest {

    private IdentityProviderStandIn provider;
    private LocatorStandIn locator;

    @After
    public void stopStandIns() {
        locator.stop();
        provider.stop();
    }

    /**
     * Domain → locator (Ping) → sign-in page in the browser → zips://ping redirect → code exchanged (PKCE S256) →
     * user info → cloud login, which refuses; the activation screen shows the refusal.
     */
    @Test
    public void pingSignInRunsToTheCloudLoginAndShowsItsRefusal() throws Exception {
        LocalHttps.trustOnThisDevice();
        provider = new IdentityProviderStandIn("pat@ping-corp.example");
        locator = new LocatorStandIn(provider.url());
        // The browser is installed before the domain is submitted, since the sign-in page is
        // opened by a VIEW intent.
        ActivationTestSupport.installBrowser();
        ZipsActivity activity = ActivationTestSupport.startOnActivation();
        ZipsValues.putString("locator_url", locator.url());

        ActivationTestSupport.locateDomain(activity, "ping-corp.example");
        Intent page = ActivationTestSupport.nextStarted("the sign-in page", intent ->
                Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString().startsWith(provider.url()));
        String redirect = ActivationTestSupport.signInAt(page.getDataString());
        assertTrue(redirect, redirect.startsWith("zips://ping?code="));
        ActivationTestSupport.controller(activity).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        ActivationTestSupport.waitFor("the refusal", () -> !ActivationTestSupport.activationMessage(activity).isEmpty());
        // Exactly one code exchange shows the redirect's code was used once; tenant-ping must be
        // stored even though the login was refused.
        assertEquals(1, provider.exchangedCodes.size());
        assertEquals(activity.getString(R.string.activationFailed), ActivationTestSupport.activationMessage(activity));
        assertEquals(ShadowZcloud.LOGIN_REFUSED, ZDetectionInternal.getDetectionState().message);
        assertEquals("tenant-ping", ZDetectionInternal.getTenantId(activity));
    }
}
