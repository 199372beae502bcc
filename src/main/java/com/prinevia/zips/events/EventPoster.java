/*
 * Static wrappers around the default EventBus instance for posting, sticky events and subscriber
 * registration. Sticky posts keep the latest event of each class, so getSticky can return it
 * later. Registration and unregistration check the current state first, so repeated calls are
 * harmless.
 */
package com.prinevia.zips.events;

import com.prinevia.zips.events.model.SetUIEvent;
import com.prinevia.zips.ui.util.FeatureFlags;

import org.greenrobot.eventbus.EventBus;

/**
 * Provides a wrapper for the EventBus to aid in tracing event usage.
 */
public class EventPoster {

    /**
     * Returns the latest sticky event of exactly this class, or null when none was posted or it
     * has been removed.
     */
    public static <T> T getSticky(Class<T> eventClass) {
        String message = "getSticky: " + eventClass;
        return EventBus.getDefault().getStickyEvent(eventClass);
    }

    public static void post(Object event) {
        String message = "post: " + event;
        EventBus.getDefault().post(event);
    }

    public static void postSticky(Object event) {
        String message = "postSticky: " + event;
        // Only UI transition events in debug builds get the extra class-name and full-description
        // strings.
        if (event instanceof SetUIEvent && FeatureFlags.isDebugBuild()) {
            String name = event.getClass().getSimpleName();
            String detail = "postSticky: " + event.toString();
        }
        EventBus.getDefault().postSticky(event);
    }

    public static void register(Object subscriber) {
        String message = "register: " + subscriber;
        // EventBus throws when the same subscriber is registered twice; this check turns a repeat
        // call into a no-op.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void removeSticky(Object event) {
        String message = "removeSticky: " + event;
        // EventBus removes the sticky event only when the passed object equals the one currently
        // stored for its class.
        EventBus.getDefault().removeStickyEvent(event);
    }

    public static void unregister(Object subscriber) {
        String message = "unregister: " + subscriber;
        // Skips objects that are not registered, so calling this more than once is harmless.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
