/*
 * Static helpers for activities: they render an Intent and its extras as readable text, read, set
 * or toggle whether an activity component is enabled, and lock an activity's requested orientation
 * to the display's current rotation. The component helpers build a ComponentName from the
 * application context and the given class, and call PackageManager to get or set its enabled
 * state. Toggling reads the current state and then writes its opposite. Rotation locking goes
 * through setOrientation, and both methods swallow any failure.
 */
package com.prinevia.zips.ui.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.FragmentUtils;

import java.util.Arrays;

public class ActivityUtils {
    /**
     * Builds text of the form "Bundle[key=value, ...]". A null bundle gives "Bundle[null]" and an
     * empty bundle gives "Bundle[]".
     */
    private static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        sb.append("Bundle[");

        if (bundle == null) {
            sb.append("null");
        } else {
            // Keeps the ", " separator from being written before the first pair.
            boolean first = true;
            for (String key : bundle.keySet()) {
                if (!first) {
                    sb.append(", ");
                }

                sb.append(key).append('=');

                Object value = bundle.get(key);
                // Arrays go through Arrays.toString, because an array's own toString prints only
                // its type and hash. For example, int[]{1, 2} is shown as "[1, 2]".
                if (value instanceof int[]) {
                    sb.append(Arrays.toString((int[]) value));
                } else if (value instanceof byte[]) {
                    sb.append(Arrays.toString((byte[]) value));
                } else if (value instanceof boolean[]) {
                    sb.append(Arrays.toString((boolean[]) value));
                } else if (value instanceof short[]) {
                    sb.append(Arrays.toString((short[]) value));
                } else if (value instanceof long[]) {
                    sb.append(Arrays.toString((long[]) value));
                } else if (value instanceof float[]) {
                    sb.append(Arrays.toString((float[]) value));
                } else if (value instanceof double[]) {
                    sb.append(Arrays.toString((double[]) value));
                } else if (value instanceof String[]) {
                    sb.append(Arrays.toString((String[]) value));
                } else if (value instanceof CharSequence[]) {
                    sb.append(Arrays.toString((CharSequence[]) value));
                } else if (value instanceof Parcelable[]) {
                    sb.append(Arrays.toString((Parcelable[]) value));
                } else if (value instanceof Bundle) {
                    sb.append(bundleToString((Bundle) value));
                } else {
                    // Every other value, null included, goes through StringBuilder.append(Object),
                    // so a null value prints as "null".
                    sb.append(value);
                }

                first = false;
            }
        }

        sb.append("]");

        return sb.toString();
    }

    /**
     * Returns true only for the explicit ENABLED state. COMPONENT_ENABLED_STATE_DEFAULT leaves the
     * manifest's setting in force, yet it yields false here even for an activity the manifest
     * enables.
     */
    public static boolean isActivityEnabled(Class<? extends AppCompatActivity> clazz) {
        PackageManager pkgAppsList = FragmentUtils.getContext().getPackageManager();
        int state = pkgAppsList.getComponentEnabledSetting(new ComponentName(ZipsApp.getInstance().getApplicationContext(), clazz));
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        } else {
            // Appends the extras because Intent.toString does not list their values. An intent
            // with no extras ends in " Bundle[null]".
            return intent.toString() + " " + bundleToString(intent.getExtras());
        }
    }

    /**
     * Lock current rotation of activity by mapping actual display angle to android orientation constants
     */
    public static void lockToCurrentRotation(final Activity activity) {
        // Any Throwable is swallowed, for example from a null activity, so callers never see an
        // exception from this method.
        try {
            final WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            final int rotation = display.getRotation();

            // ROTATION_0 maps to portrait and ROTATION_90 to landscape, with 180 and 270 mapping
            // to the reverse forms. Any other value leaves the requested orientation unchanged.
            switch (rotation) {
                case Surface.ROTATION_0:
                    setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    setOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
            }
        } catch (Throwable e) {
            // rotation could not be locked; ignored
        }
    }

    /**
     * Helper method to lock orientation. Failures are ignored.
     *
     * @param orientation Desired orientation. @see ActivityInfo.SCREEN_ORIENTATION_*
     */
    public static void setOrientation(final Activity activity, final int orientation) {
        // A null activity makes this a no-op. An exception from setRequestedOrientation is dropped
        // as well.
        if (activity != null) {
            try {
                activity.setRequestedOrientation(orientation);
            } catch (Throwable e) {
                // orientation could not be set; ignored
            }
        }
    }

    public static void setActivityEnabled(Class<? extends AppCompatActivity> clazz, boolean enabled) {
        final String msg = "setEnabled(" + clazz + "," + enabled + ")";
        PackageManager pm = ZipsApp.getInstance().getPackageManager();
        if (null != pm) {
            // true writes ENABLED and false writes DISABLED, so this never returns a component to
            // the DEFAULT state. DONT_KILL_APP keeps the app's process running while the change is
            // applied.
            pm.setComponentEnabledSetting(new ComponentName(ZipsApp.getInstance().getApplicationContext(), clazz),
                    enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    public static void toggleActivityEnabled(Class<? extends AppCompatActivity> clazz) {
        final String msg = "toggleEnabled(" + clazz + ")";
        // Because isActivityEnabled counts DEFAULT as not enabled, toggling an activity that is in
        // the DEFAULT state always writes ENABLED.
        setActivityEnabled(clazz, !isActivityEnabled(clazz));
    }
}
