/*
 * Command that returns the value of the system property named by argument 0, read through
 * SystemInfoHost.getSystemProperty.
 */
package com.prinevia;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;

/**
 * Reads the Android system property named by the first argument
 */
public class SystemPropertyHandler
implements JsonCommand {
    public final SystemInfoHost propertyReader;

    public SystemPropertyHandler(SystemInfoHost propertyReader) {
        this.propertyReader = propertyReader;
    }


    @Override
    public Object execute(JSONArray jsonArguments)
       throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        // getSystemProperty turns a null value into an empty string, and reflection failures
        // propagate as the declared checked exceptions.
        return this.propertyReader.getSystemProperty (propertyReader.optString(jsonArguments, 0));
    }
}
