/*
 * Empty event type with no fields or behaviour; only its class identifies it.
 */
package com.prinevia.zips.events.model;

public class PlaceholderEvent {
}
