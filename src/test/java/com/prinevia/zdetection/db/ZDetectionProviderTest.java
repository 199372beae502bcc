/*
 * These Robolectric tests drive the threat database only through the app's ContentResolver and the
 * provider's URIs, never by opening tables directly, except for the hand-written old file in the
 * upgrade test. newThreat builds a threat the way the engine does, insert stores it through the
 * Threat converter at the threats uri, and uuids reads back the threatUUID column of any query.
 * The hiding test adds type ids to the threat response manager's hidden set, and the @After method
 * empties that set so the other tests see every type. The upgrade test runs under a plain
 * Application, so nothing opens the database before it writes a version-7 file.
 */
package com.prinevia.zdetection.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import com.prinevia.EntityRegistries;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The threat database through the provider's URIs, the hidden types, and the schema upgrade. */
@RunWith(RobolectricTestRunner.class)
public class ZDetectionProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every insert, query, update and delete below goes through this resolver, so each call is
     * matched by the provider's URI rules rather than reaching SQLite directly.
     */
    private final ContentResolver resolver = app.getContentResolver();

    @Test
    public void threatAndWifiRowsThroughTheProviderUris() throws Exception {
        Threat threat = newThreat(ThreatType.ROGUE_ACCESS_POINT);
        Uri inserted = insert(threat);
        // An inserted threat's uri is the threats uri plus "/id/" and the new row id, for example
        // ".../id/1" for the first row.
        assertEquals(ZDetectionProvider.getContentUriThreats(app) + "/id/" + inserted.getLastPathSegment(),
                inserted.toString());
        // A second threat, this one in the device category, so the category and delete checks
        // below have two rows to tell apart.
        insert(newThreat(ThreatType.DEVICE_ROOTED));

        // Read back by the returned uri.
        assertEquals(List.of(threat.threatUUID), uuids(inserted, null, null));

        // Mitigated as the threat screens do it (update through threats/uuid/<uuid>).
        threat.setMitigated(app, true);
        // setMitigated can update the right row only because insert copied the row id onto
        // threat._id; the rooted threat is not returned, so the update touched just the one row.
        assertEquals(List.of(threat.threatUUID),
                uuids(ZDetectionProvider.getContentUriThreats(app), "mitigated = ?", new String[] {"1"}));

        // Filtered by category.
        assertEquals(List.of(threat.threatUUID), uuids(ZDetectionProvider.getContentUriThreatsNetwork(app), null, null));
        // The rooted-device threat is the one row under the device uri, and neither threat belongs
        // to the apps category.
        assertEquals(1, uuids(ZDetectionProvider.getContentUriThreatsDevice(app), null, null).size());
        assertEquals(0, uuids(ZDetectionProvider.getContentUriThreatsApps(app), null, null).size());

        // Deleted: the threats uri removes every threat.
        assertEquals(2, resolver.delete(ZDetectionProvider.getContentUriThreats(app), null, null));
        // The delete count of 2 matches both inserted threats, and the table is now empty.
        assertEquals(0, uuids(ZDetectionProvider.getContentUriThreats(app), null, null).size());

        // A Wi-Fi connection: inserted, read back by its bssid, updated.
        ContentValues wifi = new ContentValues();
        wifi.put("bssid", "00:11:22:33:44:55");
        wifi.put("connectTime", 1000L);
        Uri wifiUri = resolver.insert(ZDetectionProvider.getContentUriWifi(app), wifi);
        // Wi-Fi rows are addressed by bssid, not by row id, so the returned uri ends in "/bssid/"
        // followed by the inserted bssid.
        assertEquals(ZDetectionProvider.getContentUriWifi(app) + "/bssid/00:11:22:33:44:55", wifiUri.toString());
        wifi.put("connectTime", 2000L);
        // The update is selected by bssid and changes exactly one row; the query on wifiUri then
        // reads back the new connectTime of 2000.
        assertEquals(1, resolver.update(ZDetectionProvider.getContentUriWifi(app), wifi, "bssid = ?",
                new String[] {"00:11:22:33:44:55"}));
        try (Cursor cursor = resolver.query(wifiUri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(2000L, cursor.getLong(cursor.getColumnIndexOrThrow("connectTime")));
        }
        // Wi-Fi rows are never deleted through the provider, and unknown uris are refused.
        try {
            resolver.delete(ZDetectionProvider.getContentUriWifi(app), null, null);
            fail("wifi delete");
        } catch (RuntimeException expected) {
            // The refusal surfaces as a RuntimeException, and only its message is checked.
            assertTrue(expected.getMessage().contains("does not allow deletes"));
        }
        try {
            // A path under the base uri that no rule matches fails on query with exactly the
            // message "Unknown URI".
            resolver.query(Uri.withAppendedPath(ZDetectionProvider.getBaseUri(app), "other"), null, null, null, null);
            fail("unknown uri");
        } catch (RuntimeException expected) {
            assertEquals("Unknown URI", expected.getMessage());
        }
    }

    /** The threat response manager is one per process (ZDetectionInternal's); the hidden ids set here are dropped. */
    @After
    public void showAllTypes() {
        ZDetectionInternal.getThreatResponseManager().hiddenThreatTypeIds.clear();
    }

    @Test
    public void hiddenThreatTypesAreNotListed() throws Exception {
        // Two network threats and one device threat, so hiding one network type leaves a row in
        // each category.
        Threat rogue = newThreat(ThreatType.ROGUE_ACCESS_POINT);
        Threat arp = newThreat(ThreatType.ARP_MITM);
        Threat rooted = newThreat(ThreatType.DEVICE_ROOTED);
        insert(rogue);
        insert(arp);
        insert(rooted);
        // Types are hidden by their numeric value, the same value newThreat stores as the
        // forensics "type".
        ZDetectionInternal.getThreatResponseManager().hiddenThreatTypeIds.add(ThreatType.ROGUE_ACCESS_POINT.getValue());

        assertEquals(List.of(arp.threatUUID), uuids(ZDetectionProvider.getContentUriThreatsNetwork(app), null, null));
        // The list of all threats also leaves out the hidden rogue access point, so 2 of the 3
        // rows remain.
        assertEquals(2, uuids(ZDetectionProvider.getContentUriThreats(app), null, null).size());
        // A caller's selection with OR narrows the lists, it does not widen them.
        String[] anyState = {"1", "0"};
        // The two arguments cover both mitigated values 1 and 0, so the selection alone would
        // match any row holding either value; the counts staying at 2 and 1 show that the
        // hidden-type condition still applies alongside it.
        assertEquals(2, uuids(ZDetectionProvider.getContentUriThreats(app), "mitigated = ? OR mitigated = ?", anyState).size());
        assertEquals(List.of(arp.threatUUID),
                uuids(ZDetectionProvider.getContentUriThreatsNetwork(app), "mitigated = ? OR mitigated = ?", anyState));

        // Every network type hidden: the category lists nothing (an empty IN ()), the others stay.
        for (ThreatType type : ThreatType.values()) {
            if (type.getCategory() == ThreatCategory.NETWORK) {
                ZDetectionInternal.getThreatResponseManager().hiddenThreatTypeIds.add(type.getValue());
            }
        }
        // With every network type hidden, the network uri returns no rows at all rather than
        // failing.
        assertEquals(0, uuids(ZDetectionProvider.getContentUriThreatsNetwork(app), null, null).size());
        assertEquals(List.of(rooted.threatUUID), uuids(ZDetectionProvider.getContentUriThreatsDevice(app), null, null));
    }

    /** Nothing opens the database before the test: a plain Application instead of the app's. */
    @Test
    @Config(application = Application.class)
    public void olderDatabaseIsUpgradedWhenOpened() throws Exception {
        // The provider opens its database under this name in the app's database directory, which a
        // fresh application may not have created yet.
        File file = app.getDatabasePath("zdetection.db");
        file.getParentFile().mkdirs();
        // Version 7: a Threat table with fewer columns and one stored threat, no WifiConnection table.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The old Threat table has only these five columns; the later checks on "simulated" and
        // the Wi-Fi table depend on the upgrade adding them.
        old.execSQL("create table \"Threat\" (_id integer primary key autoincrement, \"threatUUID\" text,"
                + " \"threatInternalId\" integer, \"threatTime\" integer, \"mitigated\" integer)");
        ContentValues row = new ContentValues();
        row.put("threatUUID", "old-threat");
        row.put("threatInternalId", ThreatType.ARP_MITM.getValue());
        row.put("threatTime", 5L);
        row.put("mitigated", 0);
        old.insert("Threat", null, row);
        // The stored user version of 7 is what makes the open run the upgrade to 8; closing the
        // file afterwards lets the provider open it fresh.
        old.setVersion(7);
        old.close();

        // While another connection holds the database, the upgrade can't run: the open fails and the file stays.
        SQLiteDatabase other = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // SQLiteDatabase.beginTransaction starts an exclusive transaction, so the provider's open,
        // which must write the upgrade, cannot get the lock.
        other.beginTransaction();
        // The plain Application does not run the app's start-up, so the library's context is set
        // here by hand, after the old file exists.
        ZDetectionInternal.setAppContext(app);
        try {
            uuids(ZDetectionProvider.getContentUriThreats(app), null, null);
            fail("opened a locked database");
        } catch (SQLiteException expected) {
        }
        other.endTransaction();
        other.close();
        // Once the lock is released, the next query opens and upgrades the file, and the row
        // written before the upgrade is still there.
        assertEquals(List.of("old-threat"), uuids(ZDetectionProvider.getContentUriThreats(app), null, null));
        // The new columns and table exist.
        Threat threat = newThreat(ThreatType.SSL_STRIP);
        insert(threat);
        // newThreat marks every threat as simulated, so this selection works only if the upgrade
        // added the simulated column; the old row is not matched.
        assertEquals(List.of(threat.threatUUID), uuids(ZDetectionProvider.getContentUriThreats(app), "simulated = ?",
                new String[] {"1"}));
        ContentValues wifi = new ContentValues();
        wifi.put("bssid", "aa:bb:cc:dd:ee:ff");
        wifi.put("connectTime", 1L);
        resolver.insert(ZDetectionProvider.getContentUriWifi(app), wifi);
        try (Cursor cursor = resolver.query(ZDetectionProvider.getContentUriWifi(app), null, null, null, null)) {
            // A working insert and query at the Wi-Fi uri show that the upgrade created the Wi-Fi
            // table the old file lacked.
            assertEquals(1, cursor.getCount());
        }
        try (SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // The stored version is read on a separate read-only connection after the provider has
            // upgraded the file.
            assertEquals(8, upgraded.getVersion());
        }
    }

    /** A threat as the engine builds it (simulated, alert response). */
    private Threat newThreat(ThreatType type) throws Exception {
        JSONObject forensics = new JSONObject();
        // A random uuid keeps each threat distinct, so uuids() results can be compared by
        // identity.
        forensics.put("uuid", UUID.randomUUID().toString());
        forensics.put("type", type.getValue());
        forensics.put("simulated", true);
        forensics.put("subsequent", false);
        // The only response listed is the alert-to-user code, sent as its code inside a JSON
        // array.
        forensics.put("responses", new JSONArray().put(ThreatResponse.ALERT_USER.code));
        return Threat.create(app, forensics);
    }

    /** Stored as the engine stores it: the Threat table's values, inserted at the threats uri. */
    private Uri insert(Threat threat) {
        ContentValues values = new ContentValues();
        // The converter writes the Threat table's columns for this threat into values, as the
        // engine would before inserting.
        EntityRegistries.manager.converterFor(Threat.class).fillContentValues(threat, values);
        Uri uri = resolver.insert(ZDetectionProvider.getContentUriThreats(app), values);
        // The last path segment of the returned uri is the row id, and setMitigated later relies
        // on threat._id.
        threat._id = Long.valueOf(uri.getLastPathSegment());
        return uri;
    }

    private List<String> uuids(Uri uri, String selection, String[] args) {
        List<String> uuids = new ArrayList<>();
        // No sort order is passed, so the list keeps the provider's default order; callers that
        // compare lists depend on it.
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            while (cursor.moveToNext()) {
                uuids.add(cursor.getString(cursor.getColumnIndexOrThrow("threatUUID")));
            }
        }
        return uuids;
    }
}
