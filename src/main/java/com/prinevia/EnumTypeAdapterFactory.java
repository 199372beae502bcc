/*
 * Supplies adapters that store enum fields as TEXT columns holding the constant's name and read
 * them back with Enum.valueOf. create returns null for any type that is not an enum or Enum<X>.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A source for converters of enumerations
 */
public class EnumTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public TypeAdapter<?> create(EntityManager entityManager, Type type) {
        // A parameterized Enum<X> is unwrapped to X before the class check. For example,
        // Enum<Color> becomes Color.class, which passes isEnum.
        if (type instanceof ParameterizedType) {
            if (((ParameterizedType) type).getRawType() == Enum.class) {
                type = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        if (type instanceof Class) {
            Class<?> cls = (Class<?>) type;
            if (cls.isEnum()) {
                return new EnumAdapter<>((Class) cls);
            }
        }
        return null;
    }

    public static class EnumAdapter<E extends Enum> implements TypeAdapter {
        public final Class<E> enumClass;

        public EnumAdapter(Class<E> enumClass) {
            this.enumClass = enumClass;
        }

        @Override
        public EntityTable.ColumnType getColumnType() {
            return EntityTable.ColumnType.TEXT;
        }

        @Override
        public void bindTo(Object value, String columnName, ContentValues cv) {
            // Storing name() rather than ordinal() keeps saved rows valid if constants are
            // reordered, but renaming a constant breaks reading old rows.
            cv.put(columnName, ((Enum) value).name());
        }

        @Override
        public Object readRow(Cursor rs, int column) {
            // Enum.valueOf throws IllegalArgumentException for text that matches no constant, and
            // NullPointerException for a null column value.
            return Enum.valueOf(enumClass, rs.getString(column));
        }
    }
}
