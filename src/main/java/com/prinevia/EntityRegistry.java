/*
 * Holds the lookup state an EntityManager uses to map classes to table converters and field types
 * to column adapters. converterMap and binderMap cache resolved converters and adapters, while
 * typeFactories and adapters are ordered factory lists seeded by the constructor. The default
 * seeds are one TypedLookup that builds a ClassEntityTable with empty lists for any class,
 * followed by the default, enum and entity adapter factories in that order. The delegating
 * wrappers forward every call to a delegate and throw IllegalStateException until it is assigned,
 * so they can stand in for an entry whose real object is set later.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EntityRegistry {
  public EntityManager context;
  /**
   * ThreadLocal without an initial value, so get() returns null on each thread until that thread
   * sets its own map.
   */
  public final ThreadLocal<Map<Type, DelegatingColumnBinder<?>>> converterCache = new ThreadLocal<>();
  public final ThreadLocal<Map<Class<?>, EntityTable<?>>> classConverterCache = new ThreadLocal<>();

  /**
   * Every method throws IllegalStateException while delegate is null, then forwards the call
   * unchanged once it is set.
   */
  public static class DelegatingEntityConverter<T> implements EntityTable<T> {
    public EntityTable<T> delegate;

    @Override
    public Long getId(T obj) {
      if (delegate == null) throw new IllegalStateException();
      return delegate.getId(obj);
    }

    @Override
    public String getTableName() {
      if (delegate == null) throw new IllegalStateException();
      return delegate.getTableName();
    }

    @Override
    public void fillContentValues(T obj, ContentValues values) {
      if (delegate == null) throw new IllegalStateException();
      delegate.fillContentValues(obj, values);
    }

    @Override
    public List<EntityTable.Column> getColumns() {
      if (delegate == null) throw new IllegalStateException();
      return delegate.getColumns();
    }

    @Override
    public T fromCursor(Cursor cursor) {
      if (delegate == null) throw new IllegalStateException();
      return delegate.fromCursor(cursor);
    }

    @Override
    public void setId(Long id, T instance) {
      if (delegate == null) throw new IllegalStateException();
      delegate.setId(id, instance);
    }
  }
  /**
   * Cache from entity class to its table converter, shared across threads.
   */
  public Map<Class<?>, EntityTable<?>> converterMap = new HashMap<>(128);


  /**
   * Same forwarding rule as DelegatingEntityConverter: calls fail until delegate is assigned.
   */
  public static class DelegatingColumnBinder<T> implements TypeAdapter<T> {
    public TypeAdapter<T> delegate;

    @Override
    public EntityTable.ColumnType getColumnType() {
      if (delegate == null) throw new IllegalStateException();
      return delegate.getColumnType();
    }

    @Override
    public void bindTo(T value, String name, ContentValues values) {
      if (delegate == null) throw new IllegalStateException();
      delegate.bindTo(value, name, values);
    }

    @Override
    public T readRow(Cursor cursor, int columnOffset) {
      if (delegate == null) throw new IllegalStateException();
      return delegate.readRow(cursor, columnOffset);
    }
  }
  public Map<Type, TypeAdapter<?>> binderMap = new HashMap<>(128);

  /**
   * Factories are kept in registration order, so defaults added by the constructor come ahead of
   * any added later.
   */
  public List<TypeAdapterFactory> adapters = new ArrayList<>(256);
  public List<TypedLookup> typeFactories = new ArrayList<>(64);

  public EntityRegistry(EntityManager em) {
    context = em;
    // Both lists are only appended to here, so the default factory and the three default adapter
    // factories sit at the front.
    initDefaultFactories();
    initDefaultAdapters();
  }

  public final void initDefaultFactories() {
    typeFactories.add(new TypedLookup() {
      @Override
      public <T> EntityTable<T> resolve(EntityManager context, Class<T> type) {
        // The default lookup accepts any class and passes two empty lists to ClassEntityTable.
        return new ClassEntityTable<>(context, type,
            Collections.emptyList(),
            Collections.emptyList());
      }
    });
  }

  public final void initDefaultAdapters() {
    adapters.add(new DefaultTypeAdapterFactory());
    adapters.add(new EnumTypeAdapterFactory());
    adapters.add(new EntityAdapterFactory());
  }
}
