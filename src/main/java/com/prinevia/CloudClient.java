/*
 * Declares only nested types for a cloud client: an empty State enum and a Listener interface.
 * Each of the Listener's eight callbacks takes a Context, most also take a State, one takes an
 * Exception, and two take extra strings. Nothing here holds state or calls a listener.
 */
package com.prinevia;

import android.content.Context;

/**
 * Stands in for the native cloud client that ZDetectionService holds; the client, its states and
 * the calls to its listener all live in native code.
 */
public class CloudClient {

    /**
     * Cloud client states; the values are native and not known here.
     */
    public enum State {
    }

    /**
     * Receives the cloud client's state changes, errors and messages.
     */
    public interface Listener {
        void a(Context context);

        void a(Context context, State state);

        void a(Context context, Exception exception);

        void b(Context context, State state);

        void c(Context context, State state);

        void d(Context context, State state);

        void a(Context context, State state, String reason);

        void a(Context context, State state, String key, String value, String details);
    }
}
