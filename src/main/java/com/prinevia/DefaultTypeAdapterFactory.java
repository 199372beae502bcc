/*
 * Supplies the column adapters for plain Java field types. create compares the requested type
 * against each supported class. On a match it returns an anonymous PlainAdapter with the right
 * SQLite column type and cursor getter; otherwise it returns null so the registry can try another
 * factory. All these adapters share PlainAdapter.bindTo for writing, which picks the ContentValues
 * put overload by the value's runtime class, while reading is defined per type. Primitive and
 * boxed forms get the same kind of adapter, so a field declared int maps just like one declared
 * Integer.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Type;

/**
 * Adapters for plain field types: numbers and booleans (primitive or boxed), String and byte[].
 */
public class DefaultTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public TypeAdapter<?> create(EntityManager entityManager, Type type) {
        // Comparing a Type with == works because class literals are single instances. A generic
        // type such as List<Long> is a ParameterizedType, never matches, and falls through to
        // null.
        if (type == long.class || type == Long.class) {
            // A new adapter object is returned on every call. ClassEntityTable.adapterFor caches
            // the result per type.
            return new PlainAdapter(EntityTable.ColumnType.INTEGER) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getLong(columnOffset);
                }
            };
        }
        if (type == int.class || type == Integer.class) {
            return new PlainAdapter(EntityTable.ColumnType.INTEGER) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getInt(columnOffset);
                }
            };
        }
        if (type == short.class || type == Short.class) {
            return new PlainAdapter(EntityTable.ColumnType.INTEGER) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getShort(columnOffset);
                }
            };
        }
        // Booleans are stored as INTEGER and read back as true for any non-zero value, so 1 or 2
        // give true and only 0 gives false.
        if (type == boolean.class || type == Boolean.class) {
            return new PlainAdapter(EntityTable.ColumnType.INTEGER) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getInt(columnOffset) != 0;
                }
            };
        }
        if (type == double.class || type == Double.class) {
            return new PlainAdapter(EntityTable.ColumnType.REAL) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getDouble(columnOffset);
                }
            };
        }
        if (type == float.class || type == Float.class) {
            return new PlainAdapter(EntityTable.ColumnType.REAL) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getFloat(columnOffset);
                }
            };
        }
        // Only String.class matches here. CharSequence and other text types get null.
        if (type == String.class) {
            return new PlainAdapter(EntityTable.ColumnType.TEXT) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getString(columnOffset);
                }
            };
        }
        if (type == byte[].class) {
            return new PlainAdapter(EntityTable.ColumnType.BLOB) {
                @Override
                public Object readRow(Cursor cursor, int columnOffset) {
                    return cursor.getBlob(columnOffset);
                }
            };
        }
        // Returning null instead of throwing lets ClassEntityTable.adapterFor try the next
        // factory. It only throws once every factory has refused.
        return null;
    }

    /**
     * Writes the value with the ContentValues put method that matches its class.
     */
    public abstract static class PlainAdapter implements TypeAdapter<Object> {
        public final EntityTable.ColumnType columnType;

        public PlainAdapter(EntityTable.ColumnType columnType) {
            this.columnType = columnType;
        }

        @Override
        public EntityTable.ColumnType getColumnType() {
            return columnType;
        }

        @Override
        public void bindTo(Object value, String name, ContentValues values) {
            // ClassEntityTable never calls this with null. A value of a class not listed here
            // reaches the String cast, so String values work and any other class throws
            // ClassCastException.
            if (value instanceof Long) values.put(name, (Long) value);
            else if (value instanceof Integer) values.put(name, (Integer) value);
            else if (value instanceof Short) values.put(name, (Short) value);
            else if (value instanceof Boolean) values.put(name, (Boolean) value);
            else if (value instanceof Double) values.put(name, (Double) value);
            else if (value instanceof Float) values.put(name, (Float) value);
            else if (value instanceof byte[]) values.put(name, (byte[]) value);
            else values.put(name, (String) value);
        }
    }
}
