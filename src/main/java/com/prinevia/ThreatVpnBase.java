/*
 * Adds nothing to ThreatCommandHandler and only gives that behaviour a separate type.
 */
package com.prinevia;

public class ThreatVpnBase extends ThreatCommandHandler {
}
