/*
 * Holds one fixed int constant, exposed as VALUE, for other code.
 */
package io.karim.resources;

public final class ResourceIdOne {
   public static final int VALUE = 2131362330;

}
