/*
 * Static helpers that read the current Wi-Fi and connectivity state from Android system services,
 * query a host's NetBIOS name over UDP and keep per-SSID trusted and suppressed-alert flags. Most
 * getters swallow exceptions and return an empty string, "00:00" or "Unknown" instead of throwing.
 * getCurrentBSSID uses getCurrentGateway and getSafeBSSID to rebuild zeroed BSSID octets, and
 * getCurrentEncryption builds on that BSSID. getNetbiosName checks netbiosNameCache and starts a
 * NetbiosResolverThread on a miss. The flags are JSON objects mapping SSID to true, stored under
 * two keys of the networks shared preferences.
 */
package com.prinevia.zdetection;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.prinevia.zlog.ZLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiHelper {
    // NetBIOS names cached by gateway address
    public static Map<String, String> netbiosNameCache = new ConcurrentHashMap<>();

    /**
     * Takes the lowest byte as the first octet. Example: 0x0100A8C0 gives 192.168.0.1. The & 0xFF
     * keeps each octet in 0..255 despite the sign-preserving shift.
     */
    public static String intToIp(int ipAddress) {
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
    }

    public static String getCurrentIp(Context context) {
        String result = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null)
            return result;

        WifiInfo connectionInfo = wifiManager.getConnectionInfo();

        //convert ip int to String
        return intToIp(connectionInfo.getIpAddress());
    }

    public static boolean isWifiAssociated(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // A network id of -1 means no configured network is associated, even when Wi-Fi is
            // enabled.
            if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method will return an integer describing the type of connection this device has.
     * If the device is connected with one of the following network interfaces, it will return 0.
     * network_interface_routable = network_interface_routable || (.type == ConnectivityManager.TYPE_WIFI)
     * network_interface_routable = network_interface_routable || (.type == ConnectivityManager.TYPE_ETHERNET)
     * if it is connected with cellular, then it will return 1, else it will return 2 if
     * it is not connected.
     */
    public static int getConnectionStateType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI);
        NetworkInfo ethernetNetwork = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_ETHERNET);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        // Wi-Fi and Ethernet are checked before mobile, so a device connected to both Wi-Fi and
        // mobile reports 0.
        if ((wifiNetwork != null && wifiNetwork.isConnected())
                || (ethernetNetwork != null && ethernetNetwork.isConnected()))
                return 0;
        else if (mobileNetwork != null && mobileNetwork.isConnected())
            return 1;
        else return 2;
    }

    public static String getCurrentBSSID(Context context) {
        // "00:00" is kept when the service lookup throws. getBSSID may return null, which fails
        // the isEmpty check and is returned as is.
        String result = "00:00";

        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null) {
                result = wifiManager.getConnectionInfo().getBSSID();
            }
        }
        catch(Exception ignored) {}

        try {
            // A BSSID ending in four zero octets has its zero octets rebuilt from the gateway
            // address. If that throws, "00:00" is returned.
            if (!TextUtils.isEmpty(result) && result.endsWith("00:00:00:00")) {
                String gw = getCurrentGateway(context);
                String mac = getSafeBSSID(result, gw);
                return mac;
            }
            else
                return result;
        }
        catch(Exception ignore) {
            return "00:00";
        }
    }

    public static String getCurrentEncryption(Context context) {
        try {
            if (isWifiAssociated(context)) {
                String currentBSSID = getCurrentBSSID(context);
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // Scan results are matched against the BSSID from getCurrentBSSID, including a
                    // rebuilt one. The matching access point's capabilities string is returned.
                    // Not being associated, finding no match or any exception gives Unknown.
                    List<ScanResult> results = wifiManager.getScanResults();
                    if (results != null) {
                        for (ScanResult result : results) {
                            if (currentBSSID.equals(result.BSSID)) {
                                return result.capabilities;
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ignore) {}
        return "Unknown";
    }

    public static String getCurrentGateway(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // The DHCP gateway is an int in the same byte order intToIp expects. No gateway
                // gives 0.0.0.0.
                return intToIp(wifiManager.getDhcpInfo().gateway);
            }
        }
        catch(Exception ignore){}

        return "";
    }


    public static String getCurrentSSID(Context context) {
        String result = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String ssid = wifiInfo.getSSID();
                // An empty SSID, or one containing "unknown" in any letter case, gives "".
                // Otherwise the surrounding quotes are stripped, so "\"Home\"" becomes Home.
                if(TextUtils.isEmpty(ssid))
                    return result;
                if(ssid.toLowerCase().contains("unknown"))
                    return result;
                if(!TextUtils.isEmpty(ssid))
                    ssid = ssid.replace("\"", "");
                result = ssid;
            }
        }
        catch (Exception ignore){}

        return result;
    }

    public static String getCurrentSubnet(Context context) {
        try {
            // On API 23 and later, the mask comes from the prefix length of the first IPv4 link
            // address of the active network. Older versions use the DHCP netmask through intToIp.
            // "" is returned when neither yields a value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    Network activeNetwork = cm.getActiveNetwork();
                    LinkProperties linkProperties = cm.getLinkProperties(activeNetwork);
                    if (linkProperties != null) {
                        for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
                            InetAddress inetAddress = linkAddress.getAddress();
                            // A 4-byte address is IPv4, so IPv6 link addresses are skipped.
                            if (inetAddress.getAddress().length == 4) {
                                int prefixLength = linkAddress.getPrefixLength();
                                // A prefix of 0 is skipped: the shift would be 32, which Java
                                // takes modulo 32, giving an all-ones mask.
                                if (prefixLength != 0) {
                                    int shift = 32 - prefixLength;
                                    // Example: prefix 24 gives shift 8. -1 << 8 is 0xFFFFFF00 as
                                    // an int, sign-extended into the long. The four masks then
                                    // yield 255.255.255.0.
                                    long subnetMask = -1 << shift;
                                    return String.format("%d.%d.%d.%d",
                                            (subnetMask & 0xFF000000L) >> 24,
                                            (subnetMask & 0x00FF0000L) >> 16,
                                            (subnetMask & 0x0000FF00L) >> 8,
                                            subnetMask & 0x000000FFL);
                                }
                            }
                        }
                    }
                }
            } else {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    return intToIp(wifiManager.getDhcpInfo().netmask);
                }
            }
        } catch (Exception ignored) {
        }

        return "";
    }


    /**
     * Sends a NetBIOS name query to the given address and returns the name from the reply,
     * or null when no reply arrived after three attempts.
     */
    public static String
    resolveNetbiosName(String ipAddress) throws SocketException, UnknownHostException {

        String name = null;
        int controlPort = 137;
        int dataPort = 137;
        // Each attempt waits 200 ms for a reply on UDP port 137, for up to three attempts.
        int timeout = 200;
        int numberOfAttempts = 3;

        byte[] NetbiosRequest = new byte[]{ (byte) 0x82, (byte) 0x28, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x1, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0, (byte) 0x0
                , (byte) 0x20, (byte) 0x43, (byte) 0x4b
                , (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41
                , (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41
                , (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41, (byte) 0x41
                , (byte) 0x0, (byte) 0x0, (byte) 0x21, (byte) 0x0, (byte) 0x1 };

        // Exceptions from resolving the address and from creating the socket are thrown to the
        // caller.
        InetAddress inet = InetAddress.getByName(ipAddress);

        DatagramSocket clientSocket = new DatagramSocket();
        clientSocket.setSoTimeout(timeout);

        try {
            DatagramPacket sendPacket = new DatagramPacket(NetbiosRequest, NetbiosRequest.length, inet, controlPort);
            byte[] receiveData = new byte[128];
            DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length, inet, dataPort);

            int numberOfAttemptsLeft = numberOfAttempts;
            // A continue in a do-while jumps to the loop condition, so a timeout still uses up an
            // attempt, as does any other IO error.
            do {
                try {
                    clientSocket.send(sendPacket);
                    clientSocket.receive(receivePacket);

                    byte[] nonEmptyData = receivePacket.getData();
                    if (nonEmptyData != null && nonEmptyData.length >= 74) {
                        String data = new String(nonEmptyData, "ASCII");
                        // The name is the 16 characters at offsets 57 to 72 of the reply, decoded
                        // as ASCII and trimmed of surrounding spaces.
                        name = data.substring(57, 73).trim();
                        break;
                    }
                } catch (SocketTimeoutException e) {
                    // Resend
                    continue;
                } catch (IOException e) {
                    // try again
                }
            } while (--numberOfAttemptsLeft > 0);
        }
        finally {
            // Closing in finally releases the socket on every path, including a break or a runtime
            // exception.
            clientSocket.close();
        }

        return name;
    }

    public static String getSafeBSSID(String bssid, String gateway) {
        String modifiedBSSID = bssid;
        if (!TextUtils.isEmpty(bssid) && bssid.endsWith("00:00:00:00") && !TextUtils.isEmpty(gateway)) {
            try {
                boolean changed = false;
                String[] bssidTokens = TextUtils.split(bssid, "[:]");
                String[] gatewayTokens = TextUtils.split(gateway, "[.]");
                if (bssidTokens.length > 4 && gatewayTokens.length >= 4) {
                    // substitute the zero octets among the last four of the bssid with the gateway octets
                    for (int i = 1; i <= 4; i++) {
                        if (bssidTokens[bssidTokens.length - i].equals("00")) {
                            // substitute
                            bssidTokens[bssidTokens.length - i] = String.format("%02x", Integer.parseInt(gatewayTokens[gatewayTokens.length - i]));
                            changed = true;
                        }
                    }
                }

                if (changed) {
                    modifiedBSSID = TextUtils.join(":", bssidTokens);
                }
            }
            catch (Exception ex) {
                // could not parse, so the bssid is left as is
                ZLog.i("getSafeBSSID: exception occurred=" + ex.getMessage());
            }
        }

        return modifiedBSSID;
    }

    /**
     * Gets the cached netbios name of the gateway, or starts resolving it in the background.
     *
     * @param currentIp The current ip attached to the interface
     * @param gatewayAddress The ip address of the gateway
     * @return The cached name, or an empty string when nothing has been resolved yet
     */
    public static String getNetbiosName(String currentIp, String gatewayAddress) {
        // Null inputs return "" without starting a thread.
        if (currentIp == null || gatewayAddress == null) {
            return "";
        }

        // A cached name is returned directly. Otherwise each call starts a new resolver thread and
        // returns "", so repeated calls for an uncached gateway each start another thread.
        if (netbiosNameCache.containsKey(gatewayAddress)) {
            return netbiosNameCache.get(gatewayAddress);
        }

        NetbiosResolverThread netbiosResolverThread = new NetbiosResolverThread(currentIp, gatewayAddress);
        netbiosResolverThread.start();
        return "";
    }

    /**
     * getBoolean throws JSONException for a missing SSID, a non-boolean value or unparsable stored
     * JSON, and each of these gives false.
     */
    public static boolean getNetworkTrusted(Context context, String ssid) {
        JSONObject json;
        String jsonString = context.getSharedPreferences("networks", Context.MODE_PRIVATE).getString("trusted", "{}");
        try {
            json = new JSONObject(jsonString);
            json.toString();
            return json.getBoolean(ssid);
        } catch (JSONException ignored) {
            return false;
        }
    }


    /**
     * Reads the suppressed key, with the same fallback to false as getNetworkTrusted.
     */
    public static boolean getNetworkSuppressedAlerts(Context context, String ssid) {
        JSONObject json;
        String jsonString = context.getSharedPreferences("networks", Context.MODE_PRIVATE).getString("suppressed", "{}");
        try {
            json = new JSONObject(jsonString);
            json.toString();
            return json.getBoolean(ssid);
        } catch (JSONException ignored) {
            return false;
        }
    }

    /**
     * This is a read-modify-write of the stored JSON. true adds ssid mapped to true, while false
     * removes the entry, so false values are never stored. apply writes asynchronously, and a
     * JSONException skips the write.
     */
    public static void setNetworkSuppressAlerts(Context context, String ssid, boolean status) {
        JSONObject json;
        SharedPreferences preferences = context.getSharedPreferences("networks", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("suppressed", "{}");
        try {
            json = new JSONObject(jsonString);
            if (status) {
                // suppress
                json.put(ssid, true);
            } else if (json.has(ssid)) {
                // unsuppress
                json.remove(ssid);
            }
            json.toString();
            preferences.edit().putString("suppressed", json.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Mirrors setNetworkSuppressAlerts for the trusted key: true adds the SSID and false removes
     * it.
     */
    public static void setNetworkTrusted(Context context, String ssid, boolean status) {
        JSONObject json;
        SharedPreferences preferences = context.getSharedPreferences("networks", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("trusted", "{}");
        try {
            json = new JSONObject(jsonString);
            if (status) {
                // trust
                json.put(ssid, true);
            } else if (json.has(ssid)) {
                // untrust
                json.remove(ssid);
            }
            json.toString();
            preferences.edit().putString("trusted", json.toString()).apply();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Only the active network is checked, and only Wi-Fi counts, unlike getConnectionStateType,
     * which also accepts Ethernet.
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnected() &&
                activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
