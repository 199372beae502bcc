/*
 * Signs an account into IntuneBroker before the app starts, then checks that the activation screen
 * offers the broker button. Pressing it must run to the cloud login, which ShadowZcloud refuses.
 */
package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.intune.IntuneBroker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntuneActivationTest {

    /** With a work account in the device's Intune broker, "Sign in with Microsoft" logs in with its token. */
    @Test
    public void brokerTokenRunsToTheCloudLoginAndShowsItsRefusal() throws Exception {
        // The account is in the broker before startOnActivation, because the button's visibility
        // is asserted as soon as the screen is up.
        IntuneBroker.signIn("kim@contoso.example", "broker-token");
        ZipsActivity activity = ActivationTestSupport.startOnActivation();

        View microsoft = activity.findViewById(R.id.microsoft_button);
        assertEquals(View.VISIBLE, microsoft.getVisibility());
        microsoft.performClick();

        ActivationTestSupport.waitFor("the refusal", () -> !ActivationTestSupport.activationMessage(activity).isEmpty());
        assertEquals(activity.getString(R.string.activationFailed), ActivationTestSupport.activationMessage(activity));
        assertEquals(ShadowZcloud.LOGIN_REFUSED, ZDetectionInternal.getDetectionState().message);
    }
}
