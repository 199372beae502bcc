package com.prinevia;

import android.content.Context;

/**
 * JsonArgumentBase subclass that only passes its Context to the parent constructor.
 */
public class ServiceHolder extends JsonArgumentBase {

    public ServiceHolder(Context context) {
        super(context);
    }
}
