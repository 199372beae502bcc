/*
 * Defers a scanned value to the activation callback, posting onTokenSuccess to the main looper.
 */
package com.prinevia.zips.ui.activation;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a scanned QR value to ActivationFragment as its activation token. The value is passed on
 * as scanned; the fragment accepts only an activation link and reports anything else as invalid.
 * The callback runs on the main thread, after the caller has finished its own work.
 */
class BarcodeLicenseTask {

    private final String barcode;
    private final ActivationCallback callback;

    BarcodeLicenseTask(String barcode, ActivationCallback callback) {
        this.barcode = barcode;
        this.callback = callback;
    }

    void execute() {
        // The Handler is bound to the main looper, so execute may be called from any thread; the
        // value is forwarded unchanged, and a null barcode reaches the callback as null.
        new Handler(Looper.getMainLooper()).post(() -> callback.onTokenSuccess(barcode));
    }
}
