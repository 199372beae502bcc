/*
 * Adapts a cursor and an entity table into a Java Iterable. Each iterator wraps the cursor in a
 * ColumnMappingCursor, rewinds it, and builds one entity per row through table.fromCursor.
 */
package com.prinevia;

import android.database.Cursor;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the rows of a cursor as entities. Each row is read through a ColumnMappingCursor,
 * so the table sees its columns in the order of its getColumns(). close() closes the cursor.
 */
public class CursorIterable<T> implements Iterable<T> {
    public final Cursor cursor;
    public final EntityTable<T> table;

    public CursorIterable(Cursor cursor, EntityTable<T> table) {
        this.cursor = cursor;
        this.table = table;
    }

    @Override
    public Iterator<T> iterator() {
        // Every call to iterator() makes a new wrapper and rewinds it to before the first row.
        // Iterating a second time therefore reads the rows again from the top.
        final Cursor rows = new ColumnMappingCursor(cursor, table.getColumns());
        rows.moveToPosition(-1);
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                // With 3 rows, positions -1, 0 and 1 give true and position 2 gives false. An
                // empty cursor compares -1 < -1 and gives false at once.
                return rows.getPosition() < rows.getCount() - 1;
            }

            @Override
            public T next() {
                if (!rows.moveToNext()) {
                    throw new NoSuchElementException();
                }
                return table.fromCursor(rows);
            }
        };
    }

    /**
     * A second call does nothing, because the cursor is already closed.
     */
    public void close() {
        if (!cursor.isClosed()) {
            cursor.close();
        }
    }
}
