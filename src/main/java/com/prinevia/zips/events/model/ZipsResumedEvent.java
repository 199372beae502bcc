/*
 * Data-less event whose toString returns a fixed label for tracing.
 */
package com.prinevia.zips.events.model;

public class ZipsResumedEvent {
    @Override
    public String toString() {
        return "ZipsResumedEvent";
    }
}
