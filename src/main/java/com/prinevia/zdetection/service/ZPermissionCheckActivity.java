/*
 * launch and createIntent pack the list, the justification intent and the flag into extras, and
 * onCreate reads them back to pick one of two paths. Both paths end in reportAndFinish, which
 * re-reads the real state of every listed permission instead of trusting callback data, sorts each
 * into one of three lists and broadcasts them. The request counts kept by ZPermissionChecker are
 * raised just before the system dialog and read afterwards. That is how a permission denied for
 * good is told apart from one never asked.
 */
package com.prinevia.zdetection.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.prinevia.zdetection.utils.ZPermissionChecker;

import java.util.ArrayList;

/**
 * Asks the user for the permissions ZPermissionChecker found missing, then reports to its
 * receiver with the broadcast "permission.check.result" (lists granted_key, denied_key and
 * denied_dont_ask_key, sent to this package only) and finishes.
 * The justification intent (PermissionJustificationActivity, which asks for each permission
 * itself) is run first; with forceDialog, or without a justification intent, the runtime
 * permissions are requested directly with the system dialog.
 */
public class ZPermissionCheckActivity extends Activity {

    /**
     * The two request codes tell the justification result from the system dialog's result; any
     * other code goes to the superclass.
     */
    private static final int REQUEST_JUSTIFICATION = 1;
    private static final int REQUEST_PERMISSIONS = 2;

    /**
     * The full list from the intent, never null after onCreate. Every entry is reported, including
     * ones already granted or never requested.
     */
    private ArrayList<String> permissions;

    public static void launch(Context context, ArrayList<String> permissions, Intent justificationIntent, boolean forceDialog) {
        context.startActivity(createIntent(context, permissions, justificationIntent, forceDialog));
    }

    public static Intent createIntent(Context context, ArrayList<String> permissions, Intent justificationIntent, boolean forceDialog) {
        Intent intent = new Intent(context, ZPermissionCheckActivity.class);
        intent.putStringArrayListExtra("permissions", permissions);
        intent.putExtra("justification_intent", justificationIntent);
        intent.putExtra("force_dialog", forceDialog);
        // Started from services, receivers and notifications as well as from activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no list, the activity still finishes and broadcasts three empty lists.
        permissions = getIntent().getStringArrayListExtra("permissions");
        if (permissions == null) {
            permissions = new ArrayList<>();
        }

        // A recreated activity is still waiting for the result of the first request.
        if (savedInstanceState != null) {
            return;
        }

        Intent justificationIntent = getIntent().getParcelableExtra("justification_intent");
        // force_dialog defaults to false, so the justification intent is used unless the caller
        // forces the dialog.
        if (justificationIntent != null && !getIntent().getBooleanExtra("force_dialog", false)) {
            startActivityForResult(justificationIntent, REQUEST_JUSTIFICATION);
        } else {
            requestRuntimePermissions();
        }
    }

    /**
     * Mock permissions ("prinevia.mock.permission.*") and all-files access have no system dialog
     * and are only reported.
     */
    private void requestRuntimePermissions() {
        ZPermissionChecker checker = new ZPermissionChecker(this);
        ArrayList<String> toRequest = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions still missing are requested. For example, [CAMERA granted,
            // prinevia.mock.a, RECORD_AUDIO missing] asks for RECORD_AUDIO alone.
            if (!permission.startsWith("prinevia.mock")
                    && !permission.equals(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
                    && checker.getPermissionStatus(permission) != PackageManager.PERMISSION_GRANTED) {
                toRequest.add(permission);
            }
        }

        // When there is nothing to ask, or the device is below API 23 (runtime permissions granted
        // at install, no requestPermissions), the current state is reported at once.
        if (toRequest.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            reportAndFinish();
            return;
        }

        // Counted before asking, because shouldShowRequestPermissionRationale is also false for a
        // permission never asked. Without the count, reportAndFinish would mark such a permission
        // as denied for good.
        for (String permission : toRequest) {
            ZPermissionChecker.incrementPermissionRequestCount(this, permission);
        }
        requestPermissions(toRequest.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The justification screen's result code is ignored; what it achieved is read from the
        // permissions themselves.
        if (requestCode == REQUEST_JUSTIFICATION) {
            reportAndFinish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        // grantResults is not used, so a cancelled dialog with empty arrays is reported like any
        // other outcome.
        if (requestCode == REQUEST_PERMISSIONS) {
            reportAndFinish();
        } else {
            super.onRequestPermissionsResult(requestCode, requested, grantResults);
        }
    }

    /**
     * A runtime permission that was asked for before and that the system no longer offers a
     * rationale for is denied for good ("don't ask again"); it is recorded as such.
     */
    private void reportAndFinish() {
        ZPermissionChecker checker = new ZPermissionChecker(this);
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> deniedDontAsk = new ArrayList<>();

        for (String permission : permissions) {
            // A grant clears any earlier denied-forever mark, so a later revocation is judged
            // afresh.
            if (checker.getPermissionStatus(permission) == PackageManager.PERMISSION_GRANTED) {
                checker.setDeniedForever(permission, false);
                granted.add(permission);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !permission.startsWith("prinevia.mock")
                    && ZPermissionChecker.getPermissionRequestCount(this, permission) > 0
                    && !shouldShowRequestPermissionRationale(permission)) {
                // For example, CAMERA asked once and refused with don't ask again has count 1 and
                // no rationale, so it is denied for good. Refused without that choice, the
                // rationale is offered and it lands in denied. Mock permissions that are not
                // granted always land in denied.
                checker.setDeniedForever(permission, true);
                deniedDontAsk.add(permission);
            } else {
                denied.add(permission);
            }
        }

        Intent result = new Intent("permission.check.result");
        // Limits delivery to receivers inside this app's package.
        result.setPackage(getPackageName());
        result.putStringArrayListExtra("granted_key", granted);
        result.putStringArrayListExtra("denied_key", denied);
        result.putStringArrayListExtra("denied_dont_ask_key", deniedDontAsk);
        sendBroadcast(result);

        finish();
    }
}
