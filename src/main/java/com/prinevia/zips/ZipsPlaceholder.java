/*
 * Declares an empty public class with no members of its own.
 */
package com.prinevia.zips;

public class ZipsPlaceholder {
}
