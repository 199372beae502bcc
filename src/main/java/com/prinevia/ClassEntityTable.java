/*
 * Maps an entity class to a table description by reflection. The constructor walks the class and
 * its superclasses once and builds three parallel lists: fields, adapters and columns.
 * fillContentValues writes an entity into ContentValues through those adapters. fromCursor builds
 * a new entity from a row read in the same index order, so the order of these lists is the
 * contract between writes, reads and getColumns(). Adapters come from the manager's registry
 * through adapterFor, which caches them per type and hands a placeholder to nested requests for a
 * type still being built.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of an entity class, read from its public fields by reflection. The table is named after
 * the class; each field is a column named after the field or its FieldNameAnnotation. Static, final
 * and transient fields, fields marked RuntimeFieldMarker and the ignored names are left out. The field
 * "_id" (a Long) is the row id. Fields named in readOnlyFields are read from rows but not written.
 */
public class ClassEntityTable<T> implements EntityTable<T> {
    public final EntityManager manager;
    public final Class<T> entityClass;
    /**
     * fields, adapters and columns are parallel lists. The constructor appends to all three
     * together, and fromCursor and fillContentValues use one index i across them.
     */
    public final List<Field> fields = new ArrayList<>();
    public final List<TypeAdapter<Object>> adapters = new ArrayList<>();
    public final List<Column> columns = new ArrayList<>();
    public final Collection<String> readOnlyFields;
    /**
     * Stays null when no kept field maps to the column name "_id". In that case getId returns null
     * and setId does nothing.
     */
    public Field idField;

    @SuppressWarnings("unchecked")
    public ClassEntityTable(EntityManager manager, Class<T> entityClass, Collection<String> ignoredFields,
                            Collection<String> readOnlyFields) {
        this.manager = manager;
        this.entityClass = entityClass;
        this.readOnlyFields = readOnlyFields;
        // Walks from the class up to, but not including, Object. Fields declared in the subclass
        // therefore get earlier column positions than inherited ones.
        for (Class<?> cls = entityClass; cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isPublic(modifiers) || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                        || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getAnnotation(RuntimeFieldMarker.class) != null || ignoredFields.contains(field.getName())) {
                    continue;
                }
                // The unchecked cast lets every adapter sit in one list and be called with Object
                // values. adapterFor throws IllegalArgumentException for a type no factory takes,
                // and that aborts the constructor.
                TypeAdapter<Object> adapter = (TypeAdapter<Object>) adapterFor(field.getGenericType());
                // An adapter without a column type gives the field no column. The three lists stay
                // in step because nothing has been added for this field yet.
                if (adapter.getColumnType() == null) {
                    continue;
                }
                FieldNameAnnotation named = field.getAnnotation(FieldNameAnnotation.class);
                String name = named != null ? named.value() : field.getName();
                // The check uses the column name, so a field renamed to "_id" through
                // FieldNameAnnotation becomes the id field. If several fields match, the last one
                // seen wins, which is the one furthest up the hierarchy.
                if ("_id".equals(name)) {
                    idField = field;
                }
                fields.add(field);
                adapters.add(adapter);
                // A field without a DbColumn annotation gets null constraints, and
                // EntityDao.createIndexes skips such columns.
                columns.add(new Column(name, adapter.getColumnType(), field.getAnnotation(DbColumn.class)));
            }
        }
    }

    /**
     * The first adapter factory of the registry that takes the type wins; adapters are cached per
     * type. A type asked for again while its adapter is being made gets a delegating placeholder.
     */
    @SuppressWarnings("unchecked")
    public TypeAdapter<?> adapterFor(Type type) {
        // Checks the registry's shared binderMap first, so the factories build an adapter for each
        // type only once per registry.
        EntityRegistry registry = manager.registry;
        TypeAdapter<?> adapter = registry.binderMap.get(type);
        if (adapter != null) {
            return adapter;
        }
        // converterCache holds, through get, set and remove, the map of types whose adapters are
        // in progress. The outermost call creates the map, and ownsPending makes only that call
        // clear it.
        Map<Type, EntityRegistry.DelegatingColumnBinder<?>> pending = registry.converterCache.get();
        boolean ownsPending = false;
        if (pending == null) {
            pending = new HashMap<>(16);
            registry.converterCache.set(pending);
            ownsPending = true;
        }
        // Handles a nested request. For example, if a factory building type A asks for A again, it
        // gets the placeholder, and the placeholder's delegate is filled in once the outer call
        // finds the real adapter.
        if (pending.containsKey(type)) {
            return pending.get(type);
        }
        try {
            EntityRegistry.DelegatingColumnBinder<Object> placeholder = new EntityRegistry.DelegatingColumnBinder<>();
            pending.put(type, placeholder);
            // Factories are tried in registry order, and the first non-null result wins. An
            // earlier factory therefore overrides any later one for the same type.
            for (TypeAdapterFactory factory : registry.adapters) {
                adapter = factory.create(manager, type);
                if (adapter != null) {
                    placeholder.delegate = (TypeAdapter<Object>) adapter;
                    registry.binderMap.put(type, adapter);
                    return adapter;
                }
            }
            // Reached only when every factory has returned null.
            throw new IllegalArgumentException("Cannot convert field of type " + type + " in " + entityClass);
        } finally {
            // Runs on success and on the exception alike. A failed type is never left marked as
            // pending, and the outermost call always drops the map.
            pending.remove(type);
            if (ownsPending) {
                registry.converterCache.remove();
            }
        }
    }

    @Override
    public String getTableName() {
        return entityClass.getSimpleName();
    }

    @Override
    public Long getId(T obj) {
        if (idField == null) {
            return null;
        }
        try {
            // Field.get boxes a primitive long, so the cast works for both long and Long id
            // fields. Any other field type throws ClassCastException.
            return (Long) idField.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setId(Long id, T obj) {
        if (idField == null) {
            return;
        }
        try {
            // On a primitive long id field, a null id makes Field.set throw
            // IllegalArgumentException.
            idField.set(obj, id);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null field is written as NULL, except a null "_id", which is left out so the database
     * gives the row its id.
     */
    @Override
    public void fillContentValues(T obj, ContentValues contentValues) {
        try {
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                String name = columns.get(i).name;
                // Read-only fields are matched by their Java field name, not by their column name.
                if (readOnlyFields.contains(field.getName())) {
                    continue;
                }
                Object value = field.get(obj);
                if (value != null) {
                    adapters.get(i).bindTo(value, name, contentValues);
                } else if (field != idField) {
                    contentValues.putNull(name);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads a row whose columns are in the order of getColumns() (as a ColumnMappingCursor gives
     * them). A NULL leaves a primitive field at its default and sets other fields to null.
     */
    @Override
    public T fromCursor(Cursor cursor) {
        try {
            // newInstance needs an accessible no-argument constructor. Without one,
            // InstantiationException or IllegalAccessException comes out wrapped in a
            // RuntimeException.
            T entity = entityClass.newInstance();
            // With a cursor that has fewer columns, the trailing fields keep the values their
            // constructor gave them. Extra cursor columns are ignored.
            int count = Math.min(cursor.getColumnCount(), fields.size());
            for (int i = 0; i < count; i++) {
                Field field = fields.get(i);
                if (cursor.isNull(i)) {
                    if (!field.getType().isPrimitive()) {
                        field.set(entity, null);
                    }
                } else {
                    field.set(entity, adapters.get(i).readRow(cursor, i));
                }
            }
            return entity;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<Column> getColumns() {
        // Returns the live list, not a copy. CursorIterable and EntityDao both depend on its
        // order.
        return columns;
    }
}
