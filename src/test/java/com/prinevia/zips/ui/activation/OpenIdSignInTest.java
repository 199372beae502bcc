/*
 * Follows a full OpenID sign-in through AppAuth, handing each started intent to the next activity
 * by hand because Robolectric only records them. Local HTTPS trust, the identity provider, the
 * locator and a browser are set up first. Each step then waits with nextStarted for the intent the
 * previous step should have started. The test ends on the cloud login's refusal and checks that
 * exactly one code was exchanged and the tenant id stored.
 */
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

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpenIdSignInTest {

    private IdentityProviderStandIn provider;
    private LocatorStandIn locator;

    @After
    public void stopStandIns() {
        locator.stop();
        provider.stop();
    }

    /**
     * Domain → locator (OpenID) → discovery → AppAuth's sign-in page → redirect to AppAuth's receiver → completion
     * intent to ZipsActivity → code exchanged → cloud login, which refuses; the activation screen shows the refusal.
     */
    @Test
    public void openIdSignInRunsToTheCloudLoginAndShowsItsRefusal() throws Exception {
        LocalHttps.trustOnThisDevice();
        provider = new IdentityProviderStandIn("kim@okta-corp.example");
        locator = new LocatorStandIn(provider.url());
        ActivationTestSupport.installBrowser();
        ZipsActivity activity = ActivationTestSupport.startOnActivation();
        ZipsValues.putString("locator_url", locator.url());

        ActivationTestSupport.locateDomain(activity, "okta-corp.example");
        Intent manage = ActivationTestSupport.nextStarted("AppAuth's sign-in", intent -> intent.getComponent() != null
                && AuthorizationManagementActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The controller is kept so the redirect can later be delivered to this same AppAuth
        // activity.
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, manage).setup();
        // The browser intent is recognised by its VIEW action and a data URL beginning with the
        // provider's URL.
        Intent page = ActivationTestSupport.nextStarted("the sign-in page", intent ->
                Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString().startsWith(provider.url()));
        String redirect = ActivationTestSupport.signInAt(page.getDataString());
        // The redirect uses the custom scheme that AppAuth's receiver, built below, accepts, and
        // it carries the authorization code.
        assertTrue(redirect, redirect.startsWith("com.prinevia.zips://okta?code="));

        Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup();
        Intent response = ActivationTestSupport.nextStarted("the redirect handed to AppAuth", intent ->
                intent.getComponent() != null
                        && AuthorizationManagementActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The response reaches AppAuth as a new intent between pause and resume, the order the
        // system uses for an activity brought back to the front.
        appAuth.pause().newIntent(response).resume();
        Intent completion = ActivationTestSupport.nextStarted("the completion intent", intent ->
                intent.getComponent() != null && ZipsActivity.class.getName().equals(intent.getComponent().getClassName()));
        // The completion intent goes to the activity already running, which exchanges the code and
        // logs in to the cloud.
        ActivationTestSupport.controller(activity).newIntent(completion);

        ActivationTestSupport.waitFor("the refusal", () -> !ActivationTestSupport.activationMessage(activity).isEmpty());
        assertEquals(1, provider.exchangedCodes.size());
        assertEquals(activity.getString(R.string.activationFailed), ActivationTestSupport.activationMessage(activity));
        assertEquals(ShadowZcloud.LOGIN_REFUSED, ZDetectionInternal.getDetectionState().message);
        // The tenant id tenant-okta is stored even though the login was refused.
        assertEquals("tenant-okta", ZDetectionInternal.getTenantId(activity));
    }
}
