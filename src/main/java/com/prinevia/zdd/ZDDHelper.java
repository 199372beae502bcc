package com.prinevia.zdd;

import android.os.Looper;

import com.prinevia.zdeviceevents.JSON;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zdeviceevents.ZDeviceEventsCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrappers that send rule commands through ZDeviceEvents.
 */
public class ZDDHelper
{
    /**
     * cancel the zDD rule as soon a possible
     * @param internalName
     */
    public static void cancelRule(String internalName)
    {
        // Fire-and-forget: there is no confirmation that the rule stopped.
        String payload = JSON.put("internalName",internalName).toString();
        ZDeviceEvents.getInstance().submit("com.prinevia.dd.cancelRule", payload);
    }

    /**
     * run the zDD rule using internal names, and block until it completed
     * @param internalName rule to run
     * @throws RuntimeException if being called on the main thread, as it will hang
     * @return a RuleResult
     */
    public static ZDDRuleResult runRuleBlocking(String internalName)
    {
        // Blocking the main looper would stop the response from being delivered and hang the app.
        if(Thread.currentThread().equals(Looper.getMainLooper().getThread()))
        {
            throw new RuntimeException("Calling runRuleBlocking on main thread!");
        }

        ZDDRuleResult result = new ZDDRuleResult();
        String payload = JSON.put("internalName",internalName).toString();
        ZDeviceEvents.getInstance().submitForResponse(
                "com.prinevia.dd.runRule",
                payload,
                new ZDeviceEventsCallback()
                {
                    @Override
                    public void onCallback(String data)
                    {
                        result.parseResponse(data);
                    }
                });
        return result;
    }

    /**
     * run the zDD rule using internal names, and block until it completed
     * @param internalName rule to run
     * @throws RuntimeException if being called on the main thread, as it will hang
     * @return a RuleResult
     */
    public static ZDDRuleResult runRuleBlocking(String internalName, JSONObject args)
    {
        if(Thread.currentThread().equals(Looper.getMainLooper().getThread()))
        {
            throw new RuntimeException("Calling runRuleBlocking on main thread!");
        }

        try
        {
            ZDDRuleResult result = new ZDDRuleResult();
            JSON json = JSON.put("internalName",internalName);
            Iterator<String> keys = args.keys();
            while (keys.hasNext())
            {
                String key = keys.next();
                Object value = args.get(key);
                json.and(key,value);
            }
            String payload = json.toString();
            ZDeviceEvents.getInstance().submitForResponse(
                    "com.prinevia.dd.runRule",
                    payload,
                    new ZDeviceEventsCallback()
                    {
                        @Override
                        public void onCallback(String data)
                        {
                            result.parseResponse(data);
                        }
                    });
            return result;
        }
        catch (JSONException e)
        {
            // Wraps JSONException unchecked, so callers see a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
