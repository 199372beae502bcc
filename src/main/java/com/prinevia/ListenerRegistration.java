/*
 * Wraps one long handle that never changes; the object carries only the value given to its
 * constructor.
 */
package com.prinevia;

/**
 * Handle of a device-event listener registered with the native event bus; nativeHandle identifies
 * it when the listener is removed again.
 */
public class ListenerRegistration {
    public final long nativeHandle;

    public ListenerRegistration(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }
}
