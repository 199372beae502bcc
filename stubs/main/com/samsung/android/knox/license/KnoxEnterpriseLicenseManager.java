// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.license.KnoxEnterpriseLicenseManager
// (the SDK can't be had). The licence server can't be reached, so activation never succeeds: like
// the SDK, activateLicense answers with the KNOX_LICENSE_STATUS broadcast, here always "fail" with
// the network error code, which the app's receivers handle.
package com.samsung.android.knox.license;

import android.content.Context;
import android.content.Intent;

public class KnoxEnterpriseLicenseManager {

    public static final String ACTION_LICENSE_STATUS = "com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_STATUS = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_STATUS";
    public static final String EXTRA_LICENSE_ERROR_CODE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE";
    public static final String EXTRA_LICENSE_RESULT_TYPE = "com.samsung.android.knox.intent.extra.KNOX_LICENSE_RESULT_TYPE";
    public static final int ERROR_NETWORK_DISCONNECTED = 501;
    public static final int LICENSE_RESULT_TYPE_ACTIVATION = 800;

    private final Context context;

    private KnoxEnterpriseLicenseManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static KnoxEnterpriseLicenseManager getInstance(Context context) {
        return new KnoxEnterpriseLicenseManager(context);
    }

    /** Never activates: broadcasts the failed activation result to the calling package. */
    public void activateLicense(String licenseKey) {
        Intent result = new Intent(ACTION_LICENSE_STATUS);
        result.setPackage(context.getPackageName());
        result.putExtra(EXTRA_LICENSE_STATUS, "fail");
        result.putExtra(EXTRA_LICENSE_ERROR_CODE, ERROR_NETWORK_DISCONNECTED);
        result.putExtra(EXTRA_LICENSE_RESULT_TYPE, LICENSE_RESULT_TYPE_ACTIVATION);
        context.sendBroadcast(result);
    }

    /** No licence is ever active on the stand-in device, so there is nothing to deactivate. */
    public void deActivateLicense(String licenseKey) {
    }
}
