// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.AppIdentity (the SDK can't be had):
// an application named by package and signature.
package com.samsung.android.knox;

public class AppIdentity {

    private final String packageName;
    private final String signature;

    public AppIdentity(String packageName, String signature) {
        this.packageName = packageName;
        this.signature = signature;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }
}
