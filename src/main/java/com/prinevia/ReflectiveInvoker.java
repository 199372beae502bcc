/*
 * JsonCommand that ignores its arguments and returns
 * EncryptionStateChecker.isDeviceUnencrypted(target). The reflection exceptions that call declares
 * pass straight through to the caller.
 */
package com.prinevia;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;

public class ReflectiveInvoker implements JsonCommand {
    public final EncryptionStateChecker target;

    public ReflectiveInvoker(EncryptionStateChecker target) {
        this.target = target;
    }

    @Override
    public Object execute(JSONArray args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return EncryptionStateChecker.isDeviceUnencrypted(target);
    }
}
