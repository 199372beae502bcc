package com.prinevia;

/**
 * The LogCallback ZDD expects; ZDD.onForensicLog does the logging itself.
 */
public class LogCallbackImpl implements LogCallback {
}
