/*
 * Describes how a type maps to a database table: its table name, id access, conversion to
 * ContentValues and from a Cursor, and its list of columns. Column pairs a name and a ColumnType
 * with its DbColumn constraints.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface EntityTable<T> {
    String getTableName();
    Long getId(T obj);
    void setId(Long id, T obj);
    void fillContentValues(T obj, ContentValues contentValues);
    T fromCursor(Cursor cursor);
    List<Column> getColumns();

    enum ColumnType {
        TEXT,
        INTEGER,
        REAL,
        BLOB,
        JOIN
    }

    class Column {
        public final String name;
        public final ColumnType type;
        public final DbColumn constraints;

        public Column(String name, ColumnType type, DbColumn constraints) {
            this.name = name;
            this.type = type;
            this.constraints = constraints;
        }

        /**
         * Two columns are equal when name and type match, without comparing constraints; a String
         * is compared against the name alone, e.g. a column named id equals "id".
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Column) {
                Column other = (Column) obj;
                return other.name.equals(this.name) && other.type == this.type;
            } else if (obj instanceof String) {
                return this.name.equals(obj);
            } else {
                return super.equals(obj);
            }
        }

        /**
         * Only the name feeds the hash, so two equal Columns always hash alike.
         */
        @Override
        public int hashCode() {
            return name.hashCode() * 37;
        }
    }

}
