// Stands in for the device camera and its barcode decoder (a device, not available here): supplies the decoded value of the next frame.
package com.prinevia.zips.ui.activation.camerax;

import android.content.Context;

public class CameraFrameSource {

    public CameraFrameSource(Context context) {
    }

    /**
     * The raw value of the barcode decoded from the next camera frame, or null when there is no
     * frame (this stand-in has none).
     */
    public String nextBarcode() {
        return null;
    }
}
