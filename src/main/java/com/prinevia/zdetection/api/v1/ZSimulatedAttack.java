/*
 * A mutable holder for a host's and a gateway's IP and MAC strings, passed to the ZDetectionTester
 * attack tests. Its accessors are native.
 */
package com.prinevia.zdetection.api.v1;

import z9.Loader;

public class ZSimulatedAttack {

	/**
	 * The fields are public, so assigning them directly skips the native setters.
	 */
	public String ip;

	public String mac;

	public String gatewayMAC;

	public String gatewayIP;

	static {
		Loader.l(1463250698);
	}

	public native String getIp();

	public native void setIp(String ip);

	public native String getMac();

	public native void setMac(String mac);

	public native String getGatewayMAC();

	public native void setGatewayMAC(String gatewayMAC);

	public native String getGatewayIP();

	public native void setGatewayIP(String gatewayIP);

}
