/*
 * Turns entity table descriptions into SQL on a SQLiteDatabase. createTable and upgradeTable build
 * DDL from a list of EntityTable.Column, and both end in createIndexes. createIndexes groups
 * DbColumn and DbIndex annotations into named single or composite indexes. insert and remove find
 * the entity's table through manager.converterFor and quote its name before handing values or ids
 * to the database. The DDL methods act on the database passed to them, while insert and remove act
 * on the db field.
 */
package com.prinevia;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes the registered entities of a manager in one database: creates and upgrades
 * their tables, inserts rows and removes entities by id.
 */
public class EntityDao {
    public final EntityManager manager;
    public final SQLiteDatabase db;

    public EntityDao(EntityManager manager, SQLiteDatabase db) {
        this.manager = manager;
        this.db = db;
    }

    /**
     * Quotes a table or column name for SQL.
     */
    public String quote(String name) {
        // Double quotes let reserved words and mixed case serve as identifiers, so order becomes
        // "order".
        return "\"" + name + "\"";
    }

    /**
     * Creates the table with an autoincrement "_id" key and one column per table column (JOIN
     * columns are not stored), then its indexes.
     */
    public void createTable(SQLiteDatabase db, String table, List<EntityTable.Column> columns) {
        // The key is always declared here. That is why a table column named _id is skipped below
        // instead of being declared twice.
        StringBuilder sql = new StringBuilder("create table ").append(quote(table))
                .append(" (_id integer primary key autoincrement");
        for (EntityTable.Column column : columns) {
            if (column.type == EntityTable.ColumnType.JOIN || "_id".equals(column.name)) {
                continue;
            }
            // The column type is appended by its string form. No NOT NULL or default is added, so
            // a row may leave any column null.
            sql.append(", ").append(quote(column.name)).append(' ').append(column.type);
        }
        sql.append(')');
        db.execSQL(sql.toString());
        createIndexes(db, table, columns);
    }

    /**
     * Adds the columns the table lacks, as listed by the rows ("name" column) of
     * "pragma table_info", then creates the indexes that do not exist yet.
     */
    public void upgradeTable(SQLiteDatabase db, String table, Cursor tableInfo, List<EntityTable.Column> columns) {
        Set<String> existing = new HashSet<>();
        // The lookup is lower-cased because SQLite compares identifiers case-insensitively. An
        // existing column "Name" therefore stops "name" from being added again.
        int nameIndex = tableInfo.getColumnIndex("name");
        // tableInfo must start before its first row, as a fresh query does. Rows it has already
        // passed are not read.
        while (tableInfo.moveToNext()) {
            existing.add(tableInfo.getString(nameIndex).toLowerCase(Locale.US));
        }
        for (EntityTable.Column column : columns) {
            if (column.type == EntityTable.ColumnType.JOIN || existing.contains(column.name.toLowerCase(Locale.US))) {
                continue;
            }
            // Columns are only ever added. Columns dropped from the class, or given a new type,
            // stay as they are in the table.
            db.execSQL("alter table " + quote(table) + " add column " + quote(column.name) + " " + column.type);
        }
        // The index statements use "if not exists", so running them on every upgrade only adds the
        // indexes that are new.
        createIndexes(db, table, columns);
    }

    /**
     * Creates the indexes the columns' DbColumn annotations ask for. A column with no index names
     * gets an index of its own (unique when DbColumn.unique()); a unique column with index names
     * gets its own unique index as well. Columns sharing an index name form one index, in DbIndex
     * order.
     */
    public void createIndexes(SQLiteDatabase db, String table, List<EntityTable.Column> columns) {
        Map<String, List<IndexPart>> indexes = new LinkedHashMap<>();
        Set<String> uniqueIndexes = new HashSet<>();
        for (EntityTable.Column column : columns) {
            DbColumn constraints = column.constraints;
            if (constraints == null || column.type == EntityTable.ColumnType.JOIN) {
                continue;
            }
            // named is true when the column takes part in any named index, plain or unique.
            boolean named = constraints.indexNames().length > 0 || constraints.uniqueNames().length > 0;
            // For table Item, a column code with unique() and no index names gives a unique index
            // Item_code on ("code"). A column whose DbColumn sets nothing still gets a plain index
            // Item_code, because named is false.
            if (constraints.unique() || !named) {
                String name = table + "_" + column.name;
                // An index of a single column uses order 0 and no ASC or DESC.
                addPart(indexes, name, new IndexPart(0, quote(column.name)));
                if (constraints.unique()) {
                    uniqueIndexes.add(name);
                }
            }
            // Parts with the same index name can come from several columns. For example, columns a
            // and b both naming "by_ab", with orders 1 and 0, make one index that lists b first.
            for (DbIndex index : constraints.indexNames()) {
                addPart(indexes, index.indexName(), new IndexPart(index.order(),
                        quote(column.name) + (index.ascending() ? " ASC" : " DESC")));
            }
            for (DbIndex index : constraints.uniqueNames()) {
                addPart(indexes, index.indexName(), new IndexPart(index.order(),
                        quote(column.name) + (index.ascending() ? " ASC" : " DESC")));
                // Once any column lists an index name as unique, the whole index with that name is
                // created unique, including parts added through indexNames.
                uniqueIndexes.add(index.indexName());
            }
        }
        // LinkedHashMap keeps index names in the order they were first seen, so the statements run
        // in column order.
        for (Map.Entry<String, List<IndexPart>> index : indexes.entrySet()) {
            List<IndexPart> parts = index.getValue();
            // Collections.sort is stable, so parts with equal order keep their column order.
            Collections.sort(parts, new Comparator<IndexPart>() {
                @Override
                public int compare(IndexPart a, IndexPart b) {
                    return Integer.compare(a.order, b.order);
                }
            });
            // For example, this builds: create unique index if not exists "Item_code" on "Item"
            // ("code").
            StringBuilder sql = new StringBuilder("create ")
                    .append(uniqueIndexes.contains(index.getKey()) ? "unique index" : "index")
                    .append(" if not exists ").append(quote(index.getKey()))
                    .append(" on ").append(quote(table)).append(" (");
            for (int i = 0; i < parts.size(); i++) {
                sql.append(i > 0 ? ", " : "").append(parts.get(i).sql);
            }
            db.execSQL(sql.append(')').toString());
        }
    }

    private static void addPart(Map<String, List<IndexPart>> indexes, String name, IndexPart part) {
        List<IndexPart> parts = indexes.get(name);
        if (parts == null) {
            parts = new ArrayList<>();
            indexes.put(name, parts);
        }
        parts.add(part);
    }

    /**
     * One column of an index, with its place in the index.
     */
    public static class IndexPart {
        public final int order;
        public final String sql;

        public IndexPart(int order, String sql) {
            this.order = order;
            this.sql = sql;
        }
    }

    /**
     * Inserts a row into the entity's table and returns its row id. A row that carries an "_id"
     * replaces the row with that id. Constraint violations throw SQLiteConstraintException.
     */
    public long insert(Class<?> entityClass, ContentValues values) {
        // Only the table name is used here. The values must already hold the column names, for
        // example as fillContentValues writes them.
        String table = quote(manager.converterFor(entityClass).getTableName());
        // With no "_id" entry, as ClassEntityTable writes for a null id, the database assigns the
        // id and insertOrThrow returns it.
        Long id = values.getAsLong("_id");
        if (id == null) {
            return db.insertOrThrow(table, null, values);
        }
        // replaceOrThrow removes any row that conflicts on a unique constraint and then inserts
        // this one. Values with _id 7 therefore overwrite row 7, or create it, and 7 is returned.
        db.replaceOrThrow(table, "_id", values);
        return id;
    }

    /**
     * Deletes the entity's row by its id; an entity without an id is not deleted.
     *
     * @return true if a row was deleted
     */
    @SuppressWarnings("unchecked")
    public <T> boolean remove(T entity) {
        // The table is found by the entity's runtime class, so a subclass instance uses its own
        // class's table.
        EntityTable<T> table = manager.converterFor((Class<T>) entity.getClass());
        Long id = table.getId(entity);
        if (id == null) {
            return false;
        }
        // The id is bound as text, and the integer key's affinity makes SQLite compare it as a
        // number. Deleting an id that is already gone returns false.
        return db.delete(quote(table.getTableName()), "_id = ?", new String[]{String.valueOf(id)}) > 0;
    }
}
