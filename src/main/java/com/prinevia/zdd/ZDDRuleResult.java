/*
 * Holds the outcome of one rule run. A new instance starts empty, and parseResponse fills every
 * field from a JSON response string. In ZDDHelper, the runRuleBlocking callbacks pass the response
 * data to parseResponse. Callers then read the public fields or the getters, which add a default
 * error text and an emptiness check for the error.
 */
package com.prinevia.zdd;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ZDDRuleResult
{
    public boolean triggered;
    public String triggerValue;
    public int timeTaken;
    public String error;
    public String forensicJson;

    public String  getForensicJson()
    {
        return forensicJson;
    }

    /**
     * All five keys are required; a missing or mistyped key throws JSONException, rethrown as
     * RuntimeException, and fields assigned before the failing key keep their new values.
     */
    public void parseResponse(String results)
    {
        try
        {
            JSONObject json = new JSONObject(results);
            triggered = json.getBoolean("triggered");
            triggerValue = json.getString("triggerValue");
            timeTaken = json.getInt("timeTaken");
            error = json.getString("error");
            forensicJson = json.getString("forensicJson");
        }
        catch (JSONException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * retrieve the error of the ruleResult
     * @return the error string or a default string
     */
    public String  getError()
    {
        // error is null only before parseResponse has set it, so this can return the default text
        // while hasError is false; check hasError first.
        return error==null?"ZDDRuleResult Error":error;
    }

    /**
     * is there an error in the ruleResult
     * @return true an error exists
     */
    public boolean hasError(){
        // An empty error string counts as no error, the same as null.
        return !TextUtils.isEmpty(error);
    }

    public boolean isTriggered()
    {
        return triggered;
    }

    @Override
    public String toString()
    {
        return "ZDDRuleResult{" +
                "triggered=" + triggered +
                ", triggerValue='" + triggerValue + '\'' +
                ", timeTaken=" + timeTaken +
                ", error='" + error + '\'' +
                ", forensicJson='" + forensicJson + '\'' +
                '}';
    }
}
