/*
 * Holds only the context, which clear uses. Every method reaches a static library call, so each
 * answer is read live and nothing is cached here.
 */
package com.prinevia.zips;

import android.content.Context;

import com.prinevia.config.ConfigController;

/**
 * The activation's licence as the activation screen sees it; the licence itself is kept by
 * ConfigController and the cloud library.
 */
public class LicenseManager {
    private final Context context;

    LicenseManager(Context context) {
        this.context = context;
    }

    /**
     * Drops the stored licence key.
     */
    public void clear() {
        ConfigController.clearLicenseKey(context);
    }

    /**
     * Drops the cloud library's user data, so the next start activates from scratch.
     */
    public void reset() {
        // Separate from clear, and neither calls the other, so a full wipe means calling both.
        Zcloud.clearUserData();
    }

    /**
     * The QR button can activate without the camera when a licence token is already configured.
     */
    public boolean isQrCodeEnabled() {
        return ConfigController.hasLicense();
    }
}
