// Stands in for the device camera and its barcode decoder (a device, not available here): supplies the decoded value of the next frame; a code can be held in front of it with showCode.
package com.prinevia.zips.ui.activation.camerax;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CameraFrameSource {

    private static final Queue<String> codesInView = new ConcurrentLinkedQueue<>();

    public CameraFrameSource(Context context) {
    }

    /**
     * Holds a barcode with this raw value in front of the camera: a later frame decodes to it.
     */
    public static void showCode(String rawValue) {
        codesInView.add(rawValue);
    }

    /**
     * The raw value of the barcode decoded from the next camera frame, or null when there is no
     * frame with a code.
     */
    public String nextBarcode() {
        return codesInView.poll();
    }
}
