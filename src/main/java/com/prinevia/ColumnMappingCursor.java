/*
 * Wraps a Cursor so callers read columns by their position in a fixed list of names instead of by
 * the wrapped cursor's own layout. The constructor resolves each name to the wrapped cursor's
 * index once, into columnIndices, and every typed getter translates the caller's position through
 * that table. A name the wrapped cursor lacks reads as null, zero or isNull true rather than
 * failing. Lookup by name is blocked, so callers must rely on the order of the list they passed
 * in.
 */
package com.prinevia;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.Arrays;
import java.util.List;

public class ColumnMappingCursor extends CursorWrapper {
  /**
   * columnIndices[i] is the wrapped cursor's index for the i-th requested name, or -1 when it
   * lacks that column; it keeps the full requested length even after columnNames is trimmed.
   */
  public final int[] columnIndices;
  public String[] columnNames;

  public ColumnMappingCursor(Cursor target, List<EntityTable.Column> columns) {
    this(target, columnNamesOf(columns));
  }

  public static String[] columnNamesOf(List<EntityTable.Column> columns) {
    int len = columns.size();
    String[] list = new String[len];
    for (int i = len - 1; i >= 0; --i) list[i] = columns.get(i).name;
    return list;
  }

  public ColumnMappingCursor(Cursor target, final String[] names) {
    super(target);
    columnNames = names;
    columnIndices = new int[columnNames.length];
    // Prefilled with -1 so any slot not resolved reads as missing.
    Arrays.fill(columnIndices, -1);
    target.getColumnNames();
    // trimColumns must run after columnIndices is allocated, because it fills that array as it
    // goes.
    columnNames = trimColumns(names);
  }

  // Maps each requested name to its index in the wrapped cursor and drops trailing columns it lacks.
  public final String[] trimColumns(final String[] names) {
    // lastcol starts at 0, so with a non-empty list the first name is kept even if no name
    // resolves; e.g. names [id, title, extra] where only the first two exist gives indices like
    // [3, 5, -1], lastcol 1, and columnNames [id, title].
    int lastcol = 0;
    for (int i = 0; i < names.length; ++i) {
      // super is called because this class's own getColumnIndex always throws.
      columnIndices[i] = super.getColumnIndex(names[i]);
      if (columnIndices[i] != -1) lastcol = i;
    }
    // The increment turns the last found position into a length; when it equals names.length
    // nothing is cut and the same array comes back.
    if (++ lastcol < names.length) {
      String[] newnames = new String[lastcol];
      System.arraycopy(names, 0, newnames, 0, lastcol);
      return newnames;
    }
    return names;
  }

  @Override
  public byte[] getBlob(int columnIndex) {
    int idx = columnIndices[columnIndex];
    // A missing column reads as null instead of reaching the wrapped cursor.
    if (idx == -1) return null;
    return super.getBlob(idx);
  }

  @Override
  public int getColumnCount() {
    // The count follows the trimmed names, while the getters still accept any position in the
    // original list.
    return columnNames.length;
  }

  /**
   * Both name lookups throw, so positions are never mixed up with the wrapped cursor's own
   * indices.
   */
  @Override
  public int getColumnIndex(String columnName) {
    throw new RuntimeException("Don't use getColumnIndex(), but use the indices supplied in the constructor.\n" +
        "For use in an EntityConverter, the columns and indices are always in the same order as returned from EntityConverter.getColumns()");
  }

  @Override
  public int getColumnIndexOrThrow(String columnName) {
    throw new RuntimeException("Don't use getColumnIndex(), but use the indices supplied in the constructor.\n" +
        "For use in an EntityConverter, the columns and indices are always in the same order as returned from EntityConverter.getColumns()");
  }

  @Override
  public String[] getColumnNames() {
    return columnNames;
  }

  @Override
  public double getDouble(int columnIndex) {
    int idx = columnIndices[columnIndex];
    if (idx == -1) return 0;
    return super.getDouble(idx);
  }

  @Override
  public float getFloat(int columnIndex) {
    int idx = columnIndices[columnIndex];
    if (idx == -1) return 0;
    return super.getFloat(idx);
  }

  @Override
  public int getInt(int columnIndex) {
    int idx = columnIndices[columnIndex];
    if (idx == -1) return 0;
    return super.getInt(idx);
  }

  @Override
  public long getLong(int columnIndex) {
    int idx = columnIndices[columnIndex];
    if (idx == -1) return 0;
    return super.getLong(idx);
  }

  @Override
  public short getShort(int columnIndex) {
    int idx = columnIndices[columnIndex];
    if (idx == -1) return 0;
    return super.getShort(idx);
  }

  @Override
  public String getString(int columnIndex) {
    int idx = columnIndices[columnIndex];
    if (idx == -1) return null;
    return super.getString(idx);
  }

  @Override
  public boolean isNull(int columnIndex) {
    int idx = columnIndices[columnIndex];
    // A missing column reports as null, matching getString and getBlob returning null for it.
    if (idx == -1) return true;
    return super.isNull(idx);
  }
}
