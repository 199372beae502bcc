/*
 * Answers a JSON command with the device's most recent SIM change. It reads this through the Knox
 * EnterpriseDeviceManager device inventory, using the context of the KnoxPolicyManager given at
 * construction. The result holds the change operation and time plus nested objects for the current
 * and previous SIM. The params array is ignored.
 */
package com.prinevia;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.deviceinfo.SimChangeInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimChangeInfoProvider implements JsonCommand {
    public final KnoxPolicyManager manager;

    public SimChangeInfoProvider(KnoxPolicyManager kpm) {
        this.manager = kpm;
    }

    @Override // com.prinevia.JsonCommand
    public Object execute(JSONArray params) throws JSONException {
        SimChangeInfo info = EnterpriseDeviceManager.getInstance(this.manager.context).getDeviceInventory().getLastSimChangeInfo();
        JSONObject result = new JSONObject();
        result.put("changeOperation", info.changeOperation);
        result.put("changeTime", info.changeTime);
        // Each SIM object is added only when that side exists, so readers must treat
        // currentSimInfo and previousSimInfo as optional. org.json's put also drops any field
        // whose value is null.
        if (info.currentSimInfo != null) {
            JSONObject cur = new JSONObject();
            cur.put("operatorName", info.currentSimInfo.operatorName);
            cur.put("operator", info.currentSimInfo.operator);
            cur.put("countryIso", info.currentSimInfo.countryIso);
            cur.put("phoneNumber", info.currentSimInfo.phoneNumber);
            cur.put("serialNumber", info.currentSimInfo.serialNumber);
            result.put("currentSimInfo", cur);
        }
        if (info.previousSimInfo != null) {
            JSONObject cur2 = new JSONObject();
            cur2.put("operatorName", info.previousSimInfo.operatorName);
            cur2.put("operator", info.previousSimInfo.operator);
            cur2.put("countryIso", info.previousSimInfo.countryIso);
            cur2.put("phoneNumber", info.previousSimInfo.phoneNumber);
            cur2.put("serialNumber", info.previousSimInfo.serialNumber);
            result.put("previousSimInfo", cur2);
        }
        return result;
    }
}
