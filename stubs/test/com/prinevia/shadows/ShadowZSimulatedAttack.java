// Stand-in for the native accessors of ZSimulatedAttack (libz9) in tests: they read and write its public fields.
package com.prinevia.shadows;

import com.prinevia.zdetection.api.v1.ZSimulatedAttack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(ZSimulatedAttack.class)
public class ShadowZSimulatedAttack {

    @RealObject
    ZSimulatedAttack real;

    @Implementation
    protected String getIp() {
        return real.ip;
    }

    @Implementation
    protected void setIp(String ip) {
        real.ip = ip;
    }

    @Implementation
    protected String getMac() {
        return real.mac;
    }

    @Implementation
    protected void setMac(String mac) {
        real.mac = mac;
    }

    @Implementation
    protected String getGatewayMAC() {
        return real.gatewayMAC;
    }

    @Implementation
    protected void setGatewayMAC(String gatewayMAC) {
        real.gatewayMAC = gatewayMAC;
    }

    @Implementation
    protected String getGatewayIP() {
        return real.gatewayIP;
    }

    @Implementation
    protected void setGatewayIP(String gatewayIP) {
        real.gatewayIP = gatewayIP;
    }
}
