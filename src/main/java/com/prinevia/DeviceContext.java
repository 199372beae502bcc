package com.prinevia;

import android.content.Context;

public class DeviceContext extends ContextBase {
    public DeviceContext(Context context) {
        super(context);
    }
}
