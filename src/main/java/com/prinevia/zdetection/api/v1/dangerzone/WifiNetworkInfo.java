/*
 * Read-only description of one Wi-Fi network: identifiers, signal strength, frequency and channel,
 * security, hidden and trusted flags, timestamp and distance.
 */
package com.prinevia.zdetection.api.v1.dangerzone;

import java.util.Date;

public interface WifiNetworkInfo {
    String getId();

    String getSsid();

    String getCapabilities();

    Date getTimestamp();

    int getFrequency();

    double getSignalStrength();

    String getBssid();

    boolean isSecured();

    boolean isHidden();

    boolean isTrusted();

    int getChannel();

    double getDistance();
}
