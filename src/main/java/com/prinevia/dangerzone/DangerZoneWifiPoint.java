/*
 * Holds one Wi-Fi access point from danger-zone data, with its position strings and the attacks
 * reported at it. Each addDetail call adds to the counts by threat severity. Once the point has
 * elevated or critical counts, or hasDetections is set, addDetail also moves lastAttack to the
 * newest time seen. The WifiNetworkInfo getters read these fields, and isValid decides whether the
 * point has a BSSID and a usable position.
 */
package com.prinevia.dangerzone;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.dangerzone.WifiNetworkInfo;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DangerZoneWifiPoint implements WifiNetworkInfo {

    public String ssid;
    public String bssid;
    public String capabilities;
    public String id;
    public String longitude;
    public String latitude;
    public boolean secured = false;
    public boolean flagged = false;

    public int totalAttacks = 0;
    public int elevatedCount = 0;
    public int criticalCount = 0;
    public Date lastAttack = null;

    public boolean hasDetections = false;

    public DangerZoneWifiPoint(String ssid, String bssid, String capabilities, String id, String longitude,
                               String latitude, boolean secured, boolean flagged) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.capabilities = capabilities;
        this.id = id;
        this.longitude = longitude;
        this.latitude = latitude;
        this.secured = secured;
        this.flagged = flagged;
    }

    @Override
    public double getSignalStrength() {
        return Double.valueOf(latitude);
    }

    @Override
    public boolean isSecured() {
        return secured;
    }

    @Override
    public int getFrequency() {
        return elevatedCount;
    }

    @Override
    public boolean isTrusted() {
        boolean trusted = false;

        // hasDetections alone marks the point, even when all counts are zero.
        if (hasDetections) {
            trusted = true;
        }

        //critical or elevated is a trusted ap determination (suspicious)
        if (elevatedCount > 0 || criticalCount > 0) {
            trusted = true;
        }

        return trusted;
    }

    @Override
    public boolean isHidden() {
        return flagged;
    }

    @Override
    public int getChannel() {
        return criticalCount;
    }

    @Override
    public double getDistance() {
        return Double.valueOf(longitude);
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public String getCapabilities() {
        return capabilities;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getSsid() {
        return ssid;
    }

    @Override
    public Date getTimestamp() {
        return lastAttack;
    }

    /**
     * Adds count to totalAttacks and, by the severity the threat response manager gives
     * attackType, to elevatedCount (IMPORTANT) or criticalCount (CRITICAL); other severities reach
     * only the total. For example, two calls of count 3, one IMPORTANT and one of another
     * severity, give a total of 6 and an elevated count of 3.
     */
    public void addDetail(int count, String timestamp, int attackType) {

        String msgLog = "\taddDetail: count=" + count + " time=" + timestamp + " threat=" + ThreatType.getThreatType(attackType);

        totalAttacks += count;

        if (ZDetectionInternal.getThreatResponseManager().getThreatResponse(attackType).severity == ThreatSeverity.IMPORTANT) {
            elevatedCount += count;
        } else if (ZDetectionInternal.getThreatResponseManager().getThreatResponse(attackType).severity == ThreatSeverity.CRITICAL) {
            criticalCount += count;
        }

        // The timestamp is only kept once the point counts as suspicious, so a first detail of
        // another severity leaves lastAttack null.
        if (isTrusted()) {

            try {

                Date currDate = null;
                try {
                    // Epoch milliseconds are tried first; a string that is not a number falls
                    // through to the ISO 8601 pattern, and a failure there throws into the outer
                    // catch.
                    currDate = new Date(Long.parseLong(timestamp));
                } catch (NumberFormatException nfe) {
                    // not epoch millis, try an ISO 8601 timestamp with offset
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                    currDate = dateFormat.parse(timestamp);
                }

                // Only a later time replaces lastAttack, so details may arrive in any order.
                if (lastAttack == null) {
                    lastAttack = currDate;
                } else if (currDate.after(lastAttack)) {
                    lastAttack = currDate;
                }
            } catch (Exception e) {

                // Any failure, including a null timestamp, records the current time instead.
                lastAttack = new Date(System.currentTimeMillis());
            }
        }
    }

    /**
     * A point can be shown on the map only with a BSSID and a position: a missing coordinate is
     * read as 0, so a point with both coordinates 0 or unparseable has no position.
     */
    public boolean isValid() {
        if (bssid == null || bssid.isEmpty()) {
            return false;
        }
        try {
            // Short-circuits: a nonzero latitude is enough, so longitude is then not parsed; "0"
            // and "0.0" for both coordinates give false.
            return Double.parseDouble(latitude) != 0 || Double.parseDouble(longitude) != 0;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "DangerZoneWifiPoint: [" + ssid + "," + bssid + "," + capabilities + "," + id + ",elevated=" + elevatedCount
                + ",critical=" + criticalCount
                + " lastAttack=" + getTimestamp() + "]";
    }
}
