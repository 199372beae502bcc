// Stand-in for the local VPN's native packet engine behind ZVpnApi (runApiCommandbyJNINative, sendFDbyJNI) in tests:
// it takes the tunnel descriptor and the settings without moving packets, keeps every command it is sent and answers
// each with success; GET_STATS answers with the gateway connection count the test sets (no traffic passes here).
package com.prinevia.shadows;

import com.prinevia.zdetection.service.ZVpnApi;
import com.prinevia.zdetection.utils.ZVpnSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@DoNotInstrument
@Implements(ZVpnApi.class)
public class ShadowZVpnApi {

    /** Every command handed to the engine, in order. */
    public static final List<JSONObject> commands = new CopyOnWriteArrayList<>();
    /** The settings handed over with the tunnel descriptor; null until a tunnel was handed over. */
    public static volatile String tunnelSettings;
    /** What GET_STATS reports as numZGatewayConnections. */
    public static volatile int gatewayConnections;

    @Resetter
    public static void reset() {
        commands.clear();
        tunnelSettings = null;
        gatewayConnections = 0;
    }

    /** The commands of one type sent so far. */
    public static int count(ZVpnSettings.VpnCommand type) {
        int n = 0;
        for (JSONObject command : commands) {
            if (command.optInt("Type") == type.code) {
                n++;
            }
        }
        return n;
    }

    @Implementation
    protected String runApiCommandbyJNINative(String commandJson) throws JSONException {
        JSONObject command = new JSONObject(commandJson);
        commands.add(command);
        JSONObject answer = new JSONObject().put("success", true);
        if (command.optInt("Type") == ZVpnSettings.VpnCommand.GET_STATS.code) {
            answer.put("numZGatewayConnections", gatewayConnections);
            answer.put("latestZGatewayUrls", new JSONArray());
        }
        return answer.toString();
    }

    @Implementation
    protected void sendFDbyJNI(int fd, String filesDir, String settings, boolean sendPacketAPI) {
        tunnelSettings = settings;
    }
}
