package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stores one field value in a column and reads it back.
 */
public interface TypeAdapter<T> {
    /**
     * The column type for the field, or null when the field is not stored.
     */
    EntityTable.ColumnType getColumnType();

    /**
     * Puts the non-null value under the column name.
     */
    void bindTo(T value, String name, ContentValues values);

    /**
     * Reads the non-null value at the column index.
     */
    T readRow(Cursor cursor, int columnOffset);
}
