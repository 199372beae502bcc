/*
 * Holds one app, one host and one network classification result and answers questions over all
 * three together. Package code fills the parts through the setters, which ThreatClassifier does on
 * each calculation. sameAs, countActiveThreats and hasCriticalThreats read all three parts, so
 * each part must be set before those are called.
 */
package com.prinevia.zips;

import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.threats.AppThreatClassification;
import com.prinevia.zdetection.threats.HostThreatClassification;
import com.prinevia.zdetection.threats.NetworkThreatClassification;

public class ThreatClassification {

    private AppThreatClassification appClassification;

    private HostThreatClassification hostClassification;

    private NetworkThreatClassification networkClassification;

    protected ThreatClassification() {
    }

    /**
     * Identical references match at once; otherwise each part is compared with its own equals, so
     * a null rhs or an unset part on this object throws NullPointerException.
     */
    public boolean sameAs(ThreatClassification rhs) {
        return this == rhs ||
                this.appClassification.equals(rhs.appClassification) &&
                        this.hostClassification.equals(rhs.hostClassification) &&
                        this.networkClassification.equals(rhs.networkClassification);
    }

    /**
     * Adds up the sizes of the three active-threat lists for the given severity; for example 2
     * app, 0 host and 1 network threats give 3.
     */
    public int countActiveThreats(ThreatSeverity minimumAlerting) {
        int count = 0;
        count += appClassification.getActiveThreats(minimumAlerting).size();
        count += hostClassification.getActiveThreats(minimumAlerting).size();
        count += networkClassification.getActiveThreats(minimumAlerting).size();
        return count;
    }

    public AppThreatClassification getAppClassification() {
        return appClassification;
    }

    public HostThreatClassification getHostClassification() {
        return hostClassification;
    }

    public NetworkThreatClassification getNetworkClassification() {
        return networkClassification;
    }

    /**
     * Check whether there are threats in this classification that should be considered 'critical'
     *
     * @return true if there are critical threats, false otherwise
     */
    public boolean hasCriticalThreats() {
        return countActiveThreats(ThreatSeverity.CRITICAL) > 0;
    }

    void setAppClassification(AppThreatClassification appClassification) {
        this.appClassification = appClassification;
    }

    void setHostClassification(HostThreatClassification hostClassification) {
        this.hostClassification = hostClassification;
    }

    void setNetworkClassification(NetworkThreatClassification networkClassification) {
        this.networkClassification = networkClassification;
    }

    @Override
    public String toString() {
        // hashCode is not overridden here, so the text names the instance rather than its
        // contents.
        return "ZipsThreatClassification: " + hashCode();
    }
}
