package com.prinevia.zips.ui;

import com.prinevia.shadows.ShadowEventBus;
import com.prinevia.shadows.ShadowWorkManagerImpl;
import com.prinevia.shadows.ShadowZDetection;
import com.prinevia.shadows.ShadowZDeviceEvents;
import com.prinevia.shadows.ShadowZLogEntry;
import com.prinevia.shadows.ShadowZcloud;

/**
 * Robolectric calls the @Resetter methods of the stand-ins registered in robolectric.properties only through a
 * generated shadow provider, which this build has not; the screens' test classes call them before each test.
 */
final class ScreensTestStatics {

    private ScreensTestStatics() {
    }

    static void reset() {
        ShadowWorkManagerImpl.reset();
        ShadowEventBus.reset();
        ShadowZDetection.reset();
        ShadowZcloud.reset();
        ShadowZLogEntry.reset();
        ShadowZDeviceEvents.reset();
    }
}
