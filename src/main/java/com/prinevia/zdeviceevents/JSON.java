package com.prinevia.zdeviceevents;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility to quickly create JSON Payloads.
 * <p>
 * Simplifies code to create JSON objects for sending event messages.
 * <p>
 * <pre class="prettyprint">
 *     // JSON object.
 *     JSONObject js = JSON.put("Prop1", "a value")
 *                .and("Prop2", 2.0)
 *                .and("Prop3", JSON.put("b", "hi")
 *                                  .and("c", false)
 *                                  .and("d", 123.5)
 *                                  .and("fixed", 3));
 * <p>
 * // Submit event data.
 * zDeviceEvents.submit("casino",
 *          JSON.put("OrderId", 17000)
 *              .and("bill", 123.53)
 *              .toString());
 * </pre>
 */
public class JSON {
    /**
     * The single backing object; every put and and call on this instance writes into it, and asObj
     * hands out this same object rather than a copy.
     */
    public JSONObject js = new JSONObject();

    public JSON()
    {

    }

    /////////////////
    //   Static
    ////////////////
    /**
     * Creates a new JSON object, id'ing it with the supplied attribute.
     * @param key   The attribute key.
     * @param value The attribute value.
     * @return The JSON object.
     */
    public static JSON put(String key, double value)
    {
        // Each static put starts a fresh builder, so chains never share state with earlier ones.
        return new JSON().and(key, value);
    }
    public static JSON put(String key, int value)
    {
        return new JSON().and(key, value);
    }
    public static JSON put(String key, long value)
    {
        return new JSON().and(key, value);
    }
    public static JSON put(String key, Object value)
    {
        return new JSON().and(key, value);
    }
    public static JSON put(String key, boolean value)
    {
        return new JSON().and(key, value);
    }


    /////////////////
    //   Instance
    ////////////////
    /**
     * Add an attribute to the object.
     * @param key The attribute key.
     * @param value A double value.
     * @return The JSON object for append semantics.
     */
    public JSON and(String key, double value)
    {
        // JSONException is swallowed, so a rejected value such as a NaN or infinite double leaves
        // the key absent, or keeps the key's previous value, instead of failing the chain.
        try {
            js.put(key, value);
        }
        catch (JSONException ignored) {
            
        }
        // Returning this lets calls chain; the same key added twice keeps the last value.
        return this;
    }    
    public JSON and(String key, int value)
    {
        try {
            js.put(key, value);
        }
        catch (JSONException ignored) {
            
        }
        return this;
    }
    public JSON and(String key, long value)
    {
        try {
            js.put(key, value);
        }
        catch (JSONException ignored) {
            
        }
        return this;
    }
    public JSON and(String key, Object value)
    {
        try {
            // A null value removes the key from the underlying JSONObject rather than storing a
            // JSON null.
            js.put(key, value);
        }
        catch (JSONException ignored) {
            
        }
        return this;
    }
    public JSON and(String key, boolean value)
    {
        try {
            js.put(key, value);
        }
        catch (JSONException ignored) {
            
        }
        return this;
    }

    public JSONObject asObj() {
        return js;
    }

    @Override
    public String toString()
    {
        // Produces compact JSON text, which is the form the submit methods expect for metaJSON.
        return js.toString();
    }

}
