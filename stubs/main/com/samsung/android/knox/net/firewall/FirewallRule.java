// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.net.firewall.FirewallRule (the SDK
// can't be had): a rule of a type and address family, for an IP address and/or an application.
// Rules with the same values are equal, so a rule built again can be removed.
package com.samsung.android.knox.net.firewall;

import com.samsung.android.knox.AppIdentity;

import java.util.Objects;

public class FirewallRule {

    public enum RuleType {
        ALLOW,
        DENY,
        REDIRECT,
        REDIRECT_EXCEPTION
    }

    private final RuleType ruleType;
    private final Firewall.AddressType addressType;
    private String ipAddress = "*";
    private String packageName = "*";

    public FirewallRule(RuleType ruleType, Firewall.AddressType addressType) {
        this.ruleType = ruleType;
        this.addressType = addressType;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setApplication(AppIdentity application) {
        this.packageName = application.getPackageName();
    }

    public RuleType getRuleType() {
        return ruleType;
    }

    public Firewall.AddressType getAddressType() {
        return addressType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FirewallRule)) {
            return false;
        }
        FirewallRule other = (FirewallRule) o;
        return ruleType == other.ruleType && addressType == other.addressType
                && Objects.equals(ipAddress, other.ipAddress) && Objects.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ruleType, addressType, ipAddress, packageName);
    }
}
