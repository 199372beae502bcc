/*
 * Clears EventBus's static default instance whenever Robolectric resets shadows.
 */
package com.prinevia.shadows;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

/** Forgets the default EventBus (its subscribers and sticky events) between tests. */
@Implements(EventBus.class)
public class ShadowEventBus {

    @Resetter
    public static void reset() {
        // With the field null, the next EventBus.getDefault() builds a new bus with no subscribers
        // or sticky events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }
}
