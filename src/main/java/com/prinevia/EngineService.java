package com.prinevia;

/**
 * Stands in for the native engine service object that ZDetectionService holds; it is created and
 * used by native code only.
 */
public class EngineService {
}
