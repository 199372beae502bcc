/*
 * Produces a TypeAdapter for a type within an EntityManager; EntityAdapterFactory returns null for
 * types it does not handle.
 */
package com.prinevia;

import java.lang.reflect.Type;

public interface TypeAdapterFactory {
    TypeAdapter<?> create(EntityManager entityManager, Type type);
}
