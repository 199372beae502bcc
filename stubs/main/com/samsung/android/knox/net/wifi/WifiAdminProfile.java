// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.net.wifi.WifiAdminProfile (the SDK
// can't be had): the fields of a Wi-Fi profile that callers fill in.
package com.samsung.android.knox.net.wifi;

public class WifiAdminProfile {
    public String ssid;
    public String security;
    public String psk;
}
