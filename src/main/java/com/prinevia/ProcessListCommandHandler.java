/*
 * Returns, as a JSONArray of ints, the process IDs that Knox MobileThreatDefense reports for the
 * package named by the first string parameter.
 */
package com.prinevia;

import com.samsung.android.knox.mtd.MobileThreatDefense;
import com.prinevia.zlog.ZLog;

import java.util.List;

import org.json.JSONArray;

public class ProcessListCommandHandler implements JsonCommand {

    public final KnoxPolicyManager owner;

    public ProcessListCommandHandler(KnoxPolicyManager owner) {
        this.owner = owner;
    }

    @Override
    public Object execute(JSONArray innerParams) {
        String packageName = owner.optString(innerParams, 0);
        MobileThreatDefense MTD = KnoxPolicyManager.threatDefense;
        // If KnoxPolicyManager.threatDefense is unset, the command fails with a RuntimeException
        // instead of returning an empty array.
        if (MTD != null) {
            List<Integer> pids = MTD.getProcessId(packageName);
            JSONArray jsonArray = new JSONArray();
            for (Integer val : pids) {
                jsonArray.put(val.intValue());
            }
            ZLog.i("ZKNOX", "returning process array " + jsonArray.length() + " " + jsonArray);
            return jsonArray;
        } else {
            throw new RuntimeException("No knoxThreatPolicy");
        }
    }
}
