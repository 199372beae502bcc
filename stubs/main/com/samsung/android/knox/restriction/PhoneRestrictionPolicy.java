// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.restriction.PhoneRestrictionPolicy
// (the SDK can't be had). It records the restrictions applied to it.
package com.samsung.android.knox.restriction;

/**
 * Setters always return true and only store the value, with no permission check; Knox enforces
 * each restriction and throws SecurityException for a caller without the needed permission.
 */
public class PhoneRestrictionPolicy {

    private boolean incomingSmsAllowed = true;
    private boolean incomingMmsAllowed = true;
    private boolean outgoingSmsAllowed = true;
    private boolean outgoingMmsAllowed = true;
    private boolean emergencyCallOnly;

    public synchronized boolean allowIncomingSms(boolean allow) {
        incomingSmsAllowed = allow;
        return true;
    }

    public synchronized boolean allowIncomingMms(boolean allow) {
        incomingMmsAllowed = allow;
        return true;
    }

    public synchronized boolean allowOutgoingSms(boolean allow) {
        outgoingSmsAllowed = allow;
        return true;
    }

    public synchronized boolean allowOutgoingMms(boolean allow) {
        outgoingMmsAllowed = allow;
        return true;
    }

    public synchronized boolean setEmergencyCallOnly(boolean enable) {
        emergencyCallOnly = enable;
        return true;
    }

    public synchronized boolean isIncomingSmsAllowed() {
        return incomingSmsAllowed;
    }

    public synchronized boolean isIncomingMmsAllowed() {
        return incomingMmsAllowed;
    }

    public synchronized boolean isOutgoingSmsAllowed() {
        return outgoingSmsAllowed;
    }

    public synchronized boolean isOutgoingMmsAllowed() {
        return outgoingMmsAllowed;
    }

    public synchronized boolean getEmergencyCallOnly() {
        return emergencyCallOnly;
    }
}
