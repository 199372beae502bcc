/*
 * Delivers an activation link to the running activity as a new VIEW intent and waits until the
 * activation screen shows the cloud's refusal of the login.
 */
package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivationLinkTest {

    /** An activation link opened on the device reaches the activation screen, which logs in with its licence. */
    @Test
    public void openedLinkRunsToTheCloudLoginAndShowsItsRefusal() throws Exception {
        ZipsActivity activity = ActivationTestSupport.startOnActivation();

        // The link carries the licence in its token parameter and the MDM id in MDM_ID; the MDM_ID
        // value mdm-7 is what getMdmId must return afterwards.
        ActivationTestSupport.controller(activity).newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("zips://activate/activation?token=header.licence.signature&MDM_ID=mdm-7")));

        ActivationTestSupport.waitFor("the refusal", () -> !ActivationTestSupport.activationMessage(activity).isEmpty());
        assertEquals(activity.getString(R.string.activationFailed), ActivationTestSupport.activationMessage(activity));
        // The detection state's message is the refusal ShadowZcloud gives, which shows the login
        // reached the cloud call.
        assertEquals(ShadowZcloud.LOGIN_REFUSED, ZDetectionInternal.getDetectionState().message);
        assertEquals("mdm-7", ZDetectionInternal.getMdmId(activity));
    }
}
