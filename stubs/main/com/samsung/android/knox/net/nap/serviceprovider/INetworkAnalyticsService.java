// Stand-in for the Samsung Knox SDK's AIDL interface
// com.samsung.android.knox.net.nap.serviceprovider.INetworkAnalyticsService (the SDK can't be had):
// the callbacks Knox network analytics makes on the app's service, and its Binder Stub.
package com.samsung.android.knox.net.nap.serviceprovider;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.List;

public interface INetworkAnalyticsService extends IInterface {

    int onActivateProfile(String message, int messageLevel, String topic);

    int onDeactivateProfile(String message, int messageLevel);

    void onDataAvailable(String message, List<String> traffic);

    /**
     * Unlike an AIDL-generated Stub, this one has no onTransact or asInterface, so Binder
     * transactions never reach these methods.
     */
    abstract class Stub extends Binder implements INetworkAnalyticsService {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
