/*
 * Builds a JSONObject of device facts and ignores its args. Most values are system properties read
 * through SystemInfoHost.getSystemProperty; the network operator comes from TelephonyManager.
 */
package com.prinevia;

import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReader implements JsonCommand {

    public final SystemInfoHost provider;

    @Override
    public Object execute(JSONArray args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException, JSONException {
        SystemInfoHost provider = this.provider;
        JSONObject info = new JSONObject();
        info.put("devicename", provider.getSystemProperty("ro.product.name"));
        String model = provider.getSystemProperty("ro.product.model");
        Locale locale = Locale.US;
        // Lowercases with Locale.US so the device language cannot change letters. It then drops
        // characters outside the word, whitespace, digit and dot classes, and joins whitespace
        // runs with "_". For example, "Galaxy S21 (5G)" gives "galaxy_s21_5g".
        info.put("devicemodel", model.toLowerCase(locale).replaceAll("[^0-9-_\\d\\w\\s.]", "").replaceAll("\\s+", "_"));
        info.put("deviceversion", provider.getSystemProperty("ro.build.version.release"));
        info.put("devicemanufacturer",
                provider.getSystemProperty("ro.product.manufacturer").toLowerCase(locale).replaceAll("[^0-9-_\\d\\w\\s.]", "")
                        .replaceAll("\\s+", "_"));
        info.put("devicebtname", provider.getSystemProperty("net.bt.name"));
        info.put("deviceserial", provider.getSystemProperty("ro.serialno"));
        // A patch level in YYYY-MM-DD form becomes YYYYMMDD.
        info.put("devicepatch", provider.getSystemProperty("ro.build.version.security_patch").replace("-", ""));
        // "phone" is the telephony service name; the operator string is the MCC followed by the
        // MNC.
        info.put("networkoperator", ((TelephonyManager) provider.context.getSystemService("phone")).getNetworkOperator());
        return info;
    }

    public DeviceInfoReader(SystemInfoHost provider) {
        this.provider = provider;
    }
}
