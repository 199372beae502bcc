// Stand-in for the Samsung Knox SDK's com.samsung.android.knox.EnterpriseDeviceManager (the SDK
// can't be had). It answers as a device on which Knox is present; the policies it hands out record
// what is applied to them.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.application.ApplicationPolicy;
import com.samsung.android.knox.bluetooth.BluetoothPolicy;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.devicesecurity.DeviceSecurityPolicy;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.net.firewall.Firewall;
import com.samsung.android.knox.net.wifi.WifiPolicy;
import com.samsung.android.knox.nfc.NfcPolicy;
import com.samsung.android.knox.restriction.PhoneRestrictionPolicy;
import com.samsung.android.knox.restriction.RestrictionPolicy;

public class EnterpriseDeviceManager {

    /** The Knox API level this stand-in device reports (Knox 3.x). */
    public static final int KNOX_API_LEVEL = 35;

    private static EnterpriseDeviceManager instance;

    private final ApplicationPolicy applicationPolicy = new ApplicationPolicy();
    private final PhoneRestrictionPolicy phoneRestrictionPolicy = new PhoneRestrictionPolicy();
    private final DeviceSecurityPolicy deviceSecurityPolicy = new DeviceSecurityPolicy();
    private final RestrictionPolicy restrictionPolicy = new RestrictionPolicy();
    private final Firewall firewall = new Firewall();
    private final WifiPolicy wifiPolicy = new WifiPolicy();
    private final BluetoothPolicy bluetoothPolicy = new BluetoothPolicy();
    private final NfcPolicy nfcPolicy = new NfcPolicy();
    private final CertificateProvisioning certificateProvisioning = new CertificateProvisioning();
    private final DeviceInventory deviceInventory = new DeviceInventory();

    private EnterpriseDeviceManager() {
    }

    public static synchronized EnterpriseDeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new EnterpriseDeviceManager();
        }
        return instance;
    }

    /**
     * Always 35 in this stub, whatever the device; Knox reports the API level of the Knox version
     * actually on the device.
     */
    public static int getAPILevel() {
        return KNOX_API_LEVEL;
    }

    public ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    public PhoneRestrictionPolicy getPhoneRestrictionPolicy() {
        return phoneRestrictionPolicy;
    }

    public DeviceSecurityPolicy getDeviceSecurityPolicy() {
        return deviceSecurityPolicy;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return restrictionPolicy;
    }

    public Firewall getFirewall() {
        return firewall;
    }

    public WifiPolicy getWifiPolicy() {
        return wifiPolicy;
    }

    public BluetoothPolicy getBluetoothPolicy() {
        return bluetoothPolicy;
    }

    public NfcPolicy getNfcPolicy() {
        return nfcPolicy;
    }

    public CertificateProvisioning getCertificateProvisioning() {
        return certificateProvisioning;
    }

    public DeviceInventory getDeviceInventory() {
        return deviceInventory;
    }
}
