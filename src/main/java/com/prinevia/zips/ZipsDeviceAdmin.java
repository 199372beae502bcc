/*
 * An invisible Activity that, when created, opens the system prompt for enabling
 * ZipsDeviceAdminReceiver as device admin, then finishes once that prompt returns a result. The
 * static adminPromptShowing flag is true from onCreate until finish. Static helpers ask the system
 * whether admin is active and lock the device, optionally setting a new password.
 */
package com.prinevia.zips;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.assacnetworks.zips.R;
import com.prinevia.zlog.ZLog;

@SuppressLint("NewApi")
public class ZipsDeviceAdmin extends Activity {

	/**
	 * Static and shared by the whole process, not by each activity instance.
	 */
	public static boolean adminPromptShowing = false;

	public static boolean isDeviceAdminActive(Context context) {

		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName me = new ComponentName(context, ZipsDeviceAdminReceiver.class);
		// Asks the system directly instead of relying on
		// ZipsDeviceAdminReceiver.deviceAdminEnabled.
		return devicePolicyManager.isAdminActive(me);
	}

	public static boolean lockAndResetPassword(Context context, String password) throws Exception {

		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context
				.getSystemService(Context.DEVICE_POLICY_SERVICE);

		// lock the device
		devicePolicyManager.lockNow();

		// if a password is supplied, set it as the new one
		if (password != null && password.length() != 0) {
			// Flags of 0 mean default behavior. The device is already locked, whatever this call
			// returns.
			return devicePolicyManager.resetPassword(password, 0);
		} else {
			return true;
		}

	}

	@Override
	public void finish() {
		super.finish();
		adminPromptShowing = false;	
		ZLog.i("[ADMIN] flag set to " + adminPromptShowing);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 672 matches the request code passed in onCreate, so any result code from the admin
		// prompt, accept or cancel, closes the activity.
		if (requestCode == 672) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedState) {
		// Set before the prompt launches, so other code can see that it is showing.
		adminPromptShowing = true;
		ZLog.i("[ADMIN] flag setting showing flag");
		super.onCreate(savedState);
		View mContentView = new View(this);
		setContentView(mContentView);

		try {
			ComponentName mDeviceAdmin = new ComponentName(this, ZipsDeviceAdminReceiver.class);
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.zips_device_administration_must_be_enabled_for_zips_to_fully_protect_this_device_));
			startActivityForResult(intent, 672);
		}
		catch (Exception ignored) {}
	}
}
