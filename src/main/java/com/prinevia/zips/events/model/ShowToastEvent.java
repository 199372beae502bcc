/*
 * Event carrying a message string, fixed at creation by a final field and read through getMessage.
 */
package com.prinevia.zips.events.model;

public class ShowToastEvent {
    private final String message;

    private ShowToastEvent(String message) {
        this.message = message;
    }

    public static ShowToastEvent of(String message) {
        return new ShowToastEvent(message);
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ShowToastEvent: " + message;
    }
}
