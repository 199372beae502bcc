package com.prinevia.zdetection.threats;

import android.content.Context;
import android.database.Cursor;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;

import java.util.List;

import z9.Loader;

/**
 * Utility methods to query and delete threats.
 */
public class ThreatUtil {

    public static String TAG;

    static {
        Loader.l(-897812067);
        $z9$COI();
    }

    private static native void $z9$COI();

    /**
     * Synthetic-style accessors are kept public and native, so callers outside this class may
     * reach them under these names.
     */
    public static native List access$000(ThreatType threatType);

    public static native void access$100(String message, Object[] args);

    /**
     * Takes a db.model Threat, as opposed to the api.v1 Threat accepted by deleteThreat.
     */
    public static native void access$200(Threat threat);

    /**
     * Overloaded; one form takes no list and the other prints the list it is given.
     */
    public static native void printThreatsInstalled();

    public static native void printThreatsInstalled(List<Threat> threatList);

    public static native void printThreat(Threat threat);

    /**
     * Active application threat with the given app id and type
     * @param appId app id of the application
     * @param type  threat type
     */
	public static native Threat getActiveAppThreat(String appId, final ThreatType type);

    /**
     * Latest application threat with the given app id, version and type
     * @param appId app id of the application
     * @param versionId app version id
     * @param type  threat type
     */
	public static native Threat getLatestAppThreat(String appId, final String versionId , final ThreatType type);

    /**
     * @param threat threat to be checked as downloaded malware
     */
    public static native boolean isDownloadedMalware(Threat threat);
    /**
     * @param threat threat to be checked as installed malware
     */
    public static native boolean isInstalledMalware(Threat threat);

    /**
     * Get all the threats available, mitigated or not
     * @return  list of all threats.
     */
    public static native List<Threat> getAllThreats();

    /**
     * @return  list of active threats.
     */
    public static native List<Threat> getAllActiveThreats();

    /**
     * @return  list of application threats.
     */
    public static native List<Threat> getAllAppThreats();

    /**
     * @return  list of mitigated threats.
     */
    public static native List<Threat> getAllMitigatedThreats();

    /**
     * @param threatType threat type
     * @return  list of mitigated threats.
     */
    public static native List<Threat> getAllMitigatedThreats(ThreatType threatType);

    /**
     * @return  list of network threats.
     */
    public static native List<Threat> getAllNetworkThreats();


    /**
     * Get the latest threat detected for the given threat type.
     * @param threatType types of threat to search
     */
    public static native Threat getLastThreat(Context context, ThreatType threatType);

    /**
     * Get all {@link Threat} of the given threat type.
     * @param threatType threat type to search for
     * @return  list of threats for the given type
     */
    public static native List<Threat> getAllThreats(final ThreatType threatType);

    /**
     * Get all {@link Threat} as per given cursor
     * @param c cursor of threats
     * @return  list of threats
     */
    public static native List<Threat> getAllThreats(Cursor c);

    /**
     * Get {@link Threat} instance corresponding to current row of the cursor
     * @param c threat cursor
     */
    public static native Threat getCurrentThreat(Cursor c);

    /**
     * Get all active threats of the given threat type.
     * @param threatType threat type to search for
     * @return  list of threats.
     */
    public static native List<Threat> getActiveThreats(final ThreatType threatType);

    /**
     * Get all active threats of the given threat types.
     * @param threatTypeList threat types to search for
     * @return  list of threats.
     */
    public static native List<Threat> getActiveThreats(List<ThreatType> threatTypeList);

	/**
	 * Get the threat with the given row id
	 * @param rowId row id of the threat
	 */
	public static native Threat getThreat(Context context, String rowId);

	/**
	 * Delete the given threat
	 * @param threat threat that will be deleted
	 */
	public static native void deleteThreat(Context context, com.prinevia.zdetection.api.v1.Threat threat);

	/**
	 * Delete all the threats
	 */
	public static native void deleteAllThreats(Context context);

	/**
	 * Mitigate all the threats
	 */
	public static native void mitigateAllThreats(Context context);

    /**
     * Trim mitigated threats of the given threat type
     * @param maxAllowed max threats of given threat type to keep
     */
    public static native void trimMitigatedThreats(final Context context, final ThreatType type, final int maxAllowed);

    /**
     * Logging helper whose body is native and which takes variable arguments.
     */
    public static native void info(String message, Object... a);
}
