// Stand-in for the cloud library behind com.prinevia.zips.Zcloud (libzcloud) in tests: every login is refused with
// an error text, events sent to the cloud are kept in memory for the tests to read, and the policy's collectables are
// a comma-separated list of RiskFlags names (none unless a test sets one).
package com.prinevia.shadows;

import com.prinevia.zips.Zcloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
@Implements(Zcloud.class)
public class ShadowZcloud {

    /**
     * The answer of every login: there is no cloud to log in to.
     */
    public static final String LOGIN_REFUSED = "Login refused: the cloud service is not available";

    /**
     * The events handed to notifyEvent, in order.
     */
    public static final List<byte[]> events = new ArrayList<>();

    /**
     * The policy's collectables in the form RiskFlags reads, e.g. "device_info,network_info"; without a cloud policy
     * nothing is collected.
     */
    public static String policyCollectables = "";

    @Resetter
    public static void reset() {
        synchronized (events) {
            events.clear();
        }
        policyCollectables = "";
    }

    @Implementation
    protected static String loginWithJWT(String token) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String loginWithInTune(String phone, String token) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String loginForGood(String user, String tenant, String cpguid, String pin) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String login(String user) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String loginWithSoftbank(String accountId, String swiftCode, String version, String osVersion) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String login(String user, String pass) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String loginWithActivationId(String id) {
        return LOGIN_REFUSED;
    }

    @Implementation
    protected static String loginWithIam(String encryptedAccountId, String digitalSignatuer, String manufacturer,
                                         String model) {
        return LOGIN_REFUSED;
    }

    /**
     * What the cloud does with a command for this device: hands its serialized bytes to Zcloud.cloudCommand.
     */
    public static void deliverCommand(byte[] command) {
        Zcloud.cloudCommand(command);
    }

    @Implementation
    protected static void notifyEvent(byte[] event) {
        synchronized (events) {
            events.add(event.clone());
        }
    }

    @Implementation
    protected static String getPolicyCollectables() {
        return policyCollectables;
    }

    @Implementation
    protected static boolean hasLocationAccuracy() {
        return false;
    }
}
