/*
 * Sorts a list of required permissions into granted, denied and denied-forever, and prompts the
 * user for the denied ones. Besides manifest permissions it handles pseudo-permission strings for
 * local VPN, the battery whitelist and all-files access through getPermissionStatus.
 * checkPermissions classifies the list and then either launches ZPermissionCheckActivity in the
 * foreground and waits for its result broadcast, or posts a notification in the background and
 * reports to the callback at once. A static "permission_log" preferences file holds per-permission
 * request counts and denied-forever flags as JSON strings. requiredPermissions must be filled
 * before checking, through the two-argument constructor, setRequiredPermissions or
 * requestPermissions.
 */
package com.prinevia.zdetection.utils;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;
import com.prinevia.zdetection.internal.DetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.service.ZPermissionCheckActivity;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class checks for all the permissions specified in the merged AndroidManifest and will
 * prompt the user if it has not been given permissions yet.
 */
public class ZPermissionChecker {
    /**
     * Static, so every instance and the static count helpers share one handle; isDeniedForever and
     * setDeniedForever read it without initializing it, which the constructors guarantee by
     * calling initPermissionLog.
     */
    public static SharedPreferences permissionLogPrefs;
    /**
     * Passed to ZPermissionCheckActivity both when it is launched directly and when its intent is
     * built for the notification.
     */
    public boolean forceDialog = false;

    /**
     * Final and changed only in place; its order is the order in which permissions are checked.
     */
    public final ArrayList<String> requiredPermissions = new ArrayList<>();

    public Context context;
    public SharedPreferences versionPrefs;
    /**
     * Kept by checkPermissions so the receiver can report a result that arrives later.
     */
    public IntentSupplier callback;

    /**
     * Registered only while a foreground prompt is pending; it handles one result broadcast and
     * then unregisters itself, so every later prompt registers it again.
     */
    public BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedStr = "Received: " + intent.getAction();
            if(intent.getAction() != null) {
                if(intent.getAction().equals("permission.check.result")) {
                    ArrayList<String> granted = intent.getStringArrayListExtra("granted_key");
                    ArrayList<String> denied = intent.getStringArrayListExtra("denied_key");
                    ArrayList<String> deniedDontAsk = intent.getStringArrayListExtra("denied_dont_ask_key");
                    // Missing extras become empty lists, so the loops and the callback never
                    // receive null.
                    if(granted == null) {
                        granted = new ArrayList<>();
                    }
                    if(denied == null) {
                        denied = new ArrayList<>();
                    }
                    if(deniedDontAsk == null) {
                        deniedDontAsk = new ArrayList<>();
                    }

                    for(String permission : granted) {
                        String grantedStr = "Permission Granted: " + permission;
                        ZDetectionInternal.logEvent(ZLogLevel.DEBUG, "Permission granted: " + permission);
                        String newGrantedStr = "newPermissionGranted: " + permission;
                        // Each location permission fires the event, so a result granting both
                        // coarse and fine location submits it twice.
                        if(TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION) ||
                                TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            //Fire Location Changed Event
                            ZDeviceEvents.getInstance().submit("com.prinevia.zdetection.location_permission_granted");
                        }
                    }

                    for(String permission : denied) {
                        String deniedStr = "Permission Denied: " + permission;
                        ZDetectionInternal.logEvent(ZLogLevel.WARNING, "Permission denied: " + permission);
                    }

                    for(String permission : deniedDontAsk) {
                        String deniedDontAskStr = "Permission Denied Don't Ask: " + permission;
                        ZDetectionInternal.logEvent(ZLogLevel.WARNING, "Permission denied forever: " + permission);
                    }

                    if(ZPermissionChecker.this.context != null) {
                        try {
                            // Unregistering a receiver that is not registered throws
                            // IllegalArgumentException, which is swallowed here.
                            ZPermissionChecker.this.context.unregisterReceiver(resultReceiver);
                        } catch(Exception e) { }
                    }
                    if(callback != null) {
                        // Unlike the immediate report in checkPermissions, the denied list is
                        // passed on exactly as the activity sent it, without the denied-forever
                        // entries added.
                        callback.report(granted, denied, deniedDontAsk);
                    }
                }
            }
        }
    };


    public ZPermissionChecker(Context context) {
        this.context = context;
        // The "version" file holds the app launch counter.
        this.versionPrefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        initPermissionLog(context);
    }

    public ZPermissionChecker(Context context, boolean setDefaultRequired) {
        this.context = context;
        this.versionPrefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        initPermissionLog(context);

        if(setDefaultRequired) {
            // With true, the required list becomes the manifest permissions plus the
            // pseudo-permissions added by getRequestedPermissions.
            setRequiredPermissions(getRequestedPermissions());
        }
    }

    /**
     * Only the first context is used; later calls do nothing once the static field is set.
     */
    public static void initPermissionLog(Context context) {
        if(permissionLogPrefs == null) {
            permissionLogPrefs = context.getSharedPreferences("permission_log", Context.MODE_PRIVATE);
        }
    }

    /**
     * All counts live in one JSON object string under "permissions", keyed by permission name;
     * e.g. {"prinevia.mock.permission.battery":2} gives 2, while a missing key or unparsable JSON
     * gives 0.
     */
    public static int getPermissionRequestCount(Context context, String permission) {
        initPermissionLog(context);
        int count = 0;
        String permissionStr = permissionLogPrefs.getString("permissions", "{}");
        try {
            JSONObject permissionObj = new JSONObject(permissionStr);
            if(permissionObj.has(permission)) {
                return permissionObj.getInt(permission);
            }
        } catch(JSONException e) {

        }
        return count;
    }
    public static void incrementPermissionRequestCount(Context context, String permission) {
        // Runs on a new thread and returns at once, so a count read immediately afterwards may
        // still be the old value.
        new Thread(new Runnable() {
            @Override public void run() {
                initPermissionLog(context);
                int count = 0;
                String permissionStr = permissionLogPrefs.getString("permissions", "{}");
                try {
                    JSONObject permissionObj = new JSONObject(permissionStr);
                    if(permissionObj.has(permission)) {
                        count = permissionObj.getInt(permission);
                    }
                    // The pre-increment stores 1 for a missing key and 3 for a stored 2.
                    permissionObj.put(permission, ++count);

                    permissionLogPrefs.edit().putString("permissions", permissionObj.toString()).apply();

                } catch(JSONException e) {

                }
            }
        }).start();
    }

    /**
     * Returns true only when some permission was denied, but not denied forever, while the app was
     * in the foreground. The callback must be non-null, because its getIntent is called whatever
     * the outcome.
     */
    public boolean checkPermissions(IntentSupplier callback) {
        String checkStr = "checkPermissions(): requiredPermission=" + requiredPermissions.toString();
        boolean foreground = false;
        boolean nonFatal = true;
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> deniedDontAsk = new ArrayList<>();
        for(String permission : requiredPermissions) {
            String checkingStr = "\tChecking: " + permission;
            int result = getPermissionStatus(permission);
            if(result == PackageManager.PERMISSION_GRANTED) {
                //Reset our denied forever log
                String grantedStr = "\tGRANTED: " + permission;
                // A granted permission drops any denied-forever flag, so a later revoke is treated
                // as a plain denial.
                setDeniedForever(permission, false);
                granted.add(permission);
            } else {
                if(isDeniedForever(permission)) {
                    deniedDontAsk.add(permission);
                    String deniedForeverStr = "\tDENIED_FOREVER: " + permission;
                } else {
                    // Passing false only removes a flag, so this call never marks a permission as
                    // denied forever.
                    setDeniedForever(permission, false);
                    denied.add(permission);
                    String deniedStr = "\tDENIED: " + permission;
                    if (ZDetectionInternal.isApplicationInForeground()) {
                        //At least one denied permission launched in the foreground
                        foreground = true;
                    }
                }
            }
        }
        this.callback = callback;
        String listenerStr = "\tListener: " + this.callback;
        // The callback's intent, when present, carries the denied list under "permissions" and
        // travels with the activity or notification so the result can be delivered.
        Intent listener = this.callback.getIntent();
        if(listener != null) {
            listener.putCharSequenceArrayListExtra("permissions", new ArrayList<CharSequence>(denied));
        }

        if(denied.size() > 0) {
            if (ZDetectionInternal.isApplicationInForeground()) {
                //Register internal result receiver
                if (context != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("permission.check.result");
                    // From API 33 a runtime receiver must declare whether it is exported;
                    // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
                    if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED); else context.registerReceiver(resultReceiver, filter);
                }

                //Launch activity if permissions are not approved
                ZPermissionCheckActivity.launch(context, denied, listener, forceDialog);
            } else {
                //App is in the background: post a notification and wait for the user to grant permissions
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    DetectionConfiguration config = ZDetectionInternal.getConfiguration();
                    // The notification's intent carries the whole requiredPermissions list, not
                    // just the denied ones, so the activity rechecks everything when it is opened.
                    Notification notification = config.createPermissionNotification(context, ZPermissionCheckActivity.createIntent(context, requiredPermissions, listener, forceDialog), denied);
                    if(notification != null) {
                        // A fixed id of 33 means each background check replaces the previous
                        // notification rather than adding another.
                        notificationManager.notify(33, notification);
                    }
                }
                nonFatal = false;
            }
        } else {
            nonFatal = false;
        }

        if(!nonFatal) {
            //No prompt is waiting for a result, report now
            denied.addAll(deniedDontAsk);
            this.callback.report(granted, denied, deniedDontAsk);
        }

        //True if a permission was denied while the app was in the foreground
        return foreground;
    }

    /**
     * Appends only permissions not already listed, keeping the existing order, then checks the
     * whole list including permissions added earlier.
     */
    public boolean requestPermissions(IntentSupplier callback, List<String> permissions) {
        for(String permission : permissions) {
            if(!requiredPermissions.contains(permission)) {
                requiredPermissions.add(permission);
            }
        }
        return checkPermissions(callback);
    }

    public boolean isForceDialog() {
        return forceDialog;
    }

    /**
     * getBoolean throws JSONException for a missing key, so any permission never flagged reads as
     * false, as does an unparsable stored string.
     */
    public boolean isDeniedForever(String permission) {
        String permissionStr = permissionLogPrefs.getString("denied_forever", "{}");
        try {
            JSONObject permissionObj = new JSONObject(permissionStr);
            permissionObj.toString();
            boolean result = permissionObj.getBoolean(permission);
            String resultStr = "getDeniedForever(" + permission + "): " + result;
            return result;
        } catch(JSONException e) {
            String resultStr = "getDeniedForever(" + permission + "): " + false;
            String exceptionStr = "\tJSONException: " + e;
            return false;
        }
    }

    public ArrayList<String> getRequestedPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        try {
            // If the app declares no permissions, requestedPermissions is null and Arrays.asList
            // throws; the catch leaves the list empty and the pseudo-permissions below are still
            // added.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_PERMISSIONS);
            permissions.addAll(Arrays.asList(info.requestedPermissions));
            for(String permission : permissions) {
                String addingStr = "\tAdding: " + permission;
            }
        } catch (Exception e) {
            String exceptionStr = "Exception! " + e;
        }

        //Check for Knox
        if(KnoxManager.isKnoxDevice()) {
            permissions.add("prinevia.mock.permission.deviceadmin");
            permissions.add("prinevia.mock.permission.knox");
        }

        // The battery pseudo-permission is always appended, so a default required list always
        // includes the whitelist check.
        permissions.add("prinevia.mock.permission.battery");

        return permissions;
    }

    public void incrementLaunchCount() {
        // A missing counter reads as 0, so the first call stores 1.
        versionPrefs.edit().putInt("app_launch_count",
                versionPrefs.getInt("app_launch_count", 0) + 1).apply();
    }

    public int getPermissionStatus(String permission) {
        // Pseudo-permissions are matched before checkSelfPermission, since the platform does not
        // know these strings.
        if(TextUtils.equals("prinevia.mock.permission.localvpn", permission)) {
            //Local VPN permission is not a "Permission" but we can check the status by seeing if we are the prepared VPN
            return VpnService.prepare(context) == null ?
                    PackageManager.PERMISSION_GRANTED :
                    PackageManager.PERMISSION_DENIED;
        } else if(TextUtils.equals("prinevia.mock.permission.battery", permission)) {
            //Battery pre-approval is not a "Permission" but we can check with the isWhitelisted method
            return (new ZBatteryManager(context)).isWhitelisted() ?
                    PackageManager.PERMISSION_GRANTED :
                    PackageManager.PERMISSION_DENIED;
        } else if(TextUtils.equals(Manifest.permission.MANAGE_EXTERNAL_STORAGE, permission)) {
            boolean allowManageStorage = false;
            // Below API 30 all-files access is always reported as denied.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                allowManageStorage = Environment.isExternalStorageManager();
            }
            return allowManageStorage ?
                    PackageManager.PERMISSION_GRANTED :
                    PackageManager.PERMISSION_DENIED;
        }
        // Gives PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), the same values
        // returned by the branches above.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    public void setForceDialog(boolean forceDialog) {
        this.forceDialog = forceDialog;
    }

    /**
     * True stores the flag and false removes the key; the whole "denied_forever" JSON object is
     * written back each time, and parse errors leave it unchanged.
     */
    public void setDeniedForever(String permission, boolean value) {
        String setStr = "setDeniedForever(" + permission + "): " + value;
        String permissionStr = permissionLogPrefs.getString("denied_forever", "{}");
        try {
            JSONObject permissionObj = new JSONObject(permissionStr);
            if(value) {
                permissionObj.put(permission, value);
            } else if(permissionObj.has(permission)){
                permissionObj.remove(permission);
            }

            permissionObj.toString();

            permissionLogPrefs.edit().putString("denied_forever", permissionObj.toString()).apply();
        } catch(JSONException e) {
            String exceptionStr = "\tJSONException: " + e;
        }

    }

    /**
     * Replaces the contents in place with no deduplication, unlike requestPermissions.
     */
    public void setRequiredPermissions(List<String> requiredPermissions) {
        this.requiredPermissions.clear();
        this.requiredPermissions.addAll(requiredPermissions);
    }
}
