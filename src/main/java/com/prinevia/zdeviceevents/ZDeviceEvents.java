package com.prinevia.zdeviceevents;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prinevia.DeviceEventBridge;
import com.prinevia.ListenerRegistration;
import com.prinevia.zlog.ZLog;

import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends and listens to local event messages through the native zcloud library.
 * <p>
 * Listeners are registered with the native side and receive events through submitToJava.
 * Events submitted without a callback are dispatched on a bounded thread pool; if the pool
 * rejects the task, the event is dropped.
 */
@Keep
public class ZDeviceEvents implements DeviceEventBridge {

    // Name to use when logging messages.
    public static final String TAG = "ZDeviceEvents";

    /**
     * Thread(s) to call into jni.  4 core threads, up to 20, with a queue of 200 tasks.
     * Core threads time out when idle.
     */
    public static final ThreadPoolExecutor jniThreads = new ThreadPoolExecutor(4, 20,
            10L, TimeUnit.SECONDS, new ArrayBlockingQueue<>(200));

    static {
        // Lets even the 4 core threads exit after 10 idle seconds, so an idle pool holds no
        // threads.
        jniThreads.allowCoreThreadTimeOut(true);
    }

    /**
     * The one and only instance of this class.
     */
    public static DeviceEventBridge singleton;



    /**
     * Resolves the instance, creating it on first use.
     * @return The instance.
     */
    public static DeviceEventBridge getInstance()
    {
        // See if we have an instance.
        synchronized (ZDeviceEvents.class) {
            // Checked and assigned under the class lock so concurrent first calls build only one
            // instance, which loads the native libraries once.
            if (singleton == null) {
                // We need to build an instance.
                singleton = new ZDeviceEvents();
            }
            return singleton;
        }
    }

    /**
     * Sets the singleton in this class.
     * @param singleton The singleton item.
     */
    public static void setInstance(DeviceEventBridge singleton)
    {
        synchronized (ZDeviceEvents.class) {
            // Uses the same lock as getInstance so a replacement is seen by later getInstance
            // calls.
            ZDeviceEvents.singleton = singleton;
        }
    }

    public ZDeviceEvents() {
        // Lets make sure we can load the libraries.
        try {
            // A load failure is logged, not thrown, so construction still reaches registerJava; if
            // zcloud is absent the native calls will fail then.
            System.loadLibrary("zcloud");
            ZLog.i(TAG, "Loaded zcloud");
        }
        catch (Error e) {
            ZLog.i(TAG, "Cannot load zcloud");
        }
        try {
            System.loadLibrary("dd-sdk-lib");
            ZLog.i(TAG, "Loaded dd-sdk-lib");
        }
        catch (Error e) {
            ZLog.i(TAG, "Cannot load dd-sdk-lib");
        }
        // Make sure we are registered.
        registerJava();
    }

    private native boolean registerJava();

    private native boolean submitFromJava(String eventId, String metadata);

    private native boolean submitFromJavaForResponse(String eventId, String metadata, ZDeviceEventsCallback callback);

    private native long registerListenerJava(String eventId, DeviceEventListener javaListener);
    private native boolean deregisterListenerJava(long jniListener);



    /**
     * Receives an event from jni.  The listener is called, and if it had a problem, the error
     * is encoded and returned.
     * @param listenerObject The listener to call.
     * @param eventId The id of the event.
     * @param payload The JSON encoded event metadata, or null.
     * @return The response passed to the callback, or a JSON error.
     */
    @Keep
    private String submitToJava(Object listenerObject, String eventId, String payload) {

        // Cast the object.
        DeviceEventListener listener = (DeviceEventListener) listenerObject;
        try {
            // A one-element array lets the anonymous callback store the reply; only the last value
            // passed before onEvent returns is sent back, and null if the callback was never
            // called.
            String[] responses = new String[1];
            ZDeviceEventsCallback callback = new ZDeviceEventsCallback() {
                @Override
                public void onCallback(String response) {
                    responses[0] = response;
                }
            };
            // A null payload from native is replaced with "{}" so listeners can rely on a non-null
            // JSON object.
            listener.onEvent(eventId, payload == null ? "{}" : payload, callback);
            return responses[0];
        } catch (Exception e) {
            // Any exception, including a failed cast of listenerObject, becomes {"error":
            // message}; a null message drops the key and yields {}.
            return JSON.put("error", e.getMessage()).toString();
        }
    }

    /**
     * @return A registration that can be used to unlisten from the event.
     */
    @Override
    public ListenerRegistration listen(String eventId, @NonNull DeviceEventListener listener)
    {
        Objects.requireNonNull(listener);
        // The returned native handle is kept in the registration and is the only way to deregister
        // later.
        long jniListener = registerListenerJava(eventId, listener);
        return new ListenerRegistration(jniListener);
    }    
    public ListenerRegistration listenAll(@NonNull DeviceEventListener listener)
    {
        // A null event id registers for every event.
        return listen(null, listener);
    }

    /**
     * Submits an event to be dispatches
     */
    @Override
    public void submit(String eventId) {
        submit(eventId, "{}");
    }

    /**
     * Submits an event to be dispatches
     */
    @Override
    public void submit(@NonNull String eventId, @NonNull String metaJSON)
    {
         submitForResponse(eventId, metaJSON, null);
    }

    /**
     * Submits an event to be dispatches
     */
    @Override
    public void submitForResponse(@NonNull String eventId, @NonNull String metaJSON, @Nullable ZDeviceEventsCallback callback) {
        Objects.requireNonNull(eventId);
        Objects.requireNonNull(metaJSON);

        // Hook a call to the necessary code.
        if(callback == null) {
            try {
                // Fire-and-forget events run off the caller thread; with 20 threads busy and 200
                // queued, submit throws and the event is dropped.
                jniThreads.submit(new Callable() {
                    @Override
                    public Object call() {
                        return ZDeviceEvents.this.submitFromJava(eventId, metaJSON);
                    }
                });
            } catch (Throwable e) {
                ZLog.e("jniThreads rejected task, shedding", e);
            }
        } else {
            // With a callback the native call runs on the caller thread.
            submitFromJavaForResponse(eventId, metaJSON, callback);
        }
    }

    /**
     * Removes the listener from the background set.
     */
    private void remove(ListenerRegistration listener)
    {
        ZLog.i("ZDeviceEvents", "Removing listener");
        // Actually do the remove.
        deregisterListenerJava(listener.nativeHandle);
    }

    /**
     * Revokes this event handlers subscription to event notifications.
     * @param listener The listener to remove.
     */
    @Override
    public void unlisten(ListenerRegistration listener)
    {
        remove(listener);
    }

}
