/*
 * A CommandMarker with no behavior; the constructor ignores its ThreatManager.
 */
package com.prinevia;

public class NullStateMonitor implements CommandMarker {
    public NullStateMonitor(ThreatManager mgr){
    }
}
