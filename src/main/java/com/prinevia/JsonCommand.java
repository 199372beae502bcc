package com.prinevia;

import android.content.pm.PackageManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Interface to be implemented by commands to fulfill ZDD requests.
 */
public interface JsonCommand {

    /**
     * Method to execute the ZDD command.
     * 
     * @param in
     *            Array describing the arguments of the function.
     * @return Return value of the function
     */
    public Object execute(JSONArray in) throws PackageManager.NameNotFoundException, IOException, ClassNotFoundException,
            IllegalAccessException, InterruptedException, NoSuchMethodException, InvocationTargetException,
            GeneralSecurityException, ExecutionException, JSONException;
}
