package com.prinevia;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base class to access Android system info
 */
public class SystemInfoHost extends JsonArgumentBase {

    /**
     * Constructor
     *
     * @param context context to use
     */
    public SystemInfoHost(android.content.Context context) {
        super(context);
    }

    /**
     * is device a PC / Chrome OS device or secured with lock screen?
     *
     * @param self context object
     * @return true if secured, otherwise false
     */
    public static boolean isDeviceSecured(SystemInfoHost self) {
        // PC and Chrome OS devices count as secured whatever their lock state.
        boolean isPc = false;
        if (self.context!=null) {
            // API 27 and up report PCs with the pc hardware feature; older releases are checked
            // for the ARC device-management feature.
            isPc = self.context.getPackageManager().hasSystemFeature((Build.VERSION.SDK_INT > 26) ?
                    "android.hardware.type.pc" : "org.chromium.arc.device_management");
        }
        if (isPc) {
            return true;
        }

        KeyguardManager keyguardManager = (KeyguardManager) self.context.getSystemService(Context.KEYGUARD_SERVICE);

        // Without a keyguard service, the device is reported as not secured.
        if (keyguardManager == null) {
            return false;
        }
        // isDeviceSecure exists only from API 23 (M), so older releases rely on isKeyguardSecure
        // alone.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return keyguardManager.isKeyguardSecure();
        }

        if (keyguardManager.isDeviceSecure() || keyguardManager.isKeyguardSecure()) {
            return true;
        }

        return false;
    }

    /**
     * Read the system property of Android, see SystemProperties.get in Android source
     *
     * @param name Property name to read
     * @return value of the property
     * @throws ClassNotFoundException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    // see SystemProperties.get(String)
    @SuppressLint("PrivateApi")
    public String getSystemProperty(String name)
       throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // SystemProperties is a hidden API, hence the reflection and the PrivateApi suppression.
        Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
        Method get = systemPropertiesClass.getMethod ("get", String.class);
        // A null receiver works because get is static. A null result is turned into an empty
        // string.
        String value = (String)get.invoke(null, name);
        return (value==null) ? "" : value;
    }
}
