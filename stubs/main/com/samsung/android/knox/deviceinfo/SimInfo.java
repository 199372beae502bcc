// Stand-in for the Samsung Knox SDK's SIM description used by
// com.samsung.android.knox.deviceinfo.SimChangeInfo (the SDK can't be had).
package com.samsung.android.knox.deviceinfo;

public class SimInfo {
    public String operatorName;
    public String operator;
    public String countryIso;
    public String phoneNumber;
    public String serialNumber;
}
