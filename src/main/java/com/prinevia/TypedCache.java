/*
 * ServiceFacade that, on construction, fetches the EntityTable converter for the given class
 * through getService and keeps it.
 */
package com.prinevia;

public class TypedCache<T> extends com.prinevia.ServiceFacade {
  public final com.prinevia.EntityTable<T> converter;

  public TypedCache(com.prinevia.EntityManager em, Class<T> type) {
    super(em);
    converter = getService(type);
  }
}
