/*
 * Receives device-admin lifecycle callbacks for this app. Enabling or disabling updates the static
 * deviceAdminEnabled flag and shows a toast. Enabling also calls KnoxManager.activateLicense.
 * Disable requests return a warning string, and the password callbacks only log before passing on
 * to the base class.
 */
package com.prinevia.zips;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zlog.ZLog;

public class ZipsDeviceAdminReceiver extends DeviceAdminReceiver {

	/**
	 * Only onEnabled and onDisabled change this flag, and it starts false in every new process. It
	 * therefore shows no admin that was already active before the process started;
	 * isDeviceAdminActive asks the system instead.
	 */
	public static boolean deviceAdminEnabled = false;

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		ZLog.d("zcoreDeviceAdminReceiver","type","onDisableRequested");
		// The system shows the returned text to the user when disabling is requested.
		return context.getString(R.string.zcore_device_administration_should_not_be_disabled);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		ZLog.w("zcoreDeviceAdminReceiver","type","onDisabled");
		Toast.makeText(context, com.assacnetworks.zips.R.string.zcore_device_admin_disabled, Toast.LENGTH_LONG).show();
		deviceAdminEnabled = false;
		super.onDisabled(context, intent);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {

		ZLog.i("zcoreDeviceAdminReceiver","type","onEnabled");
		Toast.makeText(context, com.assacnetworks.zips.R.string.zcore_device_admin_enabled, Toast.LENGTH_LONG).show();
		deviceAdminEnabled = true;
		ZLog.e("ACTIVATE KNOX LICENSE UI");
		// Runs after the flag is set and before the base-class callback.
		KnoxManager.activateLicense(context);
		super.onEnabled(context, intent);
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		ZLog.i("zcoreDeviceAdminReceiver","type","onPasswordChanged");
		super.onPasswordChanged(context, intent);
	}

	@Override
	public void onPasswordFailed(Context context, Intent intent) {
		ZLog.i("zcoreDeviceAdminReceiver","type","onPasswordFailed");
		super.onPasswordFailed(context, intent);
	}

	@Override
	public void onPasswordSucceeded(Context context, Intent intent) {
		ZLog.i("zcoreDeviceAdminReceiver","type","onPasswordSucceeded");
		super.onPasswordSucceeded(context, intent);
	}
}
