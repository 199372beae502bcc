// Stand-in for the engine's native ZDetectionService accessors (libz9) in tests: the one instance, and the cloud token
// the app keeps in its "zcloud" preferences (AUTH_TOKEN; "" when not logged in), which the app's servers are sent.
package com.prinevia.shadows;

import android.content.Context;

import com.prinevia.ZDetectionService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(ZDetectionService.class)
public class ShadowZDetectionService {

    @Resetter
    public static void reset() {
        ZDetectionService.listener = null;
    }

    @Implementation
    protected static synchronized ZDetectionService h() {
        if (ZDetectionService.listener == null) {
            ZDetectionService.listener = new ZDetectionService();
        }
        return ZDetectionService.listener;
    }

    @Implementation
    protected String a(Context context) {
        return context.getSharedPreferences("zcloud", 0).getString("AUTH_TOKEN", "");
    }
}
