package com.prinevia;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;

public class ReflectiveInvoker implements JsonCommand {
    public final ReflectionTarget target;

    public ReflectiveInvoker(ReflectionTarget target) {
        this.target = target;
    }

    @Override
    public Object a(JSONArray args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return ReflectionTarget.invoke(target);
    }
}
