package com.prinevia;

/**
 * Callback handed to ZDD for the rules engine's forensic log.
 */
public interface LogCallback {
}
