/*
 * Turns each message arriving on the given looper into a device event submitted to
 * ZDeviceEvents.getInstance(). msg.what is read as an ordinal of AndroidEventSource.WifiState, and
 * that state picks the event name. For the three wifi states, msg.obj goes under "ssid". For the
 * two APK states, msg.obj must be a File, and its absolute path goes under "path". An ordinal
 * outside the enum is dropped before anything is logged.
 */
package com.prinevia;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zlog.ZLog;

import java.io.File;

/**
 * Runs on the AndroidEvents thread. Turns the messages AndroidEventSource and FileWatcher post
 * (what = WifiState ordinal, obj = the SSID or the APK file) into device events.
 */
public class AndroidEventHandler extends Handler {
    public final AndroidEventSource source;

    /**
     * The looper decides which thread handleMessage runs on. source is stored but never read by
     * handleMessage.
     */
    public AndroidEventHandler(AndroidEventSource source, Looper looper) {
        super(looper);
        this.source = source;
    }

    @Override
    public void handleMessage(Message msg) {
        AndroidEventSource.WifiState[] states = AndroidEventSource.WifiState.values();
        // Guards the array index. A what of -1, or one equal to values().length, would otherwise
        // throw ArrayIndexOutOfBoundsException.
        if (msg.what < 0 || msg.what >= states.length) {
            return;
        }
        AndroidEventSource.WifiState state = states[msg.what];
        ZLog.i("AndroidEvents", "handleMessage: " + state);
        switch (state) {
            case WIFI_CONNECTING:
                ZDeviceEvents.getInstance().submit("com.prinevia.wifi.connecting", JSON.put("ssid", msg.obj).toString());
                break;
            case WIFI_CONNECTED:
                ZDeviceEvents.getInstance().submit("com.prinevia.wifi.connected", JSON.put("ssid", msg.obj).toString());
                break;
            case WIFI_DISCONNECTED:
                ZDeviceEvents.getInstance().submit("com.prinevia.wifi.disconnected", JSON.put("ssid", msg.obj).toString());
                break;
            case APK_CREATED:
                // The sender must put a File in obj. Any other object throws ClassCastException
                // here, and null throws NullPointerException from getAbsolutePath.
                ZDeviceEvents.getInstance().submit("com.prinevia.apk.created", JSON.put("path", ((File) msg.obj).getAbsolutePath()).toString());
                break;
            case APK_DELETED:
                ZDeviceEvents.getInstance().submit("com.prinevia.apk.deleted", JSON.put("path", ((File) msg.obj).getAbsolutePath()).toString());
                break;
            // Any state without a case above submits nothing.
            default:
                break;
        }
    }
}
