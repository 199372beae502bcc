/*
 * A content observer whose onChange is native. The ZDetectionService argument is not stored, and
 * the handler is passed on to ContentObserver.
 */
package com.prinevia;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import z9.Loader;

public class SettingsObserver extends ContentObserver {

    static {
        Loader.l(1722371250);
    }

    public SettingsObserver(ZDetectionService service, Handler handler) {
        super(handler);
    }

    @Override
    public native void onChange(boolean selfChange, Uri uri);
}
