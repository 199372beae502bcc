/*
 * Handles an incoming broadcast: it first touches Zcloud, may store the built-in license key after
 * a package update, may end the process on a direct boot, and, when no one is logged in, either
 * starts the periodic worker or turns on the EULA notification.
 */
package com.prinevia.zips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prinevia.zdetection.api.v1.ZDetection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zlog.ZLog;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Zcloud.no_op_load(); // Ensure Zcloud is initialized
        ZLog.i("BootReceiver: action=" + intent.getAction());

        if (TextUtils.equals(intent.getAction(), Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // If the build in token has changed, then update it.
            ZLog.i ("Package replaced - see if the token changed too.");
            String token = TierLabeler.getInstance().label(TierLabeler.LicenseTier.BUILT_IN);
            if (!TextUtils.isEmpty(token))
            {
                ZLog.i("\tSetting the build in token.");
                try {
                    ZDetection.setLicenseKey(ZipsApp.getInstance().getApplicationContext(), token.getBytes());
                } catch (Exception e) {
                    ZLog.i("\tException: " + e);
                    // A failed key update returns here, so the direct boot check and the login
                    // handling below are skipped for this broadcast.
                    return;
                }
            }
        }
        // On a direct boot event, exit unless running in a work profile.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_LOCKED_BOOT_COMPLETED)) {
            if(!ZDetectionInternal.isWorkProfile()) {
                // Ends the whole process with status -1; none of the login handling below runs for
                // this broadcast.
                System.exit(-1);
            }
        }

        // If a stored auth token or an auto-login config exists, the periodic worker is started;
        // only when neither exists does a pending EULA turn the notification on.
        if (!ZDetectionInternal.isLoggedIn()) {
            if (ZDetectionInternal.hasAuthToken(context)
                    || ZDetectionInternal.hasConfigToAutoLogin(context)) {
                ZDetectionInternal.startPeriodicWorker(context);
            } else {
                if (ZipsApp.getInstance().getLicenseState().isEulaPending()) {
                    ZipsApp.getInstance().setEulaNotification(true);
                }
            }
        }
    }
}
