/*
 * Exposes threat records and wifi connection records from a local SQLite database to other
 * components through an Android content provider. onCreate registers the URI patterns under a
 * package-derived authority and opens the DatabaseHelper. Each query, insert, update and delete
 * call then matches the URI to a code, builds an EntityDao over a readable or writable database
 * and runs the table-specific statement. The uriMatcher and dbHelper fields set in onCreate are
 * shared by every request, so onCreate must run first. Queries on the threat collection and
 * category URIs leave out threat types the ThreatResponseManager lists as hidden, and successful
 * writes notify observers of the URI chosen by getNotificationUri.
 */
package com.prinevia.zdetection.db.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import com.prinevia.CrossProcessCursorWrapper;
import com.prinevia.CursorIterable;
import com.prinevia.DatabaseHelper;
import com.prinevia.EntityDao;
import com.prinevia.EntityRegistries;
import com.prinevia.EntityTable;
import com.prinevia.ThreatResponseManager;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.db.model.WifiConnection;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.Zcloud;

import java.util.Collection;
import java.util.HashSet;

public class ZDetectionProvider extends ContentProvider {
    /**
     * Codes returned by uriMatcher.match for the patterns registered in onCreate; a path matching
     * none of them yields UriMatcher.NO_MATCH, which every switch below sends to its default
     * branch.
     */
    private static final int THREATS = 7;
    private static final int THREAT_ID = 8;
    private static final int THREAT_UUID = 9;
    private static final int THREATS_WIFI = 11;
    private static final int THREATS_DEVICE = 12;
    private static final int THREATS_APPLICATION = 13;
    private static final int WIFI_CONNECTIONS = 14;
    private static final int WIFI_BSSID = 15;
    private static final int THREADS_WITH_TYPE = 16;
    /**
     * Built in onCreate; every request method switches on its result, so none of them works before
     * onCreate has run.
     */
    public UriMatcher uriMatcher;
    /**
     * Opened once in onCreate; each request asks it for a readable or writable database and wraps
     * that in a fresh EntityDao.
     */
    public DatabaseHelper dbHelper;

    static {
        // Runs once when the class is loaded, before any provider instance exists.
        DatabaseHelper.warmUp();
    }

    /**
     * The authority is the app's package name plus a fixed suffix, so for package com.example.app
     * it is com.example.app.zdetection.provider, and every URI helper below builds on this value.
     */
    public static String getAuthority(Context context) {
        String result;
        try {
            result = context.getPackageName();
            result = result + ".zdetection.provider";
        } catch (Exception e) {
            // Reached when the package name cannot be read, for example when context is null and
            // getPackageName throws a NullPointerException.
            result = "com.prinevia.zdetection.zdetection.provider";
        }
        return result;
    }

    public static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + getAuthority(context));
    }

    public static Uri getContentUriThreats(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/threats");
    }

    public static Uri getContentUriThreatsByType(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/threats/type");
    }

    public static Uri getContentUriThreatsNetwork(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/threats/network");
    }

    public static Uri getContentUriThreatsDevice(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/threats/device");
    }

    public static Uri getContentUriThreatsApps(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/threats/apps");
    }

    public static Uri getContentUriWifi(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/wifi");
    }

    /**
     * Maps a request uri to the uri whose observers are notified about changes.
     */
    public final Uri getNotificationUri(Uri uri) {
        // All single-threat and type URIs notify the threats collection URI, so observers of that
        // URI see any threat change. The network, apps and device category URIs are not listed and
        // fall to the base URI, like unmatched ones.
        switch (uriMatcher.match(uri)) {
            case THREATS:
            case THREAT_ID:
            case THREAT_UUID:
            case THREADS_WITH_TYPE:
                return getContentUriThreats(getContext());
            case WIFI_CONNECTIONS:
            case WIFI_BSSID:
                return getContentUriWifi(getContext());
            default:
                return getBaseUri(getContext());
        }
    }

    public final void notifyContentChanged(Uri notifyUri) {
        getContext().getContentResolver().notifyChange(notifyUri, null);
    }

    @Override
    public boolean onCreate() {

        Zcloud.no_op_load();

        // The root node carries NO_MATCH, so a URI that fits none of the patterns added below
        // makes match return -1.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(getContext()), "threats", THREATS);
        // Each * stands for exactly one path segment; for threats/id/42 the segments are [threats,
        // id, 42], and queryInternal reads the 42 with getPathSegments().get(2).
        uriMatcher.addURI(getAuthority(getContext()), "threats/id/*", THREAT_ID);
        uriMatcher.addURI(getAuthority(getContext()), "threats/uuid/*", THREAT_UUID);
        uriMatcher.addURI(getAuthority(getContext()), "threats/type/*", THREADS_WITH_TYPE);

        uriMatcher.addURI(getAuthority(getContext()), "threats/network", THREATS_WIFI);
        uriMatcher.addURI(getAuthority(getContext()), "threats/apps", THREATS_APPLICATION);
        uriMatcher.addURI(getAuthority(getContext()), "threats/device", THREATS_DEVICE);

        uriMatcher.addURI(getAuthority(getContext()), "wifi", WIFI_CONNECTIONS);
        uriMatcher.addURI(getAuthority(getContext()), "wifi/bssid/*", WIFI_BSSID);

        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final
    String[] selectionArgs, final String sortOrder) {
        Cursor cursor = queryInternal(uri, projection, selection, selectionArgs, sortOrder);
        if (cursor != null) {
            // Registering the notification URI lets the returned cursor be told about changes when
            // a later write calls notifyContentChanged on the same URI.
            cursor.setNotificationUri(getContext().getContentResolver(), getNotificationUri(uri));
        }
        return cursor;
    }

    public Cursor queryInternal(Uri uri, String[] projection, String selection, String[]
            selectionArgs, String sortOrder) {
        // only return threats that are not hidden
        ThreatResponseManager manager = ZDetectionInternal.getThreatResponseManager();
        if (manager == null) {
            // Without a ThreatResponseManager the hidden types are unknown, so an empty but
            // non-null cursor is returned and query still sets its notification URI.
            return new MergeCursor(new Cursor[0]);
        }
        Cursor cursor;
        CrossProcessCursorWrapper cursorWrapper;
        EntityDao dao;
        int matched = uriMatcher.match(uri);
        switch (matched) {
            case THREAT_ID: {
                dao = new EntityDao(EntityRegistries.manager, dbHelper.getReadableDatabase());
                // Looks up one threat by its _id taken from the third path segment; like the type
                // and UUID lookups below, this does not apply the hidden-type filter.
                cursor = dao.db.query(false, dao.quote(dao.manager.converterFor(Threat.class).getTableName()),
                        null, "_id = ?", new String[]{uri.getPathSegments().get(2)}, null, null, null, null);
                cursorWrapper = new CrossProcessCursorWrapper(cursor);
                return cursorWrapper;
            }
            case THREATS:
                dao = new EntityDao(EntityRegistries.manager, dbHelper
                        .getReadableDatabase());
                // Orders rows by mitigated ascending first, then by threatTime with the newest
                // first.
                String sort = "mitigated, threatTime DESC";
                manager = ZDetectionInternal.getThreatResponseManager();
                Collection<?> hiddenIds = manager.hiddenThreatTypeIds;
                String fullSelection = null;
                String[] fullArgs = null;
                StringBuilder where = new StringBuilder();
                boolean hasHiddenIds = hiddenIds.size() > 0;
                // With hidden ids {3, 7} and selection mitigated = ? the clause becomes
                // threatInternalId NOT IN (3,7) AND (mitigated = ?); the caller's selection is
                // wrapped in parentheses so its own OR terms cannot escape the filter.
                if (hasHiddenIds)
                    where.append("threatInternalId NOT IN ("
                            + TextUtils.join(",", hiddenIds)
                            + ")");
                // user specified selectionArgs as well:
                if (!TextUtils.isEmpty(selection)) {
                    if (hasHiddenIds)
                        where.append(" AND ");
                    where.append("(").append(selection).append(")");
                }
                fullSelection = where.toString();
                // Caller arguments are passed only when some clause exists; with no hidden ids and
                // no selection the query runs with a null selection and returns every threat row.
                if (!TextUtils.isEmpty(fullSelection)) {
                    fullArgs = selectionArgs;
                } else {
                    fullSelection = null;
                }
                cursor = dao.db.query(false, dao.quote(dao.manager.converterFor(Threat.class).getTableName()),
                        null, fullSelection, fullArgs, null, null, sort, null);
                cursorWrapper = new CrossProcessCursorWrapper(cursor);
                return cursorWrapper;
            case THREADS_WITH_TYPE: {
                dao = new EntityDao(EntityRegistries.manager, dbHelper.getReadableDatabase());
                // Returns every threat whose threatInternalId equals the type id in the third
                // segment, for example threats/type/5 gives type 5.
                cursor = dao.db.query(false, dao.quote(dao.manager.converterFor(Threat.class).getTableName()),
                        null, "threatInternalId = ?", new String[]{uri.getPathSegments().get(2)}, null, null,
                        null, null);
                cursorWrapper = new CrossProcessCursorWrapper(cursor);
                return cursorWrapper;
            }

            case THREAT_UUID: {
                dao = new EntityDao(EntityRegistries.manager, dbHelper.getReadableDatabase());
                cursor = dao.db.query(false, dao.quote(dao.manager.converterFor(Threat.class).getTableName()),
                        null, "threatUUID = ?", new String[]{uri.getPathSegments().get(2)}, null, null, null, null);
                cursorWrapper = new CrossProcessCursorWrapper(cursor);
                return cursorWrapper;
            }
            case WIFI_CONNECTIONS:
                dao = new EntityDao(EntityRegistries.manager, dbHelper.getReadableDatabase());
                // Every wifi connection the caller's selection matches, newest first, unwrapped like
                // the bssid lookup below.
                return dao.db.query(false, dao.quote(dao.manager.converterFor(WifiConnection.class).getTableName()),
                        null, selection, selectionArgs, null, null, "connectTime DESC", null);
            // Returns every connection recorded for the bssid in the third segment, newest
            // connectTime first; the caller's selection is not used here.
            case WIFI_BSSID:
                dao = new EntityDao(EntityRegistries.manager, dbHelper.getReadableDatabase());
                cursor = dao.db.query(false, dao.quote(dao.manager.converterFor(WifiConnection.class).getTableName()),
                        null, "bssid = ?", new String[]{uri.getPathSegments().get(2)}, null, null,
                        "connectTime DESC", null);
                return cursor;
            case THREATS_APPLICATION:
            case THREATS_DEVICE:
            case THREATS_WIFI:
                dao = new EntityDao(EntityRegistries.manager, dbHelper
                        .getReadableDatabase());
                manager = ZDetectionInternal.getThreatResponseManager();
                hiddenIds = manager.hiddenThreatTypeIds;
                // collect the visible threat types of the requested category
                ThreatCategory cat;
                HashSet<Integer> ids = new HashSet<>();
                // Keeps each ThreatType that is not hidden and belongs to the requested category.
                // For threats/network with NETWORK types 2 and 4 and type 4 hidden, ids ends as
                // {2}.
                for (ThreatType type : ThreatType.values()) {
                    if (hiddenIds.contains(type.getValue()))
                        continue;
                    // The category is derived from matched on each pass, so THREATS_DEVICE and any
                    // other code fall to DEVICE.
                    switch (matched) {
                        case THREATS_WIFI:
                            cat = ThreatCategory.NETWORK;
                            break;
                        case THREATS_APPLICATION:
                            cat = ThreatCategory.APPLICATION;
                            break;
                        case THREATS_DEVICE:
                        default:
                            cat = ThreatCategory.DEVICE;
                            break;
                    }
                    if (type.getCategory() == cat)
                        ids.add(type.getValue());
                }
                // now make it show only this type:
                where = new StringBuilder();
                where.append("threatInternalId  IN ("
                        + TextUtils.join(",", ids)
                        + ")");
                // The IN clause is always present here, so a caller's selection is always joined
                // with AND and wrapped in parentheses.
                if (!TextUtils.isEmpty(selection)) {
                    where.append(" AND ");
                    where.append("(").append(selection).append(")");
                }
                fullSelection = where.toString();
                // The caller's selectionArgs are passed as they are, since the IN list holds
                // literal ids and adds no placeholders.
                cursor = dao.db
                        .query(false, dao.quote(dao.manager.converterFor(Threat.class).getTableName())
                                , null, fullSelection, selectionArgs, null, null, "mitigated, threatTime DESC", null);

                cursorWrapper = new CrossProcessCursorWrapper(cursor);
                return cursorWrapper;
            default:
                // Any URI outside the cases above, including one that matched nothing, fails the
                // query with an exception.
                throw new RuntimeException("Unknown URI");
        }
    }

    @Override
    public String getType(Uri uri) {
        // Stays null for the category URIs and for URIs that match no pattern.
        String result = null;
        int matched = uriMatcher.match(uri);
        switch (matched) {
            case THREAT_ID:
            case THREAT_UUID:
                result = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.threat";
                break;
            case THREATS:
            case THREADS_WITH_TYPE:
                result = "vnd.android.cursor.dir/vnd.com.prinevia.zdetection.provider.threat";
                break;

            case WIFI_CONNECTIONS:
            case WIFI_BSSID:
                result = "vnd.android.cursor.item/vnd.com.prinevia.zdetection.provider.wifi";
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Observers are notified only after the insert succeeds; a constraint violation returns
        // null and sends no notification.
        try {
            Uri result = insertInternal(uri, values);
            notifyContentChanged(getNotificationUri(uri));
            return result;
        } catch (SQLiteConstraintException e) {
            // the row already exists
            return null;
        }
    }

    /**
     * Every threat URI, whatever its id, UUID or type segment, inserts a new row into the Threat
     * table, and only the wifi collection URI accepts wifi rows.
     */
    public final Uri insertInternal(Uri uri, ContentValues values) {
        long rowId;
        switch (uriMatcher.match(uri)) {
            case THREATS:
            case THREAT_ID:
            case THREAT_UUID:
            case THREADS_WITH_TYPE: {
                // The forensic JSON value is passed through CrossProcessCursorWrapper.a and the
                // result is stored in its place before the row is written.
                values.put("threatForensicJSON", CrossProcessCursorWrapper.a(values
                        .getAsString("threatForensicJSON")));
                rowId = new EntityDao(EntityRegistries.manager, dbHelper.getWritableDatabase())
                        .insert(Threat.class, values);
                return Uri.parse(getContentUriThreats(getContext()) + "/id/" + rowId);
            }
            case WIFI_CONNECTIONS:
                new EntityDao(EntityRegistries.manager, dbHelper.getWritableDatabase())
                        .insert(WifiConnection.class, values);
                // The returned URI uses the inserted bssid, so it matches WIFI_BSSID and queries
                // every connection for that bssid, not only the new row.
                return Uri.parse(getContentUriWifi(getContext()) + "/bssid/" +
                        values.getAsString("bssid"));
            default:
                throw new RuntimeException("Uri " + uri + " does not allow inserts");
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified even when no row changed, and before the notification runs,
        // updateInternal has either returned or thrown.
        int result = updateInternal(uri, values, selection, selectionArgs);
        notifyContentChanged(getNotificationUri(uri));
        return result;
    }

    private int updateInternal(Uri uri, ContentValues values, String selection, String[]
            selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case THREAT_UUID:
                String[] args = {uri.getPathSegments().get(2)};
                // Addresses the table by the literal name Threat rather than through the EntityDao
                // converter, so this name has to agree with the table name used elsewhere; only
                // the row with the UUID from the third segment is changed.
                return dbHelper.getWritableDatabase().update("Threat", values,
                        "threatUUID = ?", args);
            case WIFI_CONNECTIONS:
                EntityDao dao = new EntityDao(EntityRegistries.manager, dbHelper.getWritableDatabase());
                // Applies the caller's selection directly; a null selection makes
                // SQLiteDatabase.update change every wifi row.
                return dao.db.update(dao.quote(dao.manager.converterFor(WifiConnection.class).getTableName()),
                        values, selection, selectionArgs);
            default:
                throw new RuntimeException("Uri " + uri + " does not allow updates");
        }
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers are notified inside deleteInternal once the rows are removed.
        return deleteInternal(uri, selection, selectionArgs);
    }

    private int deleteInternal(Uri uri, String selection, String[] selectionArgs) {
        int matched = uriMatcher.match(uri);
        final EntityDao dao;
        switch (matched) {
            case THREATS:
                if (uri.getPathSegments().size() != 1)
                    throw new RuntimeException("Uri " + uri + " does not allow individual deletes.");

                dao = new EntityDao(EntityRegistries.manager, dbHelper.getWritableDatabase());
                EntityTable table = dao.manager.converterFor(Threat.class);
                // Selection and selectionArgs are not used here; every threat row is read and
                // turned into a Threat entity so that dao.remove can delete each one.
                Cursor cursor = dao.db.query(false, dao.quote(table.getTableName()), null, null, null,
                        null, null, null, null);
                final CursorIterable<Threat> iterable = new CursorIterable<>(cursor, table);
                int rowsDeleted = 0;
                try {
                    for (Threat t : iterable) {
                        dao.remove(t);
                        rowsDeleted++;
                    }
                } finally {
                    // Closing in finally releases the cursor even when a remove throws partway
                    // through, in which case the rows removed before the failure stay deleted and
                    // no notification is sent.
                    iterable.close();
                }
                // rowsDeleted counts the entities passed to dao.remove, which equals the rows read
                // from the table when the loop finishes.
                notifyContentChanged(getNotificationUri(uri));
                return rowsDeleted;
            default:
                throw new RuntimeException("Uri " + uri + " does not allow deletes. Match=" +
                        matched);
        }
    }
}
