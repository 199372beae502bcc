// Stand-in for the engine's native ThreatUtil (libz9) in tests: threats are read from and deleted through the app's
// ZDetectionProvider (its content URIs), rows are turned into db.model.Threat by the Threat table of the app's ORM.
package com.prinevia.shadows;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.prinevia.ColumnMappingCursor;
import com.prinevia.EntityDao;
import com.prinevia.EntityRegistries;
import com.prinevia.EntityTable;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
@Implements(ThreatUtil.class)
public class ShadowThreatUtil {

    private static final String ACTIVE = "mitigated = ?";
    private static final String ACTIVE_OF_TYPE = "mitigated = ? AND threatInternalId = ?";

    private static Uri threatsUri(Context context) {
        return ZDetectionProvider.getContentUriThreats(context);
    }

    private static Uri uuidUri(Context context, String uuid) {
        return threatsUri(context).buildUpon().appendPath("uuid").appendPath(uuid).build();
    }

    private static List<Threat> query(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            return getAllThreats(cursor);
        } finally {
            cursor.close();
        }
    }

    private static List<Threat> query(Uri uri, String selection, String... selectionArgs) {
        return query(ShadowZDetection.context(), uri, selection, selectionArgs.length == 0 ? null : selectionArgs);
    }

    @Implementation
    protected static List<Threat> getAllThreats() {
        return query(threatsUri(ShadowZDetection.context()), null);
    }

    @Implementation
    protected static List<Threat> getAllActiveThreats() {
        return query(threatsUri(ShadowZDetection.context()), ACTIVE, "0");
    }

    @Implementation
    protected static List<Threat> getAllAppThreats() {
        return query(ZDetectionProvider.getContentUriThreatsApps(ShadowZDetection.context()), null);
    }

    @Implementation
    protected static List<Threat> getAllNetworkThreats() {
        return query(ZDetectionProvider.getContentUriThreatsNetwork(ShadowZDetection.context()), null);
    }

    @Implementation
    protected static List<Threat> getAllMitigatedThreats() {
        return query(threatsUri(ShadowZDetection.context()), ACTIVE, "1");
    }

    @Implementation
    protected static List<Threat> getAllMitigatedThreats(ThreatType threatType) {
        return query(threatsUri(ShadowZDetection.context()), ACTIVE_OF_TYPE, "1", String.valueOf(threatType.getValue()));
    }

    @Implementation
    protected static List<Threat> getAllThreats(ThreatType threatType) {
        return query(threatsUri(ShadowZDetection.context()), "threatInternalId = ?", String.valueOf(threatType.getValue()));
    }

    @Implementation
    protected static List<Threat> getActiveThreats(ThreatType threatType) {
        return query(threatsUri(ShadowZDetection.context()), ACTIVE_OF_TYPE, "0", String.valueOf(threatType.getValue()));
    }

    @Implementation
    protected static List<Threat> getActiveThreats(List<ThreatType> threatTypeList) {
        List<Threat> threats = new ArrayList<>();
        for (ThreatType threatType : threatTypeList) {
            threats.addAll(getActiveThreats(threatType));
        }
        return threats;
    }

    @Implementation
    protected static Threat getActiveAppThreat(String appId, ThreatType type) {
        for (Threat threat : getActiveThreats(type)) {
            if (threat.getPackageName().equals(appId)) {
                return threat;
            }
        }
        return null;
    }

    /**
     * The callers hand in the threat's UUID.
     */
    @Implementation
    protected static Threat getThreat(Context context, String rowId) {
        List<Threat> threats = query(context, uuidUri(context, rowId), null, null);
        return threats.isEmpty() ? null : threats.get(0);
    }

    @Implementation
    protected static List<Threat> getAllThreats(Cursor c) {
        List<Threat> threats = new ArrayList<>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            threats.add(getCurrentThreat(c));
        }
        return threats;
    }

    @Implementation
    protected static Threat getCurrentThreat(Cursor c) {
        EntityTable<Threat> table = EntityRegistries.manager.converterFor(Threat.class);
        return table.fromCursor(new ColumnMappingCursor(c, table.getColumns()));
    }

    /**
     * The provider deletes only all threats at once, so a single row is removed through the provider's own database
     * by the Threat table's id, and the provider's observers are notified.
     */
    @Implementation
    protected static void deleteThreat(Context context, com.prinevia.zdetection.api.v1.Threat threat) {
        Uri uri = uuidUri(context, threat.getThreatUUID());
        List<Threat> rows = query(context, uri, null, null);
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(uri);
        if (client == null) {
            return;
        }
        try {
            ZDetectionProvider provider = (ZDetectionProvider) client.getLocalContentProvider();
            EntityDao dao = new EntityDao(EntityRegistries.manager, provider.dbHelper.getWritableDatabase());
            for (Threat row : rows) {
                dao.remove(row);
            }
            provider.notifyContentChanged(provider.getNotificationUri(uri));
        } finally {
            client.close();
        }
    }

    @Implementation
    protected static void deleteAllThreats(Context context) {
        context.getContentResolver().delete(threatsUri(context), null, null);
    }
}
