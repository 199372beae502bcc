// Stand-in for the native NativeDetectionInfo (libz9) in tests: no access point database was downloaded, so its
// date is empty (the screen shows "not available").
package com.prinevia.shadows;

import com.prinevia.NativeDetectionInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(NativeDetectionInfo.class)
public class ShadowNativeDetectionInfo {

    @Implementation
    protected String accessPointDownloadDate() {
        return "";
    }
}
