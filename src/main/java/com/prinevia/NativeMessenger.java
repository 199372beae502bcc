package com.prinevia;

/**
 * Stands in for the native owner of a NativeMessageHandler; it is created and used by native code
 * only.
 */
public class NativeMessenger {
}
