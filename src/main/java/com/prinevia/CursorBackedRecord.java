/*
 * Pairs a database Cursor with the ServiceFacade base, which receives the EntityManager.
 */
package com.prinevia;

import android.database.Cursor;

public class CursorBackedRecord extends ServiceFacade {
    public final Cursor cursor;

    public CursorBackedRecord(EntityManager entityManager, Cursor cursor) {
        super(entityManager);
        this.cursor = cursor;
    }
}
