/*
 * Passes the Android Context to JsonArgumentBase and adds no behaviour of its own.
 */
package com.prinevia;

import android.content.Context;

public class DeviceContext extends JsonArgumentBase {
    public DeviceContext(Context context) {
        super(context);
    }
}
