/*
 * Implements the Knox network analytics service callbacks as a binder stub. Activation only
 * returns 0. Deactivation stops the Z_NETWORK_COLLECTION profile through EnterpriseKnoxManager.
 * Each delivered traffic record is parsed as JSON and submitted as a com.prinevia.set_network_flow
 * device event.
 */
package com.prinevia;

import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.NPAService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAnalyticsBinder extends INetworkAnalyticsService.Stub {

    // The service reference is not kept.
    public NetworkAnalyticsBinder(NPAService owner) {
    }

    @Override
    public int onActivateProfile(String message, int messageLevel, String topic) {
        String logMessage = "BINDER : profile activated : " + topic;

        return 0;
    }

    @Override
    public int onDeactivateProfile(String message, int messageLevel) {
        // The stop result only goes into this string; the method returns 0 either way.
        String logMessage = "NPA stop return value: " + EnterpriseKnoxManager.getInstance(ZDetectionInternal.getAppContext())
                .getNetworkAnalytics().stop("Z_NETWORK_COLLECTION");

        return 0;
    }


    @Override
    public void onDataAvailable(String message, List<String> traffic) {
        for (String flowData : traffic) {
            try {
                // Parsing first drops any record that is not a JSON object; a bad record is
                // skipped and the loop goes on with the rest.
                JSONObject o = new JSONObject(flowData);
                ZDeviceEvents.getInstance().submit("com.prinevia.set_network_flow", o.toString());
            } catch (JSONException e) {
                String logMessage = "BINDER :" + e.toString();
            }
        }
    }
}
