/*
 * Declares one method that takes JSON arguments and a ResponseSink, returns any object and may
 * throw any Exception.
 */
package com.prinevia;

import org.json.JSONArray;

/**
 * A ZDD function that gets a ResponseSink with its arguments, so a cancel from the rules engine
 * can stop the work in progress.
 */
public interface RequestHandler {
    Object handle(JSONArray args, ResponseSink sink) throws Exception;
}
