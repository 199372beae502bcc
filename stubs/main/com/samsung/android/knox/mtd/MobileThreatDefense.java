// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.mtd.MobileThreatDefense (the SDK can't
// be had). This partner API needs an activated licence, which the stand-in device never has: setting
// package rules fails with -1 and nothing is readable through it.
package com.samsung.android.knox.mtd;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobileThreatDefense {

    public MobileThreatDefense(Context context) {
    }

    public int setPackageRules(String packageName) {
        return -1;
    }

    public boolean hasPackageRules() {
        return false;
    }

    public String procReader(String file) {
        return "";
    }

    public String processProcReader(String file, int pid) {
        return "";
    }

    public List<Integer> getProcessId(String packageName) {
        return new ArrayList<>();
    }
}
