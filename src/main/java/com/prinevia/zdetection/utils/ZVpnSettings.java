/*
 * Holds a device's sinkhole block and allow lists and turns them into JSON command objects whose
 * "Type" field is a VpnCommand code. It also stores numbered local DNS entries in shared
 * preferences. loadSettings fills the domain and address lists and the default-block flag from the
 * "sinkhole_settings" store. addListCommands and createCommands then read that state to build the
 * command array. The local DNS methods share one store, chosen by getPreferences, in which slots 0
 * up to the saved key count each carry a key, up to two DNS servers and type flags.
 */
package com.prinevia.zdetection.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinevia.ZDetectionService;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZVpnSettings {


      /**
       * Filled only by loadSettings, which appends without clearing, so a second load repeats
       * every entry; addListCommands and describeBlacklist read it.
       */
      public final List<String> blacklistDomains = new ArrayList<String>();
      public final List<String> whitelistDomains = new ArrayList<String>();
      /**
       * Each entry is an address with a dotted mask; the AddressEntry constructor throws on values
       * that do not parse, so a bad item in the stored JSON aborts loadSettings.
       */
      public final List<AddressEntry> blacklistAddresses = new ArrayList<AddressEntry>();
      public final List<AddressEntry> whitelistAddresses = new ArrayList<AddressEntry>();
      /**
       * Set by a "default" entry in the stored lists and sent as the SET_DEFAULT_BLOCK value.
       */
      public boolean defaultBlock = false;
      public long updateTime = 0;
      public Context context;
      /**
       * When non-null, getPreferences returns this store instead of "custom_dns", so every local
       * DNS method reads and writes here.
       */
      public SharedPreferences customPreferences = null;

      /**
       * Each command's code is the integer written under the "Type" key of the JSON commands built
       * below.
       */
      public enum VpnCommand {
            PAUSE(1), RESUME(2), ADD_BLACKLIST(3), ADD_WHITELIST(4),
            GET_STATS(5), SET_DEFAULT_BLOCK(6), COPY_PCAP(7),
            GET_SESSIONS(8), CLEAR_LISTS(9), BLOCK_COUNTRY(10),
            ALLOW_COUNTRY(11), BLOCK_APP(12), ALLOW_APP(13),
            PHISHING_CHECK_RESULT(14), SHUTDOWN(15), SETTINGS(16),
            RELOAD_CONFIG(17), ADD_TUNNEL_BYPASS(18), WIFI_CHANGE(19),
            UPDATE_DNS_SETTING(20), RESET_VPN_LOGIN(21),
            TEST_ALLOWED_URL(22);

            public final int code;

            private VpnCommand(int code) {
                  this.code = code;
            }
      }

      public ZVpnSettings(Context context) {
            this(context, false);
      }

      /**
       * The context must be assigned before loadSettings runs, because loadSettings reads its
       * shared preferences through it.
       */
      public ZVpnSettings(Context context, boolean loadDefaultSettings) {
            this.context = context;
            if (loadDefaultSettings) {
                  loadSettings();
            }
            getPreferences();
      }

      /**
       * Adds the host of a URL to a set kept in a statistics entry by reading the set, adding the
       * host and writing the set back. A null or one-character string does nothing, as does a URL
       * without a host, such as a relative path. A string that URI.create rejects throws
       * IllegalArgumentException, which the catch below swallows.
       */
      public static void addWhitelistedPrineviaUrl(String appUrl) {
            try {
                  if (appUrl != null && appUrl.length() >= 2) {
                        String domain = URI.create(appUrl).getHost();
                        if (domain == null) {
                              return;
                        }

                        Set<String> whitelist = ZipsStatistics.getSetStat("STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS");
                        if (whitelist == null) {
                              whitelist = new HashSet<>();
                        }

                        whitelist.add(domain);

                        ZipsStatistics.setStat("STAT_PHISHING_PRINEVIA_WHITELIST_DOMAINS", whitelist);
                  }
            } catch (Exception e) {
                  // malformed url: nothing is whitelisted
            }
      }

      /**
       * Builds a single-field command holding only the CLEAR_LISTS code, 9.
       */
      public static JSONObject clearListsCommand() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("Type", VpnCommand.CLEAR_LISTS.code);
            return json;
      }

      /**
       * Builds a single-field command holding only the SHUTDOWN code, 15.
       */
      public static JSONObject shutdownCommand() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("Type", VpnCommand.SHUTDOWN.code);
            return json;
      }

      /**
       * Parses the JSON under "SinkholeSettings" in four passes: included addresses, included
       * domains, excluded addresses, excluded domains. Because the passes run in that order, a
       * "default" entry in an excluded list clears defaultBlock even when an included list set it.
       * Empty strings are skipped. A missing array, an item without "Mask" or a mask that does not
       * parse throws, and the catch keeps whatever earlier passes added while skipping the rest.
       */
      public final void loadSettings() {
            try {
                  SharedPreferences prefs = context.getSharedPreferences("sinkhole_settings", Context.MODE_PRIVATE);

                  // Read before the JSON check, so the update time is known even when no list JSON
                  // is stored.
                  updateTime = prefs.getLong("update_time", 0);
                  String json = prefs.getString("SinkholeSettings", null);

                  if (json != null) {
                        String address;
                        String mask;

                        JSONObject jsonObj = new JSONObject(json);

                        JSONArray included_addr = jsonObj.getJSONArray("SinkholeIncludedAddresses");
                        for (int i = 0; i < included_addr.length(); i++) {
                              JSONObject object = included_addr.getJSONObject(i);
                              address = object.getString("Address");
                              if (!TextUtils.isEmpty(address)) {
                                    if (address.equalsIgnoreCase("default")) {
                                          defaultBlock = true;
                                    } else {
                                          mask = object.getString("Mask");
                                          blacklistAddresses.add(new AddressEntry(address, mask));
                                    }
                              }
                        }

                        JSONArray included_domains = jsonObj.getJSONArray("SinkholeIncludedDomains");
                        for (int i = 0; i < included_domains.length(); i++) {
                              address = included_domains.getString(i);
                              if (!TextUtils.isEmpty(address)) {
                                    if (address.equalsIgnoreCase("default")) {
                                          defaultBlock = true;
                                    } else {
                                          blacklistDomains.add(address);
                                    }
                              }
                        }

                        JSONArray excluded_addr = jsonObj.getJSONArray("SinkholeExcludedAddresses");
                        for (int i = 0; i < excluded_addr.length(); i++) {

                              JSONObject object = excluded_addr.getJSONObject(i);
                              address = object.getString("Address");
                              if (!TextUtils.isEmpty(address)) {
                                    if (address.equalsIgnoreCase("default")) {
                                          defaultBlock = false;
                                    } else {
                                          mask = object.getString("Mask");
                                          whitelistAddresses.add(new AddressEntry(address, mask));
                                    }
                              }
                        }

                        JSONArray excluded_domains = jsonObj.getJSONArray("SinkholeExcludedDomains");
                        for (int i = 0; i < excluded_domains.length(); i++) {
                              address = excluded_domains.getString(i);
                              if (!TextUtils.isEmpty(address)) {
                                    if (address.equalsIgnoreCase("default")) {
                                          defaultBlock = false;
                                    } else {
                                          whitelistDomains.add(address);
                                    }
                              }
                        }

                        // Adds the hosts of two URLs taken from the internal service to the allow
                        // list. An empty value is skipped, and a value the URI constructor rejects
                        // throws into the catch.
                        String[] whitelistedDomains = {ZDetectionInternal.getAcceptor(context),ZDetectionInternal.getThreatResponseManager().serverUrl};
                        for (String domain : whitelistedDomains) {
                              if (!TextUtils.isEmpty(domain)) {
                                    URI uri = new URI(domain);
                                    whitelistDomains.add(uri.getHost());
                              }
                        }
                  }

            } catch (Exception ex) {
                  // settings stay as far as they were loaded
            }
      }

      /**
       * Appends commands to the given array in a fixed order. The blacklist command comes first if
       * there are any blocked domains or addresses, the whitelist command next if there are any
       * allowed ones, and a SET_DEFAULT_BLOCK command last. When addLists is false, only
       * SET_DEFAULT_BLOCK with false is appended, so the loaded lists and default flag are not
       * sent.
       */
      public final void addListCommands(JSONArray addCommands, boolean addLists) throws JSONException {
            JSONObject jsonAdd;
            if (addLists) {
                  if (!blacklistDomains.isEmpty() || !blacklistAddresses.isEmpty()) {
                        jsonAdd = new JSONObject();
                        jsonAdd.put("Type", VpnCommand.ADD_BLACKLIST.code);
                        // Each list command carries domains as a string array and addresses as
                        // objects with "ip" and "mask" keys.
                        jsonAdd.put("Domains", new JSONArray(blacklistDomains));
                        JSONArray ips = new JSONArray();
                        for (AddressEntry entry : blacklistAddresses) {
                              JSONObject ip = new JSONObject();
                              ip.put("ip", entry.address);
                              ip.put("mask", entry.mask);
                              ips.put(ip);
                        }
                        jsonAdd.put("Ips", ips);
                        addCommands.put(jsonAdd);
                  }

                  if (!whitelistDomains.isEmpty() || !whitelistAddresses.isEmpty()) {
                        jsonAdd = new JSONObject();
                        jsonAdd.put("Type", VpnCommand.ADD_WHITELIST.code);
                        jsonAdd.put("Domains", new JSONArray(whitelistDomains));
                        JSONArray ips = new JSONArray();
                        for (AddressEntry entry : whitelistAddresses) {
                              JSONObject ip = new JSONObject();
                              ip.put("ip", entry.address);
                              ip.put("mask", entry.mask);
                              ips.put(ip);
                        }
                        jsonAdd.put("Ips", ips);
                        addCommands.put(jsonAdd);
                  }

                  jsonAdd = new JSONObject();
                  jsonAdd.put("Type", VpnCommand.SET_DEFAULT_BLOCK.code);
                  jsonAdd.put("DefaultBlock", isDefaultBlock());

            } else {
                  jsonAdd = new JSONObject();
                  jsonAdd.put("Type", VpnCommand.SET_DEFAULT_BLOCK.code);
                  jsonAdd.put("DefaultBlock", false);
            }

            // Both branches leave jsonAdd holding a SET_DEFAULT_BLOCK command, so exactly one is
            // appended on every call.
            addCommands.put(jsonAdd);
      }


      /**
       * Returns the list commands from addListCommands followed by a SETTINGS command. Phishing,
       * classifier and action flags come from statistics entries, with the threshold defaulting to
       * 75.0. When the config-enabled statistic is true, the sinkhole choice comes from another
       * statistic rather than sinkholeEnabled. In that case tunnelling is forced off and the
       * content categories are empty, so the sinkholeEnabled and tunnelEnabled arguments have no
       * effect.
       */
      public JSONArray createCommands(boolean sinkholeEnabled,
                                      boolean tunnelEnabled,
                                      boolean phishingEnabled,
                                      boolean contentFiltering,
                                      boolean clearPermanentBlockList)
              throws JSONException {

            JSONArray jsonAddCommands = new JSONArray();
            JSONObject jsonObj = new JSONObject();

            // content filtering takes precedence over phishing
            if (contentFiltering && phishingEnabled) {
                  phishingEnabled = false;
            }

            jsonObj.put("Type", VpnCommand.SETTINGS.code);
            jsonObj.put("RemoteInspection", ZipsStatistics.getBooleanStat("STAT_PHISHING_REMOTE_INSPECTION", false));
            jsonObj.put("ActionBlock", ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false));
            jsonObj.put("ZPhishClassifierEnabled", ZipsStatistics.getBooleanStat("STAT_PHISHING_CLASSIFIER_ENABLED", false));
            jsonObj.put("ZPhishClassifierThreshold", ZipsStatistics.getFloatStat("STAT_PHISHING_THRESHOLD", 75.0f));

            // Concatenating with an empty string turns a null token into the text "null" rather
            // than omitting the key.
            jsonObj.put("AuthToken", ZDetectionService.getInstance().getAuthToken(ZDetectionInternal.getAppContext()) + "");

            jsonObj.put("ClearPermanentList", clearPermanentBlockList);
            if (ZipsStatistics.getBooleanStat("STAT_ZPROTECT_CONFIG_ENABLED", false)) {
                  boolean sinkholeEn = ZipsStatistics.getBooleanStat("STAT_ZPROTECT_SINKHOLE_ENABLED", false);
                  addListCommands(jsonAddCommands, sinkholeEn);
                  jsonObj.put("TunnelUnsecureTraffic", false);
                  jsonObj.put("EnablePhishing", phishingEnabled);
                  jsonObj.put("ContentFiltering", contentFiltering);
                  JSONObject contentFilterCategories = new JSONObject();
                  jsonObj.put("ContentFilterCategories", contentFilterCategories);
                  jsonAddCommands.put(jsonObj);

            } else {
                  // The categories statistic must hold JSON with a "content_filter_categories"
                  // object; a JSONException while parsing falls back to an empty object.
                  JSONObject jsonCategories;
                  try {
                        jsonCategories = new JSONObject(ZipsStatistics.getStat("com.prinevia.zdetection.content_filter_categories")).getJSONObject("content_filter_categories");
                  } catch (JSONException e) {
                        jsonCategories = new JSONObject();
                  }
                  addListCommands(jsonAddCommands, sinkholeEnabled);
                  jsonObj.put("EnablePhishing", phishingEnabled);
                  jsonObj.put("ContentFiltering", contentFiltering);
                  jsonObj.put("TunnelUnsecureTraffic", tunnelEnabled);
                  jsonObj.put("ContentFilterCategories", jsonCategories);
            }

            jsonAddCommands.put(jsonObj);
            return jsonAddCommands;
      }

      /**
       * Removes every field of slots 0 up to the saved key count, then the count itself. The count
       * is read once before the loop, and each slot is applied as its own edit.
       */
      public void deleteLocalVpnEntries() {
            SharedPreferences prefs = getPreferences();
            int numEntries = getLocalVpnKeyCount();
            for (int i = 0; i < numEntries; i++) {
                  prefs.edit()
                          .remove("STAT_LOCAL_VPN_" + i + "_KEY")
                          .remove("STAT_LOCAL_VPN_" + i + "_DNS_1")
                          .remove("STAT_LOCAL_VPN_" + i + "_DNS_2")
                          .remove("STAT_LOCAL_VPN_" + i + "_IS_WIFI_ENTRY")
                          .remove("STAT_LOCAL_VPN_" + i + "_IS_SIM_ENTRY")
                          .remove("STAT_LOCAL_VPN_" + i + "_IS_DEFAULT_ENTRY")
                          .remove("STAT_LOCAL_VPN_" + i + "_DNS_SECURITY")
                          .apply();
            }
            prefs.edit().remove("STAT_LOCAL_VPN_KEY_COUNT").apply();
      }

      public String describeBlacklist() {
            StringBuilder sb = new StringBuilder();
            int m = 0;
            int n = 0;
            for (String name : blacklistDomains) {
                  if (++n > 5) {
                        sb.append(" and ").append(blacklistDomains.size() - n + 1).append(" more");
                        break;
                  }
                  // The length check also puts a separator between the last domain, or its "more"
                  // note, and the first address.
                  if (sb.length() > 0)
                        sb.append(", ");
                  sb.append(name);
            }
            for (AddressEntry ip : blacklistAddresses) {
                  if (++m > 5) {
                        sb.append(" and ").append(blacklistAddresses.size() - m + 1).append(" more");
                        break;
                  }
                  if (sb.length() > 0)
                        sb.append(", ");
                  sb.append("[").append(ip.address);
                  if (!TextUtils.isEmpty(ip.mask))
                        sb.append("/").append(ip.mask);
                  sb.append("]");
            }
            return sb.toString();
      }

      /**
       * Local DNS slots live in "custom_dns", apart from the "sinkhole_settings" store read by
       * loadSettings.
       */
      public SharedPreferences getPreferences() {
            if (customPreferences != null) {
                  return customPreferences;
            }
            return context.getSharedPreferences("custom_dns", Context.MODE_PRIVATE);
      }

      /**
       * Returns zero, one or two servers in slot order, DNS_1 before DNS_2, skipping any that are
       * missing or empty.
       */
      public List<String> getLocalVpnDns(int key) {
            List<String> dnsList = new ArrayList<>();
            String dns = getPreferences().getString("STAT_LOCAL_VPN_" + key + "_DNS_1", "");
            if (!TextUtils.isEmpty(dns)) {
                  dnsList.add(dns);
            }

            dns = getPreferences().getString("STAT_LOCAL_VPN_" + key + "_DNS_2", "");
            if (!TextUtils.isEmpty(dns)) {
                  dnsList.add(dns);
            }

            return dnsList;
      }

      public String getLocalVpnDnsKey(int key) {
            String dnsKey = getPreferences().getString("STAT_LOCAL_VPN_" + key + "_KEY", "");
            return dnsKey;
      }

      public int getLocalVpnKeyCount() {
            int keyCount = getPreferences().getInt("STAT_LOCAL_VPN_KEY_COUNT", 0);
            return keyCount;
      }

      /**
       * Scans slots from 0 and returns the servers of the first slot flagged as default, or an
       * empty list when none is flagged or the count is 0.
       */
      public List<String> getDefaultLocalVpnDns() {
            long keyCount = getLocalVpnKeyCount();
            for (int key = 0; key < keyCount; key++) {
                  boolean isDefault = isLocalVpnDnsDefault(key);
                  if (isDefault) {
                        return getLocalVpnDns(key);
                  }
            }

            return new ArrayList<>();
      }

      /**
       * Matches the stored key of SIM-flagged slots against simKey ignoring case, so "Abc" finds a
       * slot saved as "aBC". The first match in slot order wins. simKey must be non-null, since
       * toLowerCase is called on it.
       */
      public List<String> getSimLocalVpnDns(String simKey) {
            long keyCount = getLocalVpnKeyCount();
            for (int key = 0; key < keyCount; key++) {
                  boolean isSimEntry = getPreferences().getBoolean("STAT_LOCAL_VPN_" + key + "_IS_SIM_ENTRY", false);
                  if (isSimEntry && TextUtils.equals(getPreferences().getString("STAT_LOCAL_VPN_" + key + "_KEY", "").toLowerCase(), simKey.toLowerCase())) {
                        return getLocalVpnDns(key);
                  }
            }

            return new ArrayList<>();
      }

      public boolean isLocalVpnDnsDefault(int key) {
            boolean isDefault = getPreferences().getBoolean("STAT_LOCAL_VPN_" + key + "_IS_DEFAULT_ENTRY", false);
            return isDefault;
      }

      /**
       * SharedPreferences.getBoolean throws ClassCastException when the key holds another type;
       * that case is reported as not a Wi-Fi entry.
       */
      public boolean isWifiVpnDnsEntry(int key) {
            try {
                  boolean isWifiEntry = getPreferences().getBoolean("STAT_LOCAL_VPN_" + key + "_IS_WIFI_ENTRY", false);
                  return isWifiEntry;
            } catch (Exception ex) {
                  return false;
            }
      }

      /**
       * Works like getSimLocalVpnDns but over Wi-Fi-flagged slots; wifiKey must be non-null and an
       * empty list means no match.
       */
      public List<String> getWifiLocalVpnDnsForKey(String wifiKey) {
            long keyCount = getLocalVpnKeyCount();
            for (int key = 0; key < keyCount; key++) {
                  boolean isWifiEntry = getPreferences().getBoolean("STAT_LOCAL_VPN_" + key + "_IS_WIFI_ENTRY", false);
                  if (isWifiEntry) {
                        String entryKey = getPreferences().getString("STAT_LOCAL_VPN_" + key + "_KEY", "");
                        if (TextUtils.equals(entryKey.toLowerCase(), wifiKey.toLowerCase())) {
                              return getLocalVpnDns(key);
                        }
                  }
            }

            return new ArrayList<>();
      }

      public long getUpdateTime() {
            return updateTime;
      }

      /**
       * Same five-item truncation and formatting as describeBlacklist, applied to the allow lists.
       */
      public String describeWhitelist() {
            StringBuilder sb = new StringBuilder();
            int m = 0;
            int n = 0;
            for (String name : whitelistDomains) {
                  if (++n > 5) {
                        sb.append(" and ").append(whitelistDomains.size() - n + 1).append(" more");
                        break;
                  }
                  if (sb.length() > 0)
                        sb.append(", ");
                  sb.append(name);
            }
            for (AddressEntry ip : whitelistAddresses) {
                  if (++m > 5) {
                        sb.append(" and ").append(whitelistAddresses.size() - m + 1).append(" more");
                        break;
                  }
                  if (sb.length() > 0)
                        sb.append(", ");
                  sb.append("[").append(ip.address);
                  if (!TextUtils.isEmpty(ip.mask))
                        sb.append("/").append(ip.mask);
                  sb.append("]");
            }
            return sb.toString();

      }


      public boolean hasBlacklist() {
            return (blacklistAddresses.size() > 0 || blacklistDomains.size() > 0);
      }

      public boolean hasWhitelist() {
            return (whitelistAddresses.size() > 0 || whitelistDomains.size() > 0);
      }

      public boolean isDefaultBlock() {
            return defaultBlock;
      }

      /**
       * An address and mask pair whose constructor rejects, by throwing, any value that is not
       * four numeric dot-separated parts.
       */
      public static class AddressEntry {
            public final String address;
            public final String mask;

            public AddressEntry(String address, String mask) {
                  this.address = address;
                  this.mask = mask;

                  // parsing fails for anything that is not a dotted IPv4 value
                  ipToLong(address);
                  // The results are discarded; a null value, fewer than four parts or a
                  // non-numeric part throws NullPointerException, ArrayIndexOutOfBoundsException
                  // or NumberFormatException.
                  ipToLong(mask);
            }

            public final long ipToLong(String ipAddress) {
                  String[] ipAddressInArray = ipAddress.split("\\.");
                  long result = 0;

                  for (int i = 3; i >= 0; i--) {
                        result |= (Long.parseLong(ipAddressInArray[3 - i]) << (i * 8));
                  }

                  return result;
            }

            @Override
            public String toString() {
                  return "address=" + address + "/" + mask;
            }
      }

      /**
       * Writes every field of one slot in a single edit, overwriting any earlier entry at that
       * key. The slot count then grows to key + 1 if needed and never shrinks. Saving key 4 while
       * the count is 2 sets it to 5, leaving slots 2 and 3 empty; the readers treat those as
       * unflagged with no servers.
       */
      public void saveLocalVpnEntry(int key, String dnsKey, String dns1, String dns2, boolean isDefaultDns, boolean isWifiDns, boolean isSimKey, boolean isSecurityDns) {
            SharedPreferences prefs = getPreferences();
            prefs.edit()
                    .putString("STAT_LOCAL_VPN_" + key + "_KEY", dnsKey)
                    .putString("STAT_LOCAL_VPN_" + key + "_DNS_1", dns1)
                    .putString("STAT_LOCAL_VPN_" + key + "_DNS_2", dns2)
                    .putBoolean("STAT_LOCAL_VPN_" + key + "_IS_WIFI_ENTRY", isWifiDns)
                    .putBoolean("STAT_LOCAL_VPN_" + key + "_IS_SIM_ENTRY", isSimKey)
                    .putBoolean("STAT_LOCAL_VPN_" + key + "_IS_DEFAULT_ENTRY", isDefaultDns)
                    .putBoolean("STAT_LOCAL_VPN_" + key + "_DNS_SECURITY", isSecurityDns)
                    .apply();
            long oldCount = getLocalVpnKeyCount();
            if (key + 1 > oldCount) {
                  prefs.edit().putInt("STAT_LOCAL_VPN_KEY_COUNT", key + 1).apply();
            }

      }
}
