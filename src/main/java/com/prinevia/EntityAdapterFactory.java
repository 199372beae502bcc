/*
 * Lets a registered entity be stored inside another entity as a foreign key. create returns an
 * EntityAdapter only for plain classes that the EntityManager has registered. The adapter writes
 * the entity's id into an INTEGER column and reads it back as a new instance that has only that id
 * set.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Type;

public class EntityAdapterFactory implements TypeAdapterFactory {
    @Override
    public TypeAdapter<?> create(EntityManager entityManager, Type type) {
        // Parameterized and other non-class types get null, and so do classes that are not
        // registered.
        if (!(type instanceof Class<?>)) return null;
        Class<?> entityClass = (Class<?>) type;
        if (entityManager.registeredEntities.contains(entityClass)) {
            EntityTable<?> converter = entityManager.converterFor(entityClass);
            return new EntityAdapter((Class<Object>) entityClass, converter);
        }
        return null;
    }

    public static class EntityAdapter implements TypeAdapter<Object> {
        public final EntityTable<Object> table;
        public final Class<Object> entityType;

        public EntityAdapter(Class<Object> entityClass, EntityTable<?> converter) {
            this.table = (EntityTable<Object>) converter;
            this.entityType = entityClass;
        }

        @Override
        public EntityTable.ColumnType getColumnType() {
            return EntityTable.ColumnType.INTEGER;
        }

        @Override
        public void bindTo(Object entity, String column, ContentValues values) {
            // Stores whatever table.getId returns under the given column name.
            values.put(column, table.getId(entity));
        }

        @Override
        public Object readRow(Cursor cursor, int index) {
            long idValue = cursor.getLong(index);
            final Object instance;

            try {
                // Needs an accessible no-argument constructor; either reflective failure is
                // rethrown as an unchecked RuntimeException.
                instance = entityType.newInstance();
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            }
            // Only the id is filled in; every other field of the new instance keeps its default
            // value.
            table.setId(idValue, instance);
            return instance;
        }
    }
}
