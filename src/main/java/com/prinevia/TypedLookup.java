/*
 * Declares a lookup that resolves the EntityTable for an entity class from an EntityManager.
 */
package com.prinevia;

public interface TypedLookup {

    <T> EntityTable<T> resolve(EntityManager manager, Class<T> entityType);
}
