/*
 * Holds one shared, mutable static EntityManager, created when the class loads.
 */
package com.prinevia;

public final class EntityRegistries {
    public static EntityManager manager = new EntityManager();
}
