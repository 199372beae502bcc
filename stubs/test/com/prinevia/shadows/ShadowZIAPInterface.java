// Stand-in for the engine's native configuration behind com.prinevia.zips.ZIAPInterface (libz9) in tests: it holds
// only the key material of the work-profile exchange ("WorkManager"), a fixed test value.
package com.prinevia.shadows;

import com.prinevia.zips.ZIAPInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(ZIAPInterface.class)
public class ShadowZIAPInterface {

    public static final String WORK_PROFILE_KEY = "stand-in work-profile key";

    @Implementation
    protected static String getConfigValueFromNative(String key) {
        return "WorkManager".equals(key) ? WORK_PROFILE_KEY : null;
    }
}
