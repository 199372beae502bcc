package com.prinevia;

import android.Manifest;
import android.text.TextUtils;

import com.prinevia.zdeviceevents.DeviceEventListener;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;
import com.prinevia.zlog.ZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device permission listener
 */
public class StoragePermissionListener implements DeviceEventListener {
    public final AndroidEventSource watcherManager;

    public StoragePermissionListener(AndroidEventSource watcherManager) {
        this.watcherManager = watcherManager;
    }

    @Override
    public void onEvent(String eventName, String params, ZDeviceEventsCallback callback) throws JSONException {
        // params must be JSON with a "permission" string. getString throws JSONException when it
        // is absent.
        JSONObject args = new JSONObject(params);
        String permission = args.getString("permission");
        ZLog.i("AndroidEvents onPermissionGranted: " + permission);

        // if an external storage permission is granted we need to reset the watcher
        if (TextUtils.equals(permission, Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            || TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)
            || TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ){
            // The current watcher, if any, is stopped before startFileWatcher is called.
            // Permissions other than the three storage ones leave the watcher untouched.
            ZLog.i("AndroidEvents stopFileWatcher()");
            FileWatcher fileWatcher = watcherManager.fileWatcher;
            if (fileWatcher != null) {
                fileWatcher.stopWatching();
            }
            watcherManager.startFileWatcher();
        }
    }
}
