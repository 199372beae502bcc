/*
 * Turns a Knox license status broadcast into one static flag that other code reads directly. Each
 * status received overwrites the flag, so a later failure clears an earlier success.
 */
package com.prinevia.zdetection.knox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the Knox license activation result declared in the manifest and keeps it in isEnabled.
 * KnoxManager's own receiver, registered when an activation starts, handles the rest of it.
 */
public class KnoxLicenseReceiver extends BroadcastReceiver {

    public static final String ACTION_KNOX_LICENSE_STATUS =
            "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";

    // True after a license status with no error and result 800 (activated) or 801 (already
    // activated).
    public static boolean isEnabled = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here leaves isEnabled as it was.
        if (!ACTION_KNOX_LICENSE_STATUS.equals(intent.getAction())) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Both extras default to -1. A missing error code therefore never reads as success
            // (0), and a missing result matches neither accepted value.
            int errorCode = bundle.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
            int extraResult = bundle.getInt("com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE", -1);
            isEnabled = errorCode == 0 && (extraResult == 800 || extraResult == 801);
        }
    }
}
