package com.prinevia;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zdeviceevents.ZDeviceEvents;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The DatabaseHelper is responsible for initializing the SQLite database.
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Path of the file the helper opens, resolved from the same name passed to the superclass, so
     * the recovery code below deletes that same file.
     */
    public final File databaseFile;

    /**
     * One shared handler, passed to every helper instance; it keeps no state of its own.
     */
    public static final CorruptionHandler corruptionHandler = new CorruptionHandler();

    static {
        // Register the entity classes that get a table in the database.
        EntityRegistries.manager.registeredEntities.add(Threat.class);
        EntityRegistries.manager.registeredEntities.add(WifiConnection.class);
    }

    /**
     * Empty on purpose: calling it loads the class, which runs the static block that registers the
     * entity classes before any table is created.
     */
    public static void warmUp() {

    }

    /**
     * Constructs a new DatabaseHelper.
     *
     * @param context Context to use to open or create the database
     */
    public DatabaseHelper(Context context) {
        // Schema version 8. Opening a file with a lower version runs onUpgrade; a higher version
        // runs onDowngrade, which always throws.
        super(context, "zdetection.db", null, 8, corruptionHandler);
        databaseFile = context.getDatabasePath("zdetection.db");
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        // On the exception thrown by onDowngrade, the file is deleted and the open is retried
        // once, so an empty database is created. Any other failure, and a second one, reaches the
        // caller.
        try {
            return super.getReadableDatabase();
        } catch (DowngradeException exception) {
            String caught = "\tCaught: " + exception;
            String file = "\tFile: " + databaseFile.getAbsolutePath();
            String deleted = "\tDeleted the DB due to the db downgrade: " +
                    databaseFile.delete();
        }
        return super.getReadableDatabase();
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        // Same recovery as getReadableDatabase: after a downgrade, delete the file, then retry once.
        try {
            return super.getWritableDatabase();
        } catch (DowngradeException exception) {
            String caught = "\tCaught: " + exception;
            String file = "\tFile: " + databaseFile.getAbsolutePath();
            String deleted = "\tDeleted the DB due to the onDownGradeFailedException(): " +
                    databaseFile.delete();
        }
        return super.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // Create a table for every registered entity class.
        EntityDao dao = new EntityDao(EntityRegistries.manager, database);
        for (Class entityClass : Collections.unmodifiableSet(dao.manager.registeredEntities)) {
            EntityTable table = dao.manager.converterFor(entityClass);
            dao.createTable(dao.db, table.getTableName(), table.getColumns());
        }
    }

    /**
     * Downgrading the DB - if the device manages to install an older app version, it will throw
     * SQLiteException. In this case, we will catch the exception and drop the DB
     */
    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String message = "onDowngrade(" + oldVersion + "," + newVersion + ")";
        // Always throws, so data is never opened under an older schema; the getters catch this and
        // recreate the file.
        throw new DowngradeException();
    }

    /**
     * Thrown by onDowngrade alone, so the getters delete the file only for a downgrade.
     */
    private static class DowngradeException extends SQLiteException {
        DowngradeException() {
            super("Downgrade Exception");
        }
    }

    /**
     * Upgrading the DB - creates the tables that don't exist yet and upgrades the existing ones
     * to the registered columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        String message = "Upgrading database from:" + oldVersion + "to: " + newVersion;
        EntityDao dao = new EntityDao(EntityRegistries.manager, database);
        for (Class entityClass : Collections.unmodifiableSet(dao.manager.registeredEntities)) {
            EntityTable table = dao.manager.converterFor(entityClass);
            SQLiteDatabase db = dao.db;
            String tableName = table.getTableName();
            List columns = table.getColumns();
            // table_info returns one row per existing column. Zero rows means the table is missing
            // and is created; otherwise the column rows are passed to upgradeTable.
            Cursor cursor = db.rawQuery("pragma table_info('" + tableName + "')", null);
            try {
                if (cursor.getCount() == 0) {
                    dao.createTable(db, tableName, columns);
                } else {
                    dao.upgradeTable(db, tableName, cursor, columns);
                }
            } finally {
                // Closed even when createTable or upgradeTable throws.
                cursor.close();
            }
        }
    }

    public static class CorruptionHandler implements DatabaseErrorHandler {
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            String message = "onCorruption(" + (dbObj != null ? dbObj.getPath() : "") + ")";

            if (dbObj != null) {
                try {
                    // A failed close is ignored so that the file is still deleted.
                    dbObj.close();
                } catch (SQLiteException e) {
                }
                File file = new File(dbObj.getPath());
                boolean deleted = file.delete();
                // Scan state is reset only if the file was really deleted; if the delete fails,
                // nothing below runs.
                if (deleted) {
                    // Reset the malware scan date and the last scan data since the database was deleted.
                    ZipsStatistics.setStat("STAT_MALWARE_DATE", 0L);

                    // Without an app context, the saved last-scan data is left alone, but the
                    // event is still sent.
                    if (ZDetectionInternal.getAppContext() != null) {
                        SharedPreferences lastScan = ZDetectionInternal.getAppContext().getSharedPreferences("last_mal_scan", Context.MODE_PRIVATE);
                        lastScan.edit().clear().apply();
                    }
                    ZDeviceEvents.getInstance().submit("com.prinevia.rules.updated");
                }

                String result = "\tdeleted=" + deleted;
            }
        }
    }

}
