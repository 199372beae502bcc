/*
 * Lets an implementer react to a back press, reporting the outcome as a boolean.
 */
package com.prinevia.zips.base;

public interface BackPressHandler {
    boolean onBackPressed();
}
