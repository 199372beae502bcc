/*
 * Represents one detected threat as a few plain fields plus a flat forensic JSON object that holds
 * every detail. create(Context, JSONObject) runs four initializers that copy chosen keys from a
 * raw detection report into a new JSONObject, then stores it as a string. create(JSONObject)
 * instead adopts an already-shaped JSON object as the parsed cache. All forensic getters read the
 * lazily parsed cachedJSON, and the response list and malware classifications are also filled
 * lazily. Mitigation sends a mitigation event, writes mitigated=true through the content provider,
 * notifies listeners on the TaskScheduler, and turns off VPN features that were started for this
 * threat's UUID.
 */
package com.prinevia.zdetection.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.prinevia.TaskScheduler;
import com.prinevia.ThreatResponseManager;
import com.prinevia.ThreatResponseRule;
import com.prinevia.zdetection.SupportedFeatures;
import com.prinevia.zdetection.ThreatTextFormatter;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.EventType;
import com.prinevia.zdetection.api.v1.enums.ThreatCategory;
import com.prinevia.zdetection.api.v1.enums.ThreatMatch;
import com.prinevia.zdetection.api.v1.enums.ThreatResponse;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.contentprovider.ZDetectionProvider;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ApkUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.Zcloud;
import com.prinevia.zips.zcloud.ZipsZcloud;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come from one of the two create factories or from the public no-arg constructor. Every
 * forensic getter depends on either threatForensicJSON or cachedJSON being set first.
 */
public class Threat implements com.prinevia.zdetection.api.v1.Threat {

    /**
     * Prefix for every line written by info().
     */
    public static final String TAG = "ThreatDB";

    /**
     * Nothing in this class assigns it, so it stays null unless a caller sets it. getThreatId
     * returns it unchanged.
     */
    public Long _id;
    public String threatUUID;
    /**
     * Numeric type code. ThreatType.getThreatType maps it to a ThreatType, and it is also the key
     * used to look up the ThreatResponseRule for alert text, buttons, URLs and severity.
     */
    public int threatInternalId;
    /**
     * Epoch milliseconds taken when create(Context, JSONObject) ran, not a time read from the
     * report. The JSON factory leaves it at 0.
     */
    public long threatTime;
    public boolean simulated;
    /**
     * When true, isAlertVisible returns false whatever the responses or action say.
     */
    public boolean subsequent;
    /**
     * In-memory copy of the stored mitigated column. The public setMitigated overloads and
     * setAppMitigated check it first, so a threat that is already mitigated sends no second event.
     */
    public boolean mitigated;
    /**
     * Serialized output of create(Context, JSONObject). getCachedJSON parses it on first use.
     */
    public String threatForensicJSON;

    /**
     * Filled on the first getResponseList call. Emptiness is what triggers the load, so a threat
     * with no responses re-reads the JSON on every call.
     */
    public final transient List<ThreatResponse> response = new ArrayList<>();
    /**
     * Filled only for APK_SUSPECTED threats, on the first getMalwareClassifications call.
     */
    public final transient List<ThreatMatch> malwareClassifications = new ArrayList<>();
    /**
     * create(JSONObject) sets this directly and leaves threatForensicJSON null, so for those
     * threats the parsed object is the only copy of the data.
     */
    public transient JSONObject cachedJSON = null;


    /**
     * Leaves every field at its default. Getters return empty strings until one of the JSON fields
     * is set.
     */
    @SuppressWarnings("unused")
    public Threat() {

    }

    /**
     * Throws JSONException if the report lacks any required key: uuid, type, simulated, subsequent
     * or responses, plus the inner keys required by the optional sections. The order matters. Base
     * fields run first, which sets threatInternalId, and info() logs the type through it. Within
     * the app fields, host_attack runs after app_package_name, so its PackageName, AppPackageName
     * and AppName values overwrite the earlier ones.
     */
    public static Threat create(Context context, JSONObject forensics) throws JSONException {
        Threat threat = new Threat();
        // Output object shared by all four initializers. The forensics report is only read, never
        // modified.
        JSONObject json = new JSONObject();
        threat.initializeBaseFields(context, json, forensics);
        threat.initializeAppFields(json, forensics);
        threat.initializeNetworkFields(json, forensics);
        threat.initializeDeviceFields(json, forensics);
        // Serializes the finished object. Changes made to json after this call are not kept.
        threat.onCreated(json);
        return threat;
    }

    /**
     * Adopts a JSON object that already uses the output key names. Only legacyThreatId is read
     * into a field, so threatUUID stays null and threatTime stays 0. A JSONException is logged
     * rather than thrown. If forensicJson is not an object, the failure happens before cachedJSON
     * is set, so the returned threat has no data.
     */
    public static Threat create(JSONObject threatFromJSON) {
        Threat threat = new Threat();

        try {
            // Lifts a URL from the nested forensicJson to a top-level MaliciousUrl so that getUrl
            // finds it. SuspectedUrl wins when it is non-empty; otherwise the nested MaliciousUrl
            // is used. For example, {"SuspectedUrl":"","MaliciousUrl":"u"} stores "u". This
            // modifies the caller's object.
            if (threatFromJSON.has("forensicJson")) {
                JSONObject forensicJson = threatFromJSON.getJSONObject("forensicJson");
                String suspectedUrl = forensicJson.optString("SuspectedUrl", "");
                threatFromJSON.put("MaliciousUrl", TextUtils.isEmpty(suspectedUrl) ? forensicJson.optString("MaliciousUrl", "") : suspectedUrl);
            }

            threat.cachedJSON = threatFromJSON;
            // cachedJSON is already set at this point, so a missing legacyThreatId leaves the data
            // readable with a type code of 0.
            threat.threatInternalId = threatFromJSON.getInt("legacyThreatId");
        } catch (JSONException x) {
            ZLog.i("Error creating threat - " + threatFromJSON);
        }
        return threat;
    }

    /**
     * Parses the confidential forensic JSON on each call. It returns true when its action value
     * contains the substring BLOCK. An empty or unparseable string makes new JSONObject throw, and
     * the result is false.
     */
    private boolean isVisibleByAction()
    {
        boolean visibleByAcion = false;

        try {
            String jsonString = getConfidentialForensicJson();
            JSONObject object = new JSONObject(jsonString);
            String action = object.optString("action", "");

            visibleByAcion = action.contains("BLOCK");
        }  catch (JSONException e) {
            info("isVisibleByAction[" + threatUUID + "]: false");
        }

        return visibleByAcion;
    }

    /**
     * Starts from true. A skip_action flag set to true in the confidential JSON turns it off. A
     * parse failure is ignored and keeps true. If the result is still true and the threat has a
     * URL, it becomes false when ZVpnService reports that URL as allowed.
     */
    public boolean shouldProcessResponses(Context context) {
        boolean result = true;

        try {
            String jsonString = getConfidentialForensicJson();
            JSONObject object = new JSONObject(jsonString);
            result = !object.optBoolean("skip_action", false);
        }  catch (JSONException e) {
        }

        if (result) {
            String url = getUrl();
            if (!TextUtils.isEmpty(url)) {
                result = !ZVpnService.isAllowedUrl(context, url);
            }
        }

        info("shouldProcessResponses[" + threatUUID + "]: " + result);

        return result;
    }

    /**
     * Fixed schema number written under the ApiVersion key of every threat built from a report.
     */
    private int getApiVersion() {
        return 3;
    }

    /**
     * Keeps only the string form. cachedJSON stays null here, so the first getter call parses the
     * string.
     */
    private void onCreated(JSONObject forensicJSON) {
        this.threatForensicJSON = forensicJSON.toString();
        info("\tthreatForensicJSON" + this.threatForensicJSON);
    }

    /**
     * Reads the required identity keys first, so a report missing any of them fails before other
     * fields are written. Optional values are added only when present, and network identity values
     * only when non-empty.
     */
    private void initializeBaseFields(Context context, JSONObject json, JSONObject forensics) throws JSONException {
        threatTime = System.currentTimeMillis();

        // getString throws if the uuid key is absent, which aborts create.
        threatUUID = forensics.getString("uuid");
        threatInternalId = forensics.getInt("type");

        this.simulated = forensics.getBoolean("simulated");
        this.subsequent = forensics.getBoolean("subsequent");

        json.put("ApiVersion", getApiVersion());
        json.put("threatUUID", threatUUID);
        json.put("threatInternalId", threatInternalId);

        // Always written, as an empty string when the report has no OS version.
        json.put("OsVersion", forensics.has("forensics_os_version") ? forensics.getString("forensics_os_version") : "");

        // The responses array is required, but threatResponseList is written only when the array
        // has entries. With no entries, getResponseList hits a missing-key exception, logs it and
        // returns an empty list.
        JSONArray responsesJSON = forensics.getJSONArray("responses");
        if (responsesJSON.length() > 0) {
            json.put("threatResponseList", responsesJSON);
        }

        // Each WifiHelper value is read once for the check and again for the write. SSID, BSSID
        // and device IP are left out when empty, and their getters then return "".
        if (!TextUtils.isEmpty(WifiHelper.getCurrentSSID(context))) {
            json.put("Ssid", WifiHelper.getCurrentSSID(context));
        }

        if (!TextUtils.isEmpty(WifiHelper.getCurrentBSSID(context))) {
            json.put("Bssid", WifiHelper.getCurrentBSSID(context));
        }

        if (!TextUtils.isEmpty(WifiHelper.getCurrentIp(context))) {
            json.put("DeviceIp", WifiHelper.getCurrentIp(context));
        }

        // Stored as a string, not a nested object. getConfidentialForensicJson returns it, and the
        // action-based checks parse it again on every call.
        if (forensics.has("confidential_forensic_json")) {
            json.put("ConfidentialForensicJson", forensics.getString("confidential_forensic_json"));
        }

        if (forensics.has("dynamic_trigger")) {
            json.put("DynamicTrigger", forensics.getString("dynamic_trigger"));
        }

        if (forensics.has("dynamic_internal_name")) {
            json.put("DynamicInternalName", forensics.getString("dynamic_internal_name"));
        }
    }

    /**
     * Copies network details: nearby networks, the network threat section, proxy changes, tampered
     * URL and blocked domain. Each section is optional.
     */
    private void initializeNetworkFields(JSONObject json, JSONObject forensics) throws JSONException {
        if (forensics.has("dangerzone_nearby_wifi"))
        {
            // Nearby Networks
            json.put("DangerZoneNearbyNetworks", forensics.getString("dangerzone_nearby_wifi"));
        }

        // Network Threat
        if (forensics.has("network_threat")) {
            // Once network_threat is present, all five inner keys are required; getString throws
            // on any missing key and aborts create.
            JSONObject networkThreat = forensics.getJSONObject("network_threat");

            String attackerIpAddr = networkThreat.getString("attacker_ip");
            String attackerMac = networkThreat.getString("attacker_mac");

            String attackerHost = "";

            // The NetBIOS lookup runs only when both the IP and the MAC of the remote host are
            // known; otherwise the host name stays empty and is not written.
            if (!attackerIpAddr.equals("") && !attackerMac.equals("")) {
                attackerHost = WifiHelper.getNetbiosName(attackerIpAddr, attackerMac);
            }

            String iFace = networkThreat.getString("interface");
            String gatewayIp = networkThreat.getString("gw_ip");
            String gatewayMac = networkThreat.getString("gw_mac");

            // Each network value is written only when non-empty, so the matching getter returns ""
            // otherwise.
            if (!TextUtils.isEmpty(iFace)) {
                json.put("Interface", iFace);
            }

            if (!TextUtils.isEmpty(attackerIpAddr)) {
                json.put("AttackerIp", attackerIpAddr);
            }

            if (!TextUtils.isEmpty(attackerMac)) {
                json.put("AttackerMac", attackerMac);
            }

            if (!TextUtils.isEmpty(attackerHost)) {
                json.put("AttackerHost", attackerHost);
            }

            if (!TextUtils.isEmpty(gatewayIp)) {
                json.put("GatewayIp", gatewayIp);
            }

            if (!TextUtils.isEmpty(gatewayMac)) {
                json.put("GatewayMac", gatewayMac);
            }
        }

        // Proxy configuration change
        if (forensics.has("proxy_conf")) {
            // Either address may be absent. Only IpAfter has a getter in this class.
            JSONObject proxyConfig = forensics.getJSONObject("proxy_conf");

            if (proxyConfig.has("ip_before")) {
                json.put("IpBefore", proxyConfig.getString("ip_before"));
            }

            if (proxyConfig.has("ip_after")) {
                json.put("IpAfter", proxyConfig.getString("ip_after"));
            }
        }

        // Tampered URL
        if (forensics.has("tampered_url"))
        {
            json.put("TamperedUrl", forensics.getString("tampered_url"));
        }

        // Blocked domain
        if (forensics.has("blocked_domain"))
        {
            json.put("BlockedDomain", forensics.getString("blocked_domain"));
        }
    }

    /**
     * Copies details of the app involved: compliance policies, package label, sideload info,
     * host-attack malware data and family scores.
     */
    private void initializeAppFields(JSONObject json, JSONObject forensics) throws JSONException {
        if (forensics.has("out_of_compliance_app")) {
            // package, version, file_hash and policy are required once out_of_compliance_app is
            // present.
            JSONObject app_forensics = forensics.getJSONObject("out_of_compliance_app");
            json.put("PackageName", app_forensics.getString("package"));
            json.put("AppVersion", app_forensics.getString("version"));
            json.put("AppHash", app_forensics.getString("file_hash"));

            JSONArray policy_names = new JSONArray();

            JSONArray policies = app_forensics.getJSONArray("policy");
            // For each policy, adds its name to the name list and stores its characteristics as
            // EventType names under a key equal to the policy name itself. For example, policy "P"
            // with codes [a, b] gives "P": [name(a), name(b)]. getOocPolicyCharacteristics reads
            // this back by name. If two policies share a name, the name is listed twice and the
            // later characteristics win.
            for (int i = 0; i < policies.length(); i++) {
                JSONObject policy = policies.getJSONObject(i);
                policy_names.put(policy.getString("policy_name"));

                JSONArray characteristics = policy.getJSONArray("characteristics");
                JSONArray eventTypes = new JSONArray();
                for (int j = 0; j < characteristics.length(); j++) {
                    info("\tcharacteristic: " + characteristics.getInt(j));
                    eventTypes.put(EventType.fromCode(characteristics.getInt(j)).name());
                }
                json.put(policy.getString("policy_name"), eventTypes);
            }

            // ooc_policy_names is omitted when the policy array is empty, and getOocPolicyNames
            // then returns an empty list.
            if (policy_names.length() > 0) {
                json.put("ooc_policy_names", policy_names);
            }
        }

        if (forensics.has("app_package_name"))
        {
            json.put("AppPackageName", forensics.getString("app_package_name"));
            // The label comes from ApkUtil for the package named in the report.
            json.put("AppName", ApkUtil.getApkLabel(forensics.getString("app_package_name")));
        }

        if (forensics.has("sideloaded")) {
            // All four inner keys are required, but each is stored only when non-empty.
            JSONObject sideloadedInfo = forensics.getJSONObject("sideloaded");

            String developer = sideloadedInfo.getString("developer");
            String appName = sideloadedInfo.getString("app_name");
            String packageName = sideloadedInfo.getString("app_package");
            String fileHash = sideloadedInfo.getString("filehash");

            if (!TextUtils.isEmpty(developer)) {
                json.put("SideloadedAppDeveloper", developer);
            }

            if (!TextUtils.isEmpty(appName)) {
                json.put("SideloadedAppName", appName);
            }

            if (!TextUtils.isEmpty(packageName)) {
                json.put("SideloadedAppPackage", packageName);
            }

            if (!TextUtils.isEmpty(fileHash)) {
                json.put("SideloadedAppFileHash", fileHash);
            }
        }

        if (forensics.has("host_attack")) {
            JSONObject malwareData = forensics.getJSONObject("host_attack");

            if (malwareData.has("application")) {
                String application = malwareData.getString("application");

                // Sets both package keys, because getPackageName reads AppPackageName for some
                // types and PackageName for others.
                json.put("PackageName", application);
                json.put("AppPackageName", application);

                // Uses the installed app's label, or the bare package name when the package is not
                // installed.
                if (ApkUtil.isPackageInstalled(application)) {
                    json.put("AppName", ApkUtil.getApkLabel(application));
                } else {
                    json.put("AppName", application);
                }

                String fileName = "";
                if (malwareData.has("file_name")) {
                    fileName = malwareData.getString("file_name");
                }

                // An absent or empty file name becomes "/unknown", so the File check below always
                // has a path to test.
                if (TextUtils.isEmpty(fileName)) {
                    fileName = "/unknown";
                }

                // If path doesn't exist
                if (!(new File(fileName).exists())) {

                    // verify that the package is installed
                    if (ApkUtil.isPackageInstalled(application)) {
                        String packagePath = ApkUtil.getApkPath(application);
                        info("Path does not exist: " + fileName);
                        info("Package " + application + " is installed at " + packagePath);
                        json.put("MalwarePath", packagePath);
                    } else {
                        json.put("MalwarePath", fileName);
                    }
                } else {
                    json.put("MalwarePath", fileName);
                }
            }

            if (malwareData.has("malware_threat_name")) {
                json.put("MalwareName", malwareData.getString("malware_threat_name"));
            }

            if (malwareData.has("file_hash")) {
                json.put("MalwareHash", malwareData.getString("file_hash"));
            }

            if (malwareData.has("process")) {
                json.put("ProcessName", malwareData.getString("process"));
            }

            if (malwareData.has("malware_detection_source")) {
                json.put("MalwareSource", malwareData.getString("malware_detection_source"));
            }

            if (malwareData.has("suspected_url")) {
                // Written under both keys. getUrl prefers MaliciousUrl, and create(JSONObject)
                // copies SuspectedUrl into MaliciousUrl.
                json.put("MaliciousUrl", malwareData.getString("suspected_url"));
                json.put("SuspectedUrl", malwareData.getString("suspected_url"));
            }

            if (malwareData.has("detected_locally")) {
                // Stored as the text "true" or "false", which getDetectedLocally compares
                // case-insensitively.
                json.put("DetectedLocally", malwareData.getBoolean("detected_locally") ? "true" : "false");
            }
        }

        info("cogito_family_scores: " + forensics.has("cogito_family_scores"));
        if (forensics.has("cogito_family_scores")) {
            // Each match must carry family and score. Everything else in a match is dropped. The
            // family may be numeric text, which getMalwareClassifications treats as a type
            // ordinal.
            JSONArray matches = forensics.getJSONArray("cogito_family_scores");

            // Keep only family and score of each match
            JSONArray forensicsMatches = new JSONArray();
            for (int i = 0; i < matches.length(); i++)
            {
                JSONObject match = matches.getJSONObject(i);
                info("cogitoFamilyScore: " + match.toString());

                JSONObject forensicsMatch = new JSONObject();
                forensicsMatch.put("family", match.getString("family"));
                forensicsMatch.put("score", match.getDouble("score"));

                forensicsMatches.put(forensicsMatch);
            }

            // Written only when there is at least one match. Otherwise getMalwareClassifications
            // falls back to MalwareName.
            if(forensicsMatches.length() > 0) {
                json.put("MalwareClassifications", forensicsMatches);
            }
        }
    }

    /**
     * Copies the path of a changed file and the name of a suspicious profile. Both sections and
     * their inner keys are optional.
     */
    private void initializeDeviceFields(JSONObject json, JSONObject forensics) throws JSONException {
        if (forensics.has("file_system_change")) {
            JSONObject systemChange = forensics.getJSONObject("file_system_change");

            // Threat Path
            if (systemChange.has("path")) {
                json.put("FilePath", systemChange.getString("path"));
            }
        }

        if (forensics.has("suspicious_profile")) {
            JSONObject profile = forensics.getJSONObject("suspicious_profile");

            // Profile Name
            if (profile.has("name")) {
                json.put("ProfileName", profile.getString("name"));
            }
        }
    }

    /**
     * Parses threatForensicJSON once and keeps the result. On failure, including a null string, it
     * returns a new empty object without caching it, so every later call parses and logs again.
     */
    private JSONObject getCachedJSON()
    {
        if (cachedJSON == null)
        {
            try {
                cachedJSON = new JSONObject(this.threatForensicJSON);
            } catch (Exception x) {
                info("Error parsing json string " + this.threatForensicJSON);
                return new JSONObject();
            }
        }

        return cachedJSON;
    }

    /**
     * Returns the live cached object, not a copy. Edits made by a caller are seen by every getter.
     */
    public JSONObject forensicsJSON()
    {
        return getCachedJSON();
    }

    /**
     * Returns "" both for an absent key and for an empty value, so callers cannot tell them apart.
     * Non-string values come back as their text form.
     */
    private String getStringFromJSON(String key)
    {
        return getCachedJSON().optString(key, "");
    }

    @Override
    public String getThreatUUID() {
        return this.threatUUID;
    }

    @Override
    public int getThreatInternalID() {
        return this.threatInternalId;
    }

    @Override
    public ThreatType getThreatType() {
        // The result depends only on the numeric type code, so changing threatInternalId changes
        // every type-based branch in this class.
        return ThreatType.getThreatType(threatInternalId);
    }

    @Override
    public ThreatCategory getThreatCategory() {
        return getThreatType().getCategory();
    }

    /**
     * Both this method and getHumanThreatName format the type's description from the app context,
     * so they return the same text.
     */
    @Override
    public String getHumanThreatType() {
        return ThreatTextFormatter.formatThreatMessage(this,getThreatType()
                .getDescription(ZDetectionInternal.getAppContext()), false);
    }

    @Override
    public String getHumanThreatName() {
        return ThreatTextFormatter.formatThreatMessage(this,getThreatType()
                .getDescription(ZDetectionInternal.getAppContext()), false);
    }

    @Override
    public boolean isSimulated() {
        return simulated;
    }

    /**
     * Returns the boxed _id, which may be null.
     */
    public Long getThreatId() {
        return _id;
    }

    public String getThreatForensicJSON() {
        return threatForensicJSON;
    }

    @Override
    public boolean isAlertVisible() {

        // Follow-up threats never show an alert.
        if (this.subsequent)
        {
            return false;
        }

        // Visible when the responses include ALERT_USER, or the confidential action contains
        // BLOCK, or the device runs Android 10 (API 29, Q) or later and the responses include
        // DISCONNECT_WIFI. A DISCONNECT_WIFI-only threat is therefore hidden on older devices.
        return getResponseList().contains(ThreatResponse.ALERT_USER)
                || isVisibleByAction()
                || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && getResponseList().contains(ThreatResponse.DISCONNECT_WIFI));
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean allowContinueWhitelist() {
        // Continue is only possible when the threat has a URL.
        // Malicious websites follow the phishing block setting,
        // other threats follow the action of the confidential forensics.

        boolean result = false;

        if (!TextUtils.isEmpty(getUrl()))
        {
            if (getThreatType() == ThreatType.MALICIOUS_WEBSITE || getThreatType() == ThreatType.MALICIOUS_WEBSITE_OPENED) {
                // The stat defaults to false, so continue is allowed until the phishing block
                // setting is stored as true.
                result = !ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false);
            } else {
                try {
                    String jsonString = getConfidentialForensicJson();
                    JSONObject object = new JSONObject(jsonString);
                    String action = object.optString("action", "");

                    // Any action containing ALERT allows continue. A missing or unparseable
                    // confidential JSON leaves the result false.
                    result = action.contains("ALERT");
                } catch (JSONException e) {
                    info("Exception: " + e);

                    // Assume continue is false
                }
            }
        }

        info("allowContinueWhitelist[" + threatUUID + "]: " + result);

        return result;
    }

    /**
     * Returns true when the confidential action contains ALERT or BLOCK, and false when the JSON
     * is empty or unparseable.
     */
    public boolean mitigateOnAcknowledge() {
        try {
            String jsonString = getConfidentialForensicJson();
            JSONObject object = new JSONObject(jsonString);
            String action = object.optString("action", "");

            return action.contains("ALERT") || action.contains("BLOCK");
        }  catch (JSONException e) {
            info("mitigateOnAcknowledge[" + threatUUID + "]: false");
        }

        return false;
    }

    @Override
    public boolean isMitigated() {
        return mitigated;
    }

    /**
     * Passing true runs the full mitigation, which does nothing if the threat is already
     * mitigated. Passing false only writes mitigated=false to the stored row and clears the flag.
     * It sends no event and gives no notification.
     */
    public void setMitigated(Context context, boolean mitigated) {
        if (mitigated) {
            setMitigated(context);
        } else {
            // Rows are matched by the path threats URI + "/uuid/" + threatUUID, the same form the
            // mitigation write uses.
            Uri mitigatedUri = ZDetectionProvider.getContentUriThreats(context).
                        buildUpon().appendPath("uuid").appendPath(this.threatUUID).build();

            ContentValues values = new ContentValues();
            values.put("mitigated", Boolean.FALSE);

            context.getContentResolver().update(mitigatedUri, values, null, null);
            this.mitigated = false;
        }
    }
    /**
     * Does nothing when already mitigated. For application threats it picks the reason: DELETED
     * when the malware path lies in the download directory and the file is gone, otherwise
     * UNINSTALLED when the package is not installed, otherwise UNKNOWN. Network threats report the
     * current network as "Unknown" and pass the SSID and BSSID captured at detection as the last
     * network. Other threats pass no parameters.
     */
    public void setMitigated(Context context) {
        if (!isMitigated()) {
            if (getThreatCategory() == ThreatCategory.APPLICATION) {
                AppMitigationReason mitReason = AppMitigationReason.UNKNOWN;
                if (ApkUtil.isInDownloadDirectory(getMalwarePath())
                        && !new File(getMalwarePath()).exists()) {
                    mitReason = AppMitigationReason.DELETED;
                } else if (!ApkUtil.isPackageInstalled(getPackageName())) {
                    mitReason = AppMitigationReason.UNINSTALLED;
                }
                setAppMitigated(context, mitReason);
            } else {
                Map<String, String> params;

                if (getThreatCategory() == ThreatCategory.NETWORK) {
                    params = new HashMap<>();
                    params.put("bssid", "Unknown");
                    params.put("ssid", "Unknown");
                    params.put("last_bssid", getBSSID());
                    params.put("last_ssid", getSSID());
                } else {
                    params = new HashMap<>();
                }

                setMitigated(context, params);
            }
        }
    }

    /**
     * The name of a reason is sent as the mitigation_reason parameter, and doMitigationOld turns
     * it back into the enum with valueOf.
     */
    public enum AppMitigationReason
    {
        NOT_OUT_OF_COMPLIANCE,
        UNINSTALLED,
        DELETED,
        NOT_MALICIOUS,
        UNKNOWN
    }

    /**
     * Always sends mitigation_reason and package_name. Compliance threats add the hash and
     * version; sideloaded threats add developer, name and package. A threat that is already
     * mitigated is left unchanged.
     */
    public void setAppMitigated(Context context, AppMitigationReason reason) {
        if (!isMitigated()) {
            Map<String, String> params = new HashMap<>();
            params.put("mitigation_reason", reason.name());
            params.put("package_name", getPackageName());

            if(getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP){
                params.put("app_hash", getAppHash());
                params.put("app_version", getAppVersion());
            }

            if (getThreatType() == ThreatType.SIDELOADED_APP) {
                params.put("sideloaded_app_developer", getSideloadedAppDeveloper());
                params.put("sideloaded_app_name", getSideloadedAppName());
                params.put("sideloaded_app_package", getPackageName());
            }

            setMitigated(context, params);
        }
    }

    /**
     * The order is: send the event, write mitigated=true, set the flag, then notify in the
     * background. A null context skips all of these, but the VPN cleanup below still runs and
     * receives that null context.
     */
    private void setMitigated(Context context, Map<String, String> params)
    {
        // send the mitigation event, then store the mitigated state
        if (context != null) {

            if (params == null) {
                params = new HashMap<>();
            }

            // Uses one consolidated event carrying a severity parameter when the feature is
            // supported; otherwise it sends the per-type events.
            if(SupportedFeatures.isSupported(SupportedFeatures.FEATURE.CONSOLIDATED_MITIGATIONS)){
              // The severity is sent as the enum's ordinal written as decimal text; for example,
              // the third constant becomes "2".
              params.put("threat_severity", String.valueOf(getThreatSeverity().ordinal()));
              doMitigation(context, params);
            } else {
              doMitigationOld(context, params);
            }

            Uri uri = ZDetectionProvider.getContentUriThreats(context).
                    buildUpon().appendPath("uuid").appendPath(this.threatUUID).build();

            ContentValues values = new ContentValues();
            values.put("mitigated", Boolean.TRUE);

            context.getContentResolver().update(uri, values, null, null);
            this.mitigated = true;

            // Notify the mitigation in the background
            TaskScheduler.getInstance().schedule(new Runnable() {
                @Override
                public void run() {
                    // Scheduled with no delay on the TaskScheduler, so the caller does not wait
                    // for listeners. The runnable holds this threat and the row URI.
                    ZDetectionInternal.notifyThreatMitigation(uri, Threat.this);
                }
            }, 0L);
        }

        // Disable the network sinkhole and unsecure traffic tunnel if this threat activated them
        if (ZVpnService.isRunning())
        {
            ZLog.i("VPN running, checking if we need to disable sinkhole. threatuuid=" + getThreatUUID() + " sinkholeuuid=" + ZVpnService.sinkholeOriginalThreatUUID);

            // equals is called on getThreatUUID(), so the UUID must be non-null here. The sinkhole
            // is turned off only when this threat is the one that turned it on.
            if (getThreatUUID().equals(ZVpnService.sinkholeOriginalThreatUUID))
            {
                // The work runs against the live service instance through runOnVpnService.
                ZVpnService.runOnVpnService(context, new ZVpnService.VpnRunnable() {
                    @Override
                    public void run(ZVpnService service) {
                        service.disableNetworkSinkhole();
                    }
                });
            }

            // The same rule applies to the unsecure-traffic tunnel. Each feature is checked
            // separately, because one threat may own both.
            if (getThreatUUID().equals(ZVpnService.tunnelUnsecureTrafficOriginalThreatUUID))
            {
                ZVpnService.runOnVpnService(context, new ZVpnService.VpnRunnable() {
                    @Override
                    public void run(ZVpnService service) {
                        service.disableTunnelUnsecureTraffic();
                    }
                });
            }
        }
    }

    /**
     * Undoes the data loss prevention actions when the threat's responses requested them. It then
     * sends one threat-mitigated event with the UUID, the type code, and each parameter as a
     * key/value pair. HashMap gives no fixed order for the pairs.
     */
    private void doMitigation(Context context, Map<String, String> params) {
        info("doMitigation(" + getThreatUUID() + ")");

        if (getResponseList().contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
            KnoxManager.mitigateDataLossPreventionActions(context);
        }

        ZipsZcloud.zEventThreatMitigated.Builder mitigatedEvent =
                ZipsZcloud.zEventThreatMitigated.newBuilder()
                        .setThreatUuid(getThreatUUID())
                        .setType(threatInternalId);

        for (Map.Entry<String, String> param : params.entrySet()) {
            mitigatedEvent.addParams(ZipsZcloud.zEventThreatMitigated.MitigationParameter.newBuilder()
                    .setKey(param.getKey())
                    .setValue(param.getValue())
                    .build());
        }

        ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                .newBuilder()
                .setThreatMitigated(mitigatedEvent)
                .build();
        Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_THREAT_MITIGATED, event);
    }

    /**
     * Sends one event for each matching type check. The checks are independent, so both a category
     * block and a type block can fire for the same threat. The DELETED branches return early and
     * skip all later checks.
     */
    @Deprecated
    private void doMitigationOld(Context context, Map<String, String> params) {
        info("doMitigationOld(" + getThreatType() + ": " + getThreatUUID() + ")");

        if (getResponseList().contains(ThreatResponse.KNOX_DATA_LOSS_PREVENTION)) {
            KnoxManager.mitigateDataLossPreventionActions(context);
        }

        if (getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            // setAppMitigated always supplies this key with a valid enum name. valueOf throws for
            // a missing or unknown name.
            AppMitigationReason mitReason = AppMitigationReason.valueOf(params.get("mitigation_reason"));

            info("\tPackage: " + getPackageName());
            info("\tReason: " + mitReason);

            // Only NOT_OUT_OF_COMPLIANCE passes through unchanged; every other reason is reported
            // as REMOVED.
            ZipsZcloud.zEventOutOfComplianceAppMitigated outofcomplianceAppEvent =
                    ZipsZcloud.zEventOutOfComplianceAppMitigated.newBuilder()
                            .setPackageName(getPackageName())
                            .setMitigationReason(
                                (mitReason == AppMitigationReason.NOT_OUT_OF_COMPLIANCE) ?
                                    ZipsZcloud.zEventOutOfComplianceAppMitigated.MitigationReason.NOT_OUT_OF_COMPLIANCE :
                                    ZipsZcloud.zEventOutOfComplianceAppMitigated.MitigationReason.REMOVED
                             )
                            .setVersion(getAppVersion())
                            .setFilehash(getAppHash())
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setOutOfComplianceAppMitigated(outofcomplianceAppEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_OUT_OF_COMPLIANCE_APP_MITIGATED, event);
        }

        // Sends the sideloaded-app event first. It then also reports the app as a malicious-app
        // mitigation unless the reason is DELETED.
        if (getThreatType() == ThreatType.SIDELOADED_APP) {
            info("\t" + getSideloadedAppDeveloper() + " " + getSideloadedAppName() + " " + getPackageName());

            ZipsZcloud.zEventSideloadedAppMitigated sideloadedEvent =
                    ZipsZcloud.zEventSideloadedAppMitigated.newBuilder()
                            .setSideloadedAppDeveloper(getSideloadedAppDeveloper())
                            .setSideloadedAppName(getSideloadedAppName())
                            .setSideloadedAppPackage(getPackageName())
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setSideloadedAppMitigated(sideloadedEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_SIDELOADED_APP_MITIGATED, event);

            String paramReason = params.get("mitigation_reason");
            AppMitigationReason mitReason;
            // Unlike the other branches, a missing or invalid reason falls back to UNKNOWN instead
            // of throwing.
            try {
                mitReason = AppMitigationReason.valueOf(paramReason);
            } catch (Exception e) {
                mitReason = AppMitigationReason.UNKNOWN;
            }

            // Maps NOT_MALICIOUS to NOT_MALICIOUS and DELETED to DELETED; every other reason,
            // including UNKNOWN and UNINSTALLED, becomes REMOVED.
            ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason mitigationReason =
                (mitReason == AppMitigationReason.NOT_MALICIOUS) ?
                    ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.NOT_MALICIOUS :
                    (mitReason == AppMitigationReason.DELETED) ?
                        ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.DELETED :
                    ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.REMOVED;

            if (mitReason == AppMitigationReason.DELETED) {
                // a deleted download sends no malicious app mitigation
                return;
            }

            ZipsZcloud.zEventMaliciousAppMitigated malwareEvent =
                ZipsZcloud.zEventMaliciousAppMitigated.newBuilder()
                    .setPackageName(getPackageName())
                    .setMitigationReason(mitigationReason)
                    .build();

            ZipsZcloud.zIPSEvent behaviorThreatEvent =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setMaliciousAppMitigated(malwareEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_MALICIOUS_APP_MITIGATED, behaviorThreatEvent);
        }

        // Same mapping and DELETED early return as above, but with no sideloaded event, and the
        // reason must be a valid name.
        if (getThreatType() == ThreatType.APK_SUSPECTED) {

                AppMitigationReason mitReason = AppMitigationReason.valueOf(params.get("mitigation_reason"));

                info("\tPackageName:" + getPackageName());
                info("\tReason: " + mitReason);

                ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason mitigationReason =
                (mitReason == AppMitigationReason.NOT_MALICIOUS) ?
                        ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.NOT_MALICIOUS :
                        (mitReason == AppMitigationReason.DELETED) ?
                        ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.DELETED :
                        ZipsZcloud.zEventMaliciousAppMitigated.MitigationReason.REMOVED;

                if (mitReason == AppMitigationReason.DELETED) {
                    // a deleted download sends no malicious app mitigation
                    return;
                }

                ZipsZcloud.zEventMaliciousAppMitigated malwareEvent =
                        ZipsZcloud.zEventMaliciousAppMitigated.newBuilder()
                        .setPackageName(getPackageName())
                        .setMitigationReason(mitigationReason)
                        .build();

                ZipsZcloud.zIPSEvent behaviorThreatEvent =  ZipsZcloud.zIPSEvent
                        .newBuilder()
                        .setMaliciousAppMitigated(malwareEvent)
                        .build();
                Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_MALICIOUS_APP_MITIGATED, behaviorThreatEvent);
        }

        // Reads all four network keys from params. setMitigated(Context) supplies them for network
        // threats, with "Unknown" for the current network.
        if (getThreatCategory() == ThreatCategory.NETWORK) {
            ZipsZcloud.zEventNetworkChanged networkChangedEvent = ZipsZcloud.zEventNetworkChanged
                    .newBuilder()
                    .setBssid(params.get("bssid"))
                    .setSsid(params.get("ssid"))
                    .setLastBssid(params.get("last_bssid"))
                    .setLastSsid(params.get("last_ssid"))
                    .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                .newBuilder()
                .setNetworkChanged(networkChangedEvent)
                .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_NETWORK_CHANGED, event);
        }

        if (getThreatType() == ThreatType.UNKNOWN_SOURCES_ON) {
            ZipsZcloud.zEventUnknownSourceMitigated unknownSourceEvent =
                    ZipsZcloud.zEventUnknownSourceMitigated.newBuilder()
                            .build();
            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setUnknownSourcesMitigated(unknownSourceEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_UNKNOWN_SOURCES_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_COMPATIBILITY_TESTING) {
            ZipsZcloud.zEventAndroidCompatibilityTestingMitigated cts =
                    ZipsZcloud.zEventAndroidCompatibilityTestingMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setAndroidCtsMitigated(cts)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_ANDROID_COMPATIBILITY_TESTING_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_BASIC_INTEGRITY) {
            ZipsZcloud.zEventAndroidBasicIntegrityMitigated integrity =
                    ZipsZcloud.zEventAndroidBasicIntegrityMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setAndroidIntegrityMitigated(integrity)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_ANDROID_BASIC_INTEGRITY_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.USB_DEBUGGING_ON) {
            ZipsZcloud.zEventUsbDebuggingMitigated usbDebug =
                    ZipsZcloud.zEventUsbDebuggingMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setUsbDebuggingMitigated(usbDebug)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_USB_DEBUGGING_MITIGATED, event);
        }

        // The payload reuses the developer-options message type; only the event name marks it as a
        // passcode mitigation.
        if (getThreatType() == ThreatType.PASSCODE_NOT_ENABLED) {
            ZipsZcloud.zEventDeveloperOptionsMitigated passcodeEvent =
                    ZipsZcloud.zEventDeveloperOptionsMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setDeveloperOptionsMitigated(passcodeEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_PASSCODE_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.DEVELOPER_OPTIONS_ON) {
            ZipsZcloud.zEventDeveloperOptionsMitigated developerEvent =
                    ZipsZcloud.zEventDeveloperOptionsMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setDeveloperOptionsMitigated(developerEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_DEVELOPER_OPTIONS_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.SELINUX_DISABLED) {
            ZipsZcloud.zEventSELinuxDisabledMitigated selinuxEvent =
                    ZipsZcloud.zEventSELinuxDisabledMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setSelinuxDisabledMitigated(selinuxEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_SELINUX_DISABLED_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.UNKNOWN_SOURCES_ON) {
            ZipsZcloud.zEventUnknownSourceMitigated unknownSourcesEvent =
                    ZipsZcloud.zEventUnknownSourceMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setUnknownSourcesMitigated(unknownSourcesEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_UNKNOWN_SOURCES_MITIGATED, event);
        }

        // Also reuses the developer-options message; the event name marks it as an encryption
        // mitigation.
        if (getThreatType() == ThreatType.ENCRYPTION_NOT_ENABLED) {
            ZipsZcloud.zEventDeveloperOptionsMitigated encriptionEvent =
                    ZipsZcloud.zEventDeveloperOptionsMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setDeveloperOptionsMitigated(encriptionEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_ENCRYPTION_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.GOOGLE_PLAY_PROTECT_DISABLED) {
            // Google Play Protect was enabled again
            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setGooglePlayEnabled(ZipsZcloud.zEventGooglePlayEnabled.newBuilder().build())
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_GOOGLE_PLAY_PROTECT_ENABLED, event);
        }

        // Sends an empty payload; the event name alone identifies the change.
        if (getThreatType() == ThreatType.ANDROID_DEBUG_BRIDGE_APPS_NOT_VERIFIED) {
            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setAdbVerificationEnabled(ZipsZcloud.zEventAdbVerificationEnabled.newBuilder().build())
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_ADB_VERIFICATION_ENABLED, event);
        }

        if (getThreatType() == ThreatType.OVER_THE_AIR_UPDATES_DISABLED) {
            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setOtaUpdatedEnabled(ZipsZcloud.zEventOtaUpdatesEnabled.newBuilder().build())
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_OTA_UPDATES_ENABLED, event);
        }

        // Each of the device checks from here on sends an empty payload of its own message type.
        if (getThreatType() == ThreatType.VULNERABLE_NON_UPGRADEABLE_ANDROID_VERSION) {
            ZipsZcloud.zEventNonUpgradeableOSMitigated nonUpgradeableOsEvent =
                    ZipsZcloud.zEventNonUpgradeableOSMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setNonUpgradeableOsMitigated(nonUpgradeableOsEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_NON_UPGRADEABLE_OS_VERSION_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.BLUEBORNE_VULNERABLE) {
            ZipsZcloud.zEventBlueborneMitigated bluebourneEvent =
                    ZipsZcloud.zEventBlueborneMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setBlueborneMitigated(bluebourneEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_BLUEBORNE_MITIGATED, event);
        }

        if (getThreatType() == ThreatType.ANDROID_NOT_UPDATED) {
            ZipsZcloud.zEventVulnerableOSMitigated osEvent =
                    ZipsZcloud.zEventVulnerableOSMitigated.newBuilder()
                            .build();

            ZipsZcloud.zIPSEvent event =  ZipsZcloud.zIPSEvent
                    .newBuilder()
                    .setVulnerableOsMitigated(osEvent)
                    .build();
            Zcloud.notifyZipsEvent(ZipsZcloud.zips_event_names.EVENT_VULNERABLE_OS_MITIGATED, event);
        }

        // For these three types this method only writes a log line and sends no event.
        if (getThreatType() == ThreatType.DEVICE_ADMIN_ENABLED_APP) {
            info("\tMissing mitigation: " + getThreatType());
        }

        if (getThreatType() == ThreatType.ACCESSIBILITY_ENABLED_APP) {
            info("\tMissing mitigation: " + getThreatType());
        }

        if(getThreatType() == ThreatType.ALWAYS_ON_VPN_APP_SET){
            info("\tMissing mitigation: " + getThreatType());
        }
    }

    /**
     * @param format use placeholders to build a formatted message
     * @return return a formatted String containing forensic details
     */
    public String toString(String format) {
        // Fills the placeholders in format with this threat's forensic values, using the same
        // formatter as the human-readable names.
        return ThreatTextFormatter.formatThreatMessage(this, format, false);
    }


    @Override
    public long getAttackTime() {
        return this.threatTime;
    }

    /**
     * Plain text, without color spans.
     */
    public CharSequence getAlertText() {
        return getAlertText(false);
    }

    /**
     * Picks the text in this order: the rule's alert text when non-empty, then the alert text of
     * the type entry, then the manager's default entry text. An empty result returns "" without
     * formatting. The rule lookup must return a rule with non-null alert text.
     */
    @Override
    public CharSequence getAlertText(boolean colorfull) {
        String alertText;
        ThreatResponseManager responseManager = ZDetectionInternal.getThreatResponseManager();
        ThreatResponseRule tResponse = responseManager.getThreatRule(threatInternalId);

        if (tResponse.getAlertText().length() > 0) {
            alertText = tResponse.getAlertText();
        }
        else
        {
            ThreatResponseManager.ThreatResponseEntry threatEntry = responseManager.getThreatEntry(threatInternalId);

            if (threatEntry == null)
            {
                alertText = responseManager.getText(responseManager.defaultEntryKey);
            }
            else
            {
                alertText = threatEntry.texts.alertText;
            }
        }

        return TextUtils.isEmpty(alertText) ? "" : ThreatTextFormatter.buildSpannedMessage(this, alertText, colorfull);
    }

    @Override
    public CharSequence getHumanThreatSummary() {
        return getHumanThreatSummary(false);
    }

    public CharSequence getHumanThreatSummary(boolean colorfull) {
        CharSequence alertText;

        ThreatResponseManager responseManager = ZDetectionInternal.getThreatResponseManager();
        // The entry is looked up by getThreatType().getValue(), while getAlertText uses
        // threatInternalId directly.
        ThreatResponseManager.ThreatResponseEntry threatEntry = responseManager.getThreatEntry(getThreatType().getValue());

        if (threatEntry == null)
        {
            alertText = responseManager.getText(responseManager.defaultEntryKey);
        }
        else
        {
            alertText = threatEntry.texts.summary;
        }

        // An empty summary falls back to getAlertText(), which is always uncolored whatever
        // colorfull was passed.
        return !TextUtils.isEmpty(alertText) ? ThreatTextFormatter.buildSpannedMessage(this,
                alertText.toString(), colorfull) : getAlertText();
    }

    /**
     * Returns "" when the rule has no response section. The rule itself must exist, since
     * getRuleResponse is called on it without a check.
     */
    public String getButtonText() {
        String buttonText = "";
        ThreatResponseRule tResponse = ZDetectionInternal.getThreatResponseManager().getThreatRule(threatInternalId);
        ThreatResponseRule.RuleResponse ruleResponse = tResponse.getRuleResponse();

        if(ruleResponse != null) {
            info("\t" + ruleResponse.buttonText);
            buttonText = ruleResponse.buttonText;
        }

        return buttonText;
    }

    /**
     * Same lookup as getButtonText, but returns the rule's more-info URL, or "" when the rule has
     * no response.
     */
    public String getMoreInfoURL() {
        String url = "";
        ThreatResponseRule tResponse = ZDetectionInternal.getThreatResponseManager().getThreatRule(threatInternalId);
        ThreatResponseRule.RuleResponse ruleResponse = tResponse.getRuleResponse();

        if(ruleResponse != null) {
            info("\t" + ruleResponse.moreInfoUrl);
            url = ruleResponse.moreInfoUrl;
        }

        return url;
    }

    /**
     * Converts each code in threatResponseList with ThreatResponse.fromCode. A missing key is
     * logged and yields an empty list. A failure partway keeps the entries added so far. The
     * returned list is the live cache, so callers who change it change what later calls see.
     */
    public List<ThreatResponse> getResponseList() {
        if (response.size() == 0)
        {
            // cache
            try {
                JSONObject json = getCachedJSON();
                JSONArray responseJSON = json.getJSONArray("threatResponseList");
                for (int i = 0; i < responseJSON.length(); i++) {
                    response.add(ThreatResponse.fromCode(responseJSON.getInt(i)));
                }
            } catch (Exception e) {
                info("\tException: " + e);
            }
        }

        return response;
    }

    /**
     * Always false for types other than APK_SUSPECTED. Otherwise true when any classification has
     * the given type.
     */
    public boolean hasMalwareClassification(ThreatMatch.MalwareType type)
    {
        boolean result = false;

        if (getThreatType() == ThreatType.APK_SUSPECTED) {
            for (ThreatMatch match : getMalwareClassifications()) {
                if (match.getType() == type) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the first classification of the given type, or null. Types other than APK_SUSPECTED
     * always get null.
     */
    public ThreatMatch getMalwareClassification(ThreatMatch.MalwareType type) {
        ThreatMatch result = null;

        if (getThreatType() == ThreatType.APK_SUSPECTED) {
            for (ThreatMatch match : getMalwareClassifications()) {
                if (match.getType() == type) {
                    result = match;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Builds the list once, and only for APK_SUSPECTED. Every other type gets the empty list.
     */
    public List<ThreatMatch> getMalwareClassifications() {


        if (getThreatType() == ThreatType.APK_SUSPECTED && malwareClassifications.size() == 0) {
            JSONArray familyScores = getCachedJSON().optJSONArray("MalwareClassifications");

            // With no stored scores, a single match is made from the part of MalwareName before
            // its first dot, with score 1. For example, "a.b.c" gives family "a"; an empty
            // MalwareName gives an empty family.
            if (familyScores == null || familyScores.length() == 0)
            {
                // Generate one from the MalwareName field
                String familyName = getMalwareName().split("\\.")[0];
                malwareClassifications.add(ThreatMatch.forTypeName(familyName, 1));
            }
            else
            {
                // A family that parses as a number is used as a type ordinal, for example "3"
                // gives ordinal 3.0. Any other text is looked up as a type name. Both keep the
                // stored score.
                for (int i = 0; i < familyScores.length(); i++) {
                    JSONObject familyScore = familyScores.optJSONObject(i);
                    String familyName = familyScore.optString("family");

                    try {
                        // A numeric family is a malware type ordinal
                        malwareClassifications.add(ThreatMatch.forTypeOrdinal(Double.parseDouble(familyName),
                                familyScore.optDouble("score")));
                    } catch (NumberFormatException e) {
                        // Otherwise the family is a type name
                        malwareClassifications.add(ThreatMatch.forTypeName(familyScore.optString("family"),
                                familyScore.optDouble("score")));
                    }
                }
            }
        }

        return malwareClassifications;
    }

    /**
     * Prefers MaliciousUrl and falls back to SuspectedUrl. This value decides
     * shouldProcessResponses and allowContinueWhitelist.
     */
    public String getUrl() {
        String url = getStringFromJSON("MaliciousUrl");

        if (TextUtils.isEmpty(url))
        {
            url = getStringFromJSON("SuspectedUrl");
        }
        return url;
    }

    /**
     * FORENSIC RELATED
     */

    public String getLocalizedCategoryName() {
        // None of the initializers write this key, so it has a value only when create(JSONObject)
        // received it.
        return getStringFromJSON("localized_category_name");
    }

    public String getAppVersion() {
        return getStringFromJSON("AppVersion");
    }

    public String getAppHash() {
        // Suspected APKs keep their hash under MalwareHash; every other type uses AppHash.
        return getStringFromJSON(getThreatType() == ThreatType.APK_SUSPECTED ? "MalwareHash" : "AppHash");
    }

    public String getAppName() {
        return getStringFromJSON("AppName");
    }

    public String getMalwareName() {
        return getStringFromJSON("MalwareName");
    }

    /**
     * The key depends on the type: SideloadedAppPackage for sideloaded apps, AppPackageName for
     * device-admin and accessibility apps, and PackageName for all others.
     */
    public String getPackageName() {

        if (getThreatType() == ThreatType.SIDELOADED_APP) {
            return getStringFromJSON("SideloadedAppPackage");
        } else if (getThreatType() == ThreatType.DEVICE_ADMIN_ENABLED_APP || getThreatType() == ThreatType.ACCESSIBILITY_ENABLED_APP) {
            return getStringFromJSON("AppPackageName");
        }

        return getStringFromJSON("PackageName");
    }

    public String getProcessName() {
        return getStringFromJSON("ProcessName");
    }

    /**
     * Only application threats have a path. An empty stored path falls back to the installed APK
     * path of the package; every other category returns "".
     */
    public String getMalwarePath() {
        if (getThreatCategory() == ThreatCategory.APPLICATION) {
            String path = getStringFromJSON("MalwarePath");

            if (TextUtils.isEmpty(path)) {
                path = ApkUtil.getApkPath(getPackageName());
            }

            return path;
        }

        return "";
    }

    public String getFilePath() {
        return getStringFromJSON("FilePath");
    }

    /**
     * Prefers the stored confidential string. Otherwise it returns the forensicJson value, which
     * for threats from create(JSONObject) is a nested object returned as JSON text, so the action
     * checks can still parse it.
     */
    public String getConfidentialForensicJson() {
        String confJson = getStringFromJSON("ConfidentialForensicJson");
        return confJson.isEmpty() ? getStringFromJSON("forensicJson") : confJson;
    }

    public String getSideloadedAppDeveloper() {
        return getStringFromJSON("SideloadedAppDeveloper");
    }

    public String getSideloadedAppName() {
        return getStringFromJSON("SideloadedAppName");
    }

    public String getMalwareSource() {
        return getStringFromJSON("MalwareSource");
    }

    public boolean getDetectedLocally() {
        // Case-insensitive; an absent value counts as false.
        return TextUtils.equals(getStringFromJSON("DetectedLocally").toLowerCase(), "true");
    }

    public String getDangerZoneNearbyNetwork() {
        return getStringFromJSON("DangerZoneNearbyNetworks");
    }

    public String getInterface() {
        return getStringFromJSON("Interface");
    }

    public String getAttackerIP() {
        return getStringFromJSON("AttackerIp");
    }

    public String getConfIpAfter() {
        return getStringFromJSON("IpAfter");
    }

    public String getBlockedDomain() {
        return getStringFromJSON("BlockedDomain");
    }

    public String getSSID() {
        // The SSID recorded when the threat was created, not the current one.
        return getStringFromJSON("Ssid");
    }

    public String getBSSID() {
        // The BSSID recorded when the threat was created; setMitigated(Context) sends it as
        // last_bssid.
        return getStringFromJSON("Bssid");
    }

    public String getOsVersion() {
        return getStringFromJSON("OsVersion");
    }

    public String getDynamicTrigger() {
        return getStringFromJSON("DynamicTrigger");
    }

    public String getDynamicInternalName() {
        return getStringFromJSON("DynamicInternalName");
    }

    /**
     * Returns the stored policy names for compliance threats only. A missing array gives an empty
     * list, and a failure partway keeps the names read so far.
     */
    @Override
    public List<String> getOocPolicyNames() {
        List<String> policyList = new ArrayList<>();

        if (getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP) {
            try {
                JSONArray policyNames = getCachedJSON().getJSONArray("ooc_policy_names");

                for (int i = 0; i < policyNames.length(); i++) {
                    policyList.add(policyNames.getString(i));
                }

            } catch (Exception e) {
            }
        }

        return policyList;
    }

    /**
     * Reads the array stored under the policy name itself and turns each stored name back into an
     * EventType with valueOf. An unknown policy, or a bad name, is logged and gives the entries
     * collected so far.
     */
    @Override
    public List<EventType> getOocPolicyCharacteristics(String policyName)
    {
        List<EventType> ret = new ArrayList<>();

        if(getThreatType() == ThreatType.OUT_OF_COMPLIANCE_APP)
        {
            try {
                JSONArray characteristics = getCachedJSON().getJSONArray(policyName);

                for (int i = 0; i < characteristics.length(); i++) {
                    ret.add(EventType.valueOf(characteristics.getString(i)));
                }
            } catch (Exception e) {
                info("\tNo policyName by the name: " + policyName);
            }
        }

        return ret;
    }

    @Override
    public ThreatSeverity getThreatSeverity() {
        // Severity is not stored in the threat. It is read from the current response rule for the
        // type code on every call, so a change to the rules changes it.
        return ZDetectionInternal.getThreatResponseManager().getThreatRule(threatInternalId).severity;
    }

    @Override
    public String getSeverity() {
        return getThreatSeverity().name();
    }

    /**
     * Calls getThreatType for every log line, so messages show the type of the current type code.
     */
    private void info(String message){
        ZLog.i(TAG + "[" + getThreatType() + "]: " + message);
    }
}
