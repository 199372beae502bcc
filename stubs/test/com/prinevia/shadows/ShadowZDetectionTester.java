// Stand-in for the native ZDetectionTester (libz9) in tests: each test call stores a simulated threat of its type
// through the app's ZDetectionProvider (db.model.Threat.create + the Threat table's ContentValues) and hands it to
// the ThreatCallbacks registered with ZDetection, as the engine does. No detection takes place.
package com.prinevia.shadows;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.prinevia.DatabaseHelper;
import com.prinevia.EntityRegistries;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.ZDetectionTester;
import com.prinevia.zdetection.api.v1.ZSimulatedAttack;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.UUID;

@DoNotInstrument
@Implements(ZDetectionTester.class)
public class ShadowZDetectionTester {

    /**
     * The confidential forensics of the threat response rule the next simulated threats are detected under, e.g.
     * {"action":"ALERT"}; by default a rule without an action.
     */
    public static String ruleForensics = "{}";

    @Resetter
    public static void reset() {
        ruleForensics = "{}";
    }

    /**
     * Stores a simulated threat of the given type and notifies the ThreatCallbacks.
     *
     * @param attack the simulated attacker and gateway, or null
     * @return the stored threat, or null when the provider did not store it
     */
    public static Threat simulateThreat(ThreatType type, ZSimulatedAttack attack) {
        Context context = ShadowZDetection.context();
        try {
            JSONObject forensics = new JSONObject();
            forensics.put("uuid", UUID.randomUUID().toString());
            forensics.put("type", type.getValue());
            forensics.put("simulated", true);
            forensics.put("subsequent", false);
            forensics.put("responses", new JSONArray().put(ThreatResponse.ALERT_USER.code));
            // Engine threats carry the rule's confidential forensics (JSON; ThreatPopupActivity.showThreat parses it).
            forensics.put("confidential_forensic_json", ruleForensics);
            if (attack != null) {
                JSONObject network = new JSONObject();
                network.put("attacker_ip", attack.ip == null ? "" : attack.ip);
                network.put("attacker_mac", attack.mac == null ? "" : attack.mac);
                network.put("interface", "");
                network.put("gw_ip", attack.gatewayIP == null ? "" : attack.gatewayIP);
                network.put("gw_mac", attack.gatewayMAC == null ? "" : attack.gatewayMAC);
                forensics.put("network_threat", network);
            }
            Threat threat = Threat.create(context, forensics);

            DatabaseHelper.warmUp();
            ContentValues values = new ContentValues();
            EntityRegistries.manager.converterFor(Threat.class).fillContentValues(threat, values);
            Uri uri = context.getContentResolver().insert(ZDetectionProvider.getContentUriThreats(context), values);
            if (uri == null) {
                return null;
            }
            threat._id = Long.valueOf(uri.getLastPathSegment());
            ShadowZDetection.notifyThreat(uri, threat);
            return threat;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation
    protected void testThreatWithThreatType(ThreatType threatType) {
        simulateThreat(threatType, null);
    }

    @Implementation
    protected void testARPMITMThreat(ZSimulatedAttack simulatedAttack) {
        simulateThreat(ThreatType.ARP_MITM, simulatedAttack);
    }

    @Implementation
    protected void testICMPRedirectThreat(ZSimulatedAttack simulatedAttack) {
        simulateThreat(ThreatType.ICMP_REDIR_MITM, simulatedAttack);
    }

    @Implementation
    protected void testProxyChangeThreat(ZSimulatedAttack simulatedAttack) {
        simulateThreat(ThreatType.PROXY_CHANGE, simulatedAttack);
    }

    @Implementation
    protected void testRogueAccessPointThreat(ZSimulatedAttack simulatedAttack) {
        simulateThreat(ThreatType.ROGUE_ACCESS_POINT, simulatedAttack);
    }

    @Implementation
    protected void testSSLStripThreat(ZSimulatedAttack simulatedAttack) {
        simulateThreat(ThreatType.SSL_STRIP, simulatedAttack);
    }
}
