/*
 * Declares an empty marker interface with no methods for types to implement.
 */
package com.prinevia;

public interface CommandMarker {
}
