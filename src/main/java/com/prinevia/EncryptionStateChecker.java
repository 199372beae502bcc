/*
 * Reads the ro.crypto.state system property by reflection to tell whether storage is reported as
 * unencrypted.
 */
package com.prinevia;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;

public class EncryptionStateChecker extends JsonArgumentBase {
    public EncryptionStateChecker(Context context) {
        super(context);
    }

    public static boolean isDeviceUnencrypted(EncryptionStateChecker self) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
        String cryptoState = (String) systemPropertiesClass.getMethod("get", String.class, String.class).invoke(systemPropertiesClass, "ro.crypto.state", "");
        // An empty result, which includes the default passed when the property is unset, and the
        // literal value unencrypted both give true; any other state gives false.
        return TextUtils.isEmpty(cryptoState) || TextUtils.equals(cryptoState, "unencrypted");
    }
}
