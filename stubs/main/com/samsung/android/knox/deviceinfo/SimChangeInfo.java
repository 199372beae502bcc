// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.deviceinfo.SimChangeInfo (the SDK
// can't be had): the last SIM change, with the SIMs before and after (null when absent).
package com.samsung.android.knox.deviceinfo;

public class SimChangeInfo {
    public int changeOperation;
    public long changeTime;
    public SimInfo currentSimInfo;
    public SimInfo previousSimInfo;
}
