/*
 * Static helpers that resolve the current activity, a context and the fragment host from the
 * static ZipsActivity.instance, falling back when it is null.
 */
package com.prinevia.zips.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.ZipsActivity;

public class FragmentUtils {

    public static AppCompatActivity getCurrentActivity() {
        return (ZipsActivity.instance != null ? (AppCompatActivity)ZipsActivity.instance : null);
    }

    public static Context getContext() {
        if (getCurrentActivity() != null) return getCurrentActivity();
        // With no activity available, the application context from ZDetectionInternal is used
        // instead.
        return ZDetectionInternal.getAppContext();
    }

    public static FragmentHost getHost() {
        FragmentHost host = ZipsActivity.instance;
        if (host != null) {
            return host;
        }

        // A new no-op host is built on each call, so callers never receive null and their host
        // calls do nothing.
        return new FragmentHost.EmptyFragmentHost();
    }
    
    public static Intent getLaunchIntent(Context context) {
        PackageManager pm;
        // A null context or package manager yields null, and the package manager returns null too
        // when the package has no launch activity.
        if (context != null && (pm = context.getPackageManager()) != null) {
            return pm.getLaunchIntentForPackage(context.getPackageName());
        }

        return null;
    }
}
