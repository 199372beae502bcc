/*
 * Hands out one EntityTable converter per registered entity class. On the first request for a
 * class, it builds the converter by asking the registry's type factories in order. The first
 * non-null result is cached in registry.converterMap. While a converter is being built, a map in
 * registry.classConverterCache holds a DelegatingEntityConverter placeholder for its class. A
 * nested request for the same class then gets the placeholder instead of starting the build again.
 */
package com.prinevia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class EntityManager {

   public final EntityRegistry registry;
   public boolean initialized = false;
   public Set<Class<?>> registeredEntities;

   public EntityManager() {
      registeredEntities = new HashSet<>(128);
      registry = new EntityRegistry(this);
   }

   @SuppressWarnings("unchecked")
   public <T> EntityTable<T> converterFor(Class<T> entityClass) {
      // An unregistered class fails with IllegalArgumentException before any cache is consulted.
      if (!registeredEntities.contains(entityClass)) {
         throw new IllegalArgumentException("Entity is not registered: " + entityClass);
      }
      EntityTable<T> converter = (EntityTable<T>) registry.converterMap.get(entityClass);
      if (converter == null) {
         Map<Class<?>, EntityTable<?>> converterMap;
         boolean localConverters = false;
         // The outermost call in a chain of nested builds creates this map and sets
         // localConverters. Only that call clears it in the finally block.
         if ((converterMap = registry.classConverterCache.get()) == null) {
            converterMap = new HashMap<>(16);
            registry.classConverterCache.set(converterMap);
            localConverters = true;
         }
         EntityRegistry.DelegatingEntityConverter<T> placeholder;
         // A placeholder found here means entityClass is already being built further up the chain.
         // The placeholder is returned now and gets its delegate when that outer build finishes.
         if ((placeholder = (EntityRegistry.DelegatingEntityConverter<T>) converterMap.get(entityClass)) != null) {
            converter = placeholder;
         } else {
            try {
               placeholder = new EntityRegistry.DelegatingEntityConverter<>();
               converterMap.put(entityClass, placeholder);
               Iterator<TypedLookup> factoryIterator = registry.typeFactories.iterator();
               // Factories are tried in order until one returns non-null. If none does, the call
               // throws, and the finally block still removes the placeholder.
               do {
                  if (!factoryIterator.hasNext()) {
                     throw new IllegalArgumentException("Cannot convert entity of type " + entityClass);
                  }
                  converter = factoryIterator.next().resolve(registry.context, entityClass);
               } while (converter == null);
               // A delegate already set here would mean the placeholder was filled twice, which
               // the code treats as impossible.
               if (placeholder.delegate != null) {
                  throw new AssertionError();
               }
               placeholder.delegate = converter;
               registry.converterMap.put(entityClass, converter);
            } finally {
               converterMap.remove(entityClass);
               if (localConverters) {
                  registry.classConverterCache.remove();
               }
            }
         }
      }
      return converter;
   }

   public boolean isInitialized() {
      return initialized;
   }
}
