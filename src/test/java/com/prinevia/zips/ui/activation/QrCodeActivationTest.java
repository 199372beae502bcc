/*
 * Runs QR-code activation twice in one activity and expects a refused cloud login both times. Each
 * pass takes the camera intent started for a result, runs the camera screen on a code queued in
 * CameraFrameSource, and hands its result back to the paused app. The refusal must show in the
 * activation message and in ZDetectionInternal's state, and tapping the error must clear both
 * before the next pass.
 */
package com.prinevia.zips.ui.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.assacnetworks.zips.R;
import com.prinevia.shadows.ShadowZcloud;
import com.prinevia.zdetection.api.v1.enums.ZErrorState;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.AppTestSupport;
import com.prinevia.zips.ZipsActivity;
import com.prinevia.zips.ui.activation.camerax.CameraActivity;
import com.prinevia.zips.ui.activation.camerax.CameraFrameSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivationTest {

    /**
     * QR button, camera, scanned licence link, cloud login: the cloud refuses and the screen says so; tapping the error
     * brings the activation buttons back, and a second scan runs to the refused login again.
     */
    @Test
    public void scannedLicenceRunsToTheCloudLoginAndShowsItsRefusal() throws Exception {
        ZipsActivity activity = ActivationTestSupport.startOnActivation();
        // A second pass fails if clearing the error leaves the screen unable to scan and log in
        // again.
        for (int attempt = 1; attempt <= 2; attempt++) {
            scanAndExpectRefusal(activity);
        }
    }

    private static void scanAndExpectRefusal(ZipsActivity activity) throws Exception {
        assertTrue(activity.findViewById(R.id.qr_code_button).isEnabled());
        assertTrue(activity.findViewById(R.id.domain_button).isEnabled());
        activity.findViewById(R.id.qr_code_button).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The app is paused while the camera screen runs and resumed after the result arrives, the
        // order Android uses when a result comes back to its caller.
        ActivityController<ZipsActivity> app = ActivationTestSupport.controller(activity).pause();
        CameraFrameSource.showCode("zips://activate/activation?token=header.licence.signature");
        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        // Robolectric does not deliver a finished activity's result to its caller, so the
        // scanner's code and data are passed back by hand.
        shadowOf(activity).receiveResult(camera.intent, shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent());
        app.resume();

        // The refusal arrives some time after the scan, so this polls until any message appears
        // and only then compares it.
        ActivationTestSupport.waitFor("the refusal", () -> !ActivationTestSupport.activationMessage(activity).isEmpty());
        assertEquals(activity.getString(R.string.activationFailed), ActivationTestSupport.activationMessage(activity));
        assertEquals(ZErrorState.AUTH_FAILED, ZDetectionInternal.getDetectionState().errorState);
        assertEquals(ShadowZcloud.LOGIN_REFUSED, ZDetectionInternal.getDetectionState().message);

        ActivationTestSupport.shownError(activity.getWindow().getDecorView()).performClick();
        AppTestSupport.idle();
        // An empty message and NO_ERROR together mark the state the next pass must start from.
        assertEquals("", ActivationTestSupport.activationMessage(activity));
        assertEquals(ZErrorState.NO_ERROR, ZDetectionInternal.getDetectionState().errorState);
    }
}
