/*
 * Walks the user through a list of permission names taken from the launching intent, one screen
 * per entry, and finishes with a result code once the list runs out or every entry is granted.
 * Ordinary runtime permissions go through requestPermissions. The mock permission names stand for
 * special grants such as VPN consent, device admin, the knox license, the battery whitelist and
 * all-files access, which are asked for through system or settings screens. Those outcomes are
 * turned into grant arrays and fed into onRequestPermissionsResult under request code 123, which
 * advances permissionIndex and redraws through showPermissionMessage. A shared preference flag
 * shows an intro screen at index -1 only until the first Continue tap.
 */
package com.prinevia.zips.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.knox.KnoxLicenseReceiver;
import com.prinevia.zdetection.knox.KnoxManager;
import com.prinevia.zdetection.utils.DeviceAdminChecker;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZBatteryManager;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.ZipsDeviceAdmin;
import com.prinevia.zips.ZipsDeviceAdminReceiver;
import com.prinevia.zips.ui.util.ViewFadeUtils;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionJustificationActivity extends AppCompatActivity {

    /**
     * The intro screen is shown for any index below firstIndex, not only for exactly -1.
     */
    final int noIndex = -1; // Use for first time, intro to carousel.
    final int firstIndex = 0; // Index of the first permission.

    private View scrollView;
    private TextView continueButton;
    /**
     * vpnGranted is the only record of VPN consent that isPermissionGranted reads, so it starts
     * false on each new instance until consent is reported. The other four flags are set in
     * onActivityResult and only feed the grant array built there.
     */
    private boolean vpnGranted = false;
    private boolean externalStorageGranted = false;
    private boolean deviceAdminGranted = false;
    private boolean knoxGranted = false;
    private boolean batteryWhitelisted = false;

    private boolean pendingFlag = false; // unused

    /**
     * Index into permissions: -1 means the intro, and a value equal to permissions.size() means
     * the walk is over and showPermissionMessage finishes.
     */
    private int permissionIndex = noIndex;
    /**
     * String copies of permissionsExtra, filled in onCreate. permissionsExtra itself is kept
     * because it is what onSaveInstanceState writes back to the bundle.
     */
    private ArrayList<String> permissions = new ArrayList<>();
    private ArrayList<CharSequence> permissionsExtra = new ArrayList<>();
    /**
     * Stays null until a VPN screen with the user toggle has been drawn, after which it follows
     * the switch. While it is null, a click on the VPN entry falls through to the plain
     * requestPermission branch.
     */
    private Boolean vpnManualChoice = null;

    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            logMessage("onClick(): ");
            logMessage("\tIndex=" + permissionIndex);
            if (permissionIndex == noIndex) {
                // Leave the intro and show the first permission.
                permissionIndex = firstIndex;
                showPermissionMessage();
                // The flag is written only when leaving the intro, so the next onCreate starts at
                // firstIndex and skips the intro.
                getSharedPreferences("shown", MODE_PRIVATE).edit().putBoolean("permission_justification_shown", true).apply();
                return;
            } else {
                final String currentPermission = permissions.get(permissionIndex);
                logMessage("currentPermission: " + currentPermission);
                // When READ_PHONE_STATE is permanently denied the system dialog would not appear,
                // so the user is sent to the app details screen. The index does not move, and
                // onResume redraws the same entry when the user comes back.
                if (TextUtils.equals(currentPermission, "android.permission.READ_PHONE_STATE") && isPermissionPermanentlyDenied("android.permission.READ_PHONE_STATE")) {
                    openAppSettings();
                } else if (TextUtils.equals(currentPermission, "prinevia.mock.permission.localvpn")
                        && vpnManualChoice != null && vpnManualChoice) {
                    logMessage("User selected TO enable VPN right now - request permission");
                    ZipsStatistics.setBooleanStat("STAT_VPN_USER_ENABLED", true);
                    requestPermission(currentPermission);
                } else if (TextUtils.equals(currentPermission, "prinevia.mock.permission.localvpn")
                        && vpnManualChoice != null && !vpnManualChoice) {
                    logMessage("User selected to not enable VPN right now.");
                    // Skips the VPN entry without asking; showPermissionMessage then shows the
                    // next ungranted entry or finishes.
                    permissionIndex++;
                    showPermissionMessage();
                } else {
                    requestPermission(currentPermission);
                }
            }
        }
    };

    /**
     * Counts as permanently denied only when it was requested at least once by the stored count,
     * is still denied, and no rationale would be shown. Example: count 1, denied, rationale false
     * gives true. Below API 23 this is always false.
     */
    private boolean isPermissionPermanentlyDenied(String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ZPermissionChecker.getPermissionRequestCount(getApplicationContext(), permission) > 0
                && checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED
                && !shouldShowRationale(permission);
    }

    private boolean isJustificationShown() {
        return getSharedPreferences("shown", MODE_PRIVATE).getBoolean("permission_justification_shown", false);
    }

    private void logMessage(final String _message) {
        String message = "PermissionJustificationActivity: " + _message;
        ZLog.i(message);
    }

    /**
     * Each mock name is checked against its own source instead of the package manager. Below API
     * 23 every ordinary permission counts as granted.
     */
    private boolean isPermissionGranted(final String permission) {
        final String message = "isPermissionGranted(): " + "permission=" + permission;

        if( TextUtils.equals(permission, "prinevia.mock.permission.battery") ) {
            final ZBatteryManager batteryManager = new ZBatteryManager(this);
            return batteryManager.isWhitelisted();
        } else if (TextUtils.equals(permission, "prinevia.mock.permission.localvpn")) {
            return vpnGranted;
        } else if (TextUtils.equals(permission, "prinevia.mock.permission.deviceadmin")) {
            return DeviceAdminChecker.isDeviceAdmin(getApplicationContext());
        } else if (TextUtils.equals(permission, "prinevia.mock.permission.knox")) {
            return KnoxManager.isActivated(this);
        } else if (TextUtils.equals(permission, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            return externalStorageGranted || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return true; // SDK < 23, permissions are granted when the app is installed.
        }
    }

    /**
     * Returns true for an empty list and stops at the first ungranted entry.
     */
    private boolean areAllPermissionsGranted(final List<String> permissions) {
        String message;
        message = "isPermissionGranted() List<String>: " + permissions.size(); // unused
        for (final String permission: permissions) {
            if (!isPermissionGranted(permission))
                return false;
        }
        return true;
    }

    /**
     * Only records the choice; the Continue handler reads it on the next tap.
     */
    private void onVpnManualToggleChanged(CompoundButton compoundButton, boolean isChecked) {
        String message = "\tOnCheckedChangeListener: " + isChecked;
        vpnManualChoice = isChecked;
    }

    // Starts permission request for item in list or settings.
    private void requestPermission(final String permission) {
        // Each branch that can reach the shared onActivityResult call at the end assigns
        // REQUEST_CODE first. The branch for ordinary permissions returns before that call.
        final int REQUEST_CODE;
        String message = "requestPermission: " + permission;
        if (TextUtils.equals(permission, "prinevia.mock.permission.localvpn")) {
            REQUEST_CODE = 676;
            // VpnService.prepare returns null when consent is already held. The code then falls
            // through to the final call with 676 and RESULT_OK, which sets vpnGranted to true.
            final Intent intent = VpnService.prepare(this);
            if (intent != null) {
                ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), permission);
                startActivityForResult(intent, REQUEST_CODE);
                return;
            }
        } else if (TextUtils.equals(permission, "prinevia.mock.permission.deviceadmin")) {
            REQUEST_CODE = 677;
            ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), permission);
            // No system screen is opened for device admin. The outcome is read from
            // ZipsDeviceAdminReceiver.deviceAdminEnabled when the 677 result is handled.
            onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
            return;
        } else if (TextUtils.equals(permission, "prinevia.mock.permission.knox")) {
            REQUEST_CODE = 678;
            ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), permission);
            // When this app is not yet a device admin, the system add-admin screen is opened under
            // 678. Otherwise the license activation starts and the result is reported at once.
            // Either way the grant is read from KnoxLicenseReceiver.isEnabled.
            if (!ZipsDeviceAdmin.isDeviceAdminActive(getApplicationContext()) && !DeviceAdminChecker.isDeviceAdmin(getApplicationContext())) {
                final ComponentName DEVICE_ADMIN = new ComponentName(this, ZipsDeviceAdminReceiver.class);
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.zips_device_administration_must_be_enabled_for_zips_to_fully_protect_this_device_));
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                ZLog.e("ACTIVATE KNOX LICENSE UI");
                KnoxManager.activateLicense(this);
                onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
            }
            return;
        } else if (TextUtils.equals(permission, Manifest.permission.MANAGE_EXTERNAL_STORAGE)) {
            REQUEST_CODE = 680;
            ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), permission);
            // Below API 30, or when all-files access is already held, no screen opens and the
            // result is reported directly. The 680 handler then recomputes the grant, which is
            // false below API 30.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(intent, REQUEST_CODE);
                return;
            }
        } else if (TextUtils.equals(permission, "prinevia.mock.permission.battery")) {
            REQUEST_CODE = 679;
            ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), permission);
            final ZBatteryManager batteryManager = new ZBatteryManager(getApplicationContext());
            // Already whitelisted: the request falls through to the direct report at the end.
            if (!batteryManager.isWhitelisted()) {
                final Intent intent = batteryManager.buildIgnoreBatteryOptimizationsIntent(this, true);
                startActivityForResult(intent, REQUEST_CODE);
                return;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] requestPermission = new String[1];
                requestPermission[0] = permission;
                ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), requestPermission[0]);
                // Uses 123, the same code as the synthetic results, so system and mock outcomes
                // share one handler branch.
                requestPermissions(requestPermission, 123);
            }
            // Below API 23 nothing is requested and the index stays put.
            return;
        }
        // Nothing to ask the user for: report the result directly.
        onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    /**
     * Joins the text of the visible title and justification views into one content description on
     * the scroll view, so a screen reader reads the page as one item. Hidden or gone views are
     * skipped.
     */
    private void updateContentDescription() {
        final StringBuilder result = new StringBuilder();
        TextView textView = findViewById(R.id.permission_title);
        if (textView.getVisibility() == View.VISIBLE) {
            result.append(textView.getText()).append(" ");
        }
        textView = findViewById(R.id.permission_justification);
        if (textView.getVisibility() == View.VISIBLE) {
            result.append(textView.getText()).append(" ");
        }
        textView = findViewById(R.id.permission_justification_more);
        if (textView.getVisibility() == View.VISIBLE) {
            result.append(textView.getText()).append(" ");
        }
        scrollView.setContentDescription(result.toString());
    }

    /**
     * Draws the screen for permissionIndex. Granted entries are skipped by recursion, and an index
     * past the end finishes the activity.
     */
    private void showPermissionMessage() {
        final TextView title = findViewById(R.id.permission_title);
        final TextView justification = findViewById(R.id.permission_justification);
        final TextView moreJustification = (TextView) findViewById(R.id.permission_justification_more);
        final ImageView imageView = findViewById(R.id.permission_image);

        final View vpnToggle = findViewById(R.id.phishing_vpn_option_select);
        // The VPN toggle and the extra text are hidden on every redraw, and only the branches that
        // need them show them again.
        vpnToggle.setVisibility(View.GONE);

        moreJustification.setVisibility(View.GONE);

        String message = "setPermissionMessage(): permissionIndex=" + permissionIndex;
        if(permissionIndex < firstIndex || permissionIndex == noIndex ) {
            // Intro to carousel message:
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.permission_popup); // intro
            final PermissionDescriptor descriptor = new PermissionDescriptor("");
            title.setVisibility(View.VISIBLE);
            title.setText(descriptor.getIntroTitle(getApplicationContext()));
            justification.setText(descriptor.getAllowPrompt(getApplicationContext()));
            justification.setTextColor(getResources().getColor(R.color.permission_text_color_1));
        } else if (permissionIndex < permissions.size()) {
            // iterate through the permissions in the list until list end.
            imageView.setVisibility(View.VISIBLE);
            title.setVisibility(View.INVISIBLE);

            justification.setTextColor(getResources().getColor(R.color.permission_text_color_2));
            final CharSequence permission = permissions.get(permissionIndex);

            // Each consecutive granted entry adds one recursive call, until an ungranted entry or
            // the end of the list is reached.
            if(isPermissionGranted(permission.toString())) {
                // go to next permission
                continueButton.setText(R.string.continue_);
                permissionIndex++;
                showPermissionMessage();
            } else {

                final PermissionDescriptor descriptor = new PermissionDescriptor(permission.toString());
                final int requestCount = ZPermissionChecker.getPermissionRequestCount(getApplicationContext(), permission.toString());

                justification.setText(descriptor.getJustification(getApplicationContext(), requestCount));
                moreJustification.setText(descriptor.getMoreJustification(getApplicationContext(), requestCount));
                // The extra text is shown only when the descriptor returns non-empty text for this
                // request count.
                moreJustification.setVisibility(moreJustification.getText().length() > 0 ? View.VISIBLE : View.GONE);

                title.setText(descriptor.getSiteInsightTitle(getApplicationContext()));
                title.setVisibility(title.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);

                ///////////////////////
                // Customizations:   //
                ///////////////////////
                final String warningMessage = descriptor.getWarningText(getApplicationContext(), requestCount);
                if (!TextUtils.isEmpty(warningMessage)) {
                    // The warning comes as HTML and is reduced to plain text for the overlay.
                    showPhoneStateDeniedMessage(Html.fromHtml(warningMessage).toString());
                }
                final int iconResID = descriptor.getIconResource();
                // An icon id of 0 or less means no icon. The image is set INVISIBLE, so it keeps
                // its space in the layout.
                if (iconResID > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(iconResID);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) { // Location
                    continueButton.setText(R.string.continue_);
                } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                    if (isPermissionPermanentlyDenied(Manifest.permission.READ_PHONE_STATE)) {
                        continueButton.setText(R.string.permission_open_settings);
                    } else {
                        continueButton.setText(R.string.continue_);
                    }
                } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    continueButton.setText(R.string.continue_);
                } else if (permission.equals("prinevia.mock.permission.battery")) {
                    continueButton.setText(R.string.continue_);
                } else if (permission.equals("prinevia.mock.permission.localvpn")) { // Domain filtering / VPN
                    ZipsStatistics.setBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", true);
                    final View phishingToggle = findViewById(R.id.phishing_vpn_option_select);
                    if (descriptor.isUserControlAllowed()) {
                        phishingToggle.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        title.setText(descriptor.getSiteInsightTitle(getApplicationContext()));

                        SwitchCompat manualSwitch = (SwitchCompat) vpnToggle.findViewById(R.id.permission_vpn_manual_switch);
                        final CompoundButton.OnCheckedChangeListener checkedChangeListener = (button, isChecked) -> onVpnManualToggleChanged(button, isChecked);
                        // The switch is reset to checked on every draw, and vpnManualChoice is
                        // copied from it explicitly so the choice starts as true.
                        manualSwitch.setChecked(true);
                        vpnManualChoice = manualSwitch.isChecked();
                        manualSwitch.setOnCheckedChangeListener(checkedChangeListener);
                    } else {
                        phishingToggle.setVisibility(View.GONE);
                    }
                    continueButton.setText(R.string.continue_);
                } else if (permission.equals("prinevia.mock.permission.deviceadmin")) {
                    continueButton.setText(R.string.continue_);
                    // The device admin entry reports a result as soon as it is drawn, with no tap
                    // needed. The 677 path reaches onRequestPermissionsResult, which advances the
                    // index and redraws.
                    onActivityResult(677, Activity.RESULT_OK, null);
                } else if (permission.equals("prinevia.mock.permission.knox")) {
                    continueButton.setText(R.string.continue_);
                } else {
                    final String unrecognized = "Unrecognized permission: " + permission.toString();
                }
                // Focus is taken off the button and given to the scroll view, and an
                // accessibility-focus event is sent so a screen reader starts on the new text.
                updateContentDescription();
                continueButton.clearFocus();
                scrollView.requestFocus();
                scrollView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
            }
        } else {
            // permissionIndex has passed the last entry.
            finishWithResult();
        }
    }

    /**
     * The result is 99, or 500 when READ_PHONE_STATE is in the list and permanently denied. The
     * caller reads these codes.
     */
    private void finishWithResult() {
        int result = 99;
        if (permissions.contains(Manifest.permission.READ_PHONE_STATE)) {
            if (isPermissionPermanentlyDenied(Manifest.permission.READ_PHONE_STATE)) {
                result = 500;
            }
        }
        setResult(result);
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean shouldShowRationale(String permission) {
        if (TextUtils.equals(permission, "prinevia.mock.permission.localvpn")) {
            // True for the first time
            return !ZipsStatistics.getBooleanStat("STAT_VPN_JUSTIFICATION_SHOWN", false);
        } else if (permission.startsWith("prinevia.mock")) {
            // Always show the first time
            return ZPermissionChecker.getPermissionRequestCount(getApplicationContext(), permission) == 0;
        } else {
            return shouldShowRequestPermissionRationale(permission);
        }
    }

    /**
     * Opens this package's app details screen. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that
     * screen out of the back stack and out of the recents list once the user leaves it.
     */
    private void openAppSettings() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    // Custom dialog:
    private void showPhoneStateDeniedMessage(String message) {
        // The overlay may be absent from the layout, so nothing happens when the view is null. It
        // fades in over 100 ms, and its affirm button fades it out.
        final View view = findViewById(R.id.phone_state_denied_message);
        if (view != null) {
            final TextView deniedErrorText = view.findViewById(R.id.phone_state_denied_error_text);
            deniedErrorText.setText(message);

            ViewFadeUtils.fadeIn(view, 100L);

            View affirmView = view.findViewById(R.id.affirm_dialog);
            affirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    ViewFadeUtils.fadeOut(view, 100L);
                }
            });
        }
    }

    /**
     * Turns each request code into a one-element grant array for the matching permission name and
     * forwards it under 123. Example: 679 with the app whitelisted gives GRANTED for the battery
     * entry. Unknown codes go to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String message = "onActivityResult(" + requestCode + " resultCode=" + resultCode + ")";
        if (requestCode == 676) {
            String[] strings = new String[1];
            strings[0] = "prinevia.mock.permission.localvpn";
            // This is the only place vpnGranted is set.
            vpnGranted = (resultCode == Activity.RESULT_OK);
            int[] grantResults = new int[1];
            grantResults[0] = vpnGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            onRequestPermissionsResult(123, strings, grantResults);
        } else if (requestCode == 677) {
            // The grant comes from the receiver's static flag, not from resultCode.
            deviceAdminGranted = ZipsDeviceAdminReceiver.deviceAdminEnabled;
            int[] grantResults = new int[1];
            grantResults[0] = deviceAdminGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            onRequestPermissionsResult(123, new String[] {"prinevia.mock.permission.deviceadmin"}, grantResults);
        } else if (requestCode == 678) {
            knoxGranted = KnoxLicenseReceiver.isEnabled;
            int[] grantResults = new int[1];
            grantResults[0] = knoxGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            onRequestPermissionsResult(123, new String[] {"prinevia.mock.permission.knox"}, grantResults);
        } else if (requestCode == 679) {
            final ZBatteryManager batteryManager = new ZBatteryManager(this);
            batteryWhitelisted = batteryManager.isWhitelisted();
            final int[] grantResults = new int[1];
            grantResults[0] = batteryWhitelisted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            onRequestPermissionsResult(123, new String[] {"prinevia.mock.permission.battery"}, grantResults);
        } else if (requestCode == 680) {
            externalStorageGranted = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
            int[] grantResults = new int[1];
            grantResults[0] = externalStorageGranted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED ;
            onRequestPermissionsResult(123, new String[] {Manifest.permission.MANAGE_EXTERNAL_STORAGE}, grantResults);
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The license filter is applied before the layout is set.
        if (ZipsApp.getInstance().getCrashOnLicenseFilter().isActive()) {
            ZipsApp.getInstance().getCrashOnLicenseFilter().apply(this);
        }

        setContentView(R.layout.activity_permission_justification);

        scrollView = findViewById(R.id.permission_scroll_view);
        continueButton = (TextView) findViewById(R.id.ok);
        final TextView vpnToggleMore = findViewById(R.id.permission_vpn_toggle_more);
        final TextView title = findViewById(R.id.permission_title);
        String message = "isContentFilterEnabled " + VpnUtil.isContentFilterEnabled();
        message = "Title  " + title.getText();
        // The extra text under the VPN toggle depends on whether content filtering is enabled.
        vpnToggleMore.setText(VpnUtil.isContentFilterEnabled() ? getString(R.string.permission_vpn_toggle_more_content_filtering) : getString(R.string.permission_vpn_toggle_more));

        // The saved bundle wins over the intent, so the list survives recreation.
        if (savedInstanceState != null) {
            this.permissionsExtra = savedInstanceState
                    .getCharSequenceArrayList("permissions");
        } else {
            this.permissionsExtra = getIntent()
                    .getCharSequenceArrayListExtra("permissions");
        }

        // With no list, permissions stays empty and the index stays at noIndex. onResume then
        // shows the intro, and the first Continue tap finishes with 99.
        if (permissionsExtra == null || permissionsExtra.size() == 0) {
            return;
        }

        // Convert permissionsExtra, our sequences, to strings:
        for (final CharSequence permission : permissionsExtra ) {
            this.permissions.add(permission.toString());
        }

        // When everything is already granted, the activity finishes without drawing any permission
        // screen.
        if(areAllPermissionsGranted(permissions)) {
            finishWithResult();
            return;
        }

        // The intro appears only until the shared-preference flag has been set.
        permissionIndex = ! isJustificationShown() ? noIndex : firstIndex;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            String[] permissions, int[] grantResults) {
        final String message = "onRequestPermissionsResult(): " + "grantResults=" + grantResults.length;

        if (requestCode == 123) {
            // A denied READ_PHONE_STATE keeps the index in place. The stored count rises again
            // after the rise in requestPermission, so one denial adds 2, and the redraw picks the
            // denied text and possibly the Open settings label.
            if (permissions.length > 0 && TextUtils.equals(permissions[0], Manifest.permission.READ_PHONE_STATE) && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ZPermissionChecker.incrementPermissionRequestCount(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
            } else if (permissionIndex < this.permissions.size() && !areAllPermissionsGranted(this.permissions)) {
                // Go to next permission, if all are not granted.
                permissionIndex++;
            } else {
                finishWithResult();
                return;
            }
            showPermissionMessage();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume redraws on every resume, which also covers the return from app settings. The
        // click listener is attached after the redraw.
        continueButton.clearFocus();

        if (ZipsApp.getInstance().getCrashOnLicenseFilter() != null) {
            if (ZipsApp.getInstance().getCrashOnLicenseFilter().isActive()) {
                ZipsApp.getInstance().getCrashOnLicenseFilter().apply(this);
            }
        }

        showPermissionMessage();

        continueButton.setOnClickListener(continueClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.permissionsExtra != null) {
            outState.putCharSequenceArrayList("permissions",
                    this.permissionsExtra);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Focus is taken off the Continue button when the activity stops, as onResume also does.
        continueButton.clearFocus();
    }
}
