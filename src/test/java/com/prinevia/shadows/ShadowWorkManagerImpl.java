/*
 * Clears both WorkManagerImpl static instances whenever Robolectric resets shadows.
 */
package com.prinevia.shadows;

import androidx.work.impl.WorkManagerImpl;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/** Forgets WorkManager between tests, so that each test's ZipsApp initialises it by hand again. */
@Implements(WorkManagerImpl.class)
public class ShadowWorkManagerImpl {

    @Resetter
    public static void reset() {
        // Both fields are cleared, so no earlier test's WorkManager can be returned.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
    }
}
