package com.prinevia.zips.ui;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.internal.ZVpnCallback;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.VpnUtil;

/**
 * Starts the local VPN and finishes once it is running.
 */

public class StartVpnActivity extends AppCompatActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dormancy_start);
        // Zero transitions keep this short-lived screen from animating in.
        overridePendingTransition(0, 0);
        String message = "onCreate: SDK_INT=" + android.os.Build.VERSION.SDK_INT;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Already running: nothing to do.
        boolean zVpnServiceRunning = ZVpnService.isRunning();
        if (zVpnServiceRunning) {
            finish();
        } else {
            // When LocalVPN successfully starts: the ZVpnCallback onVpnStarted method:
            ZDetectionInternal.addZVpnCallback(new ZVpnCallback() {
                @Override
                public void onExternalVpnStarted() {
                } // Irrelevant here.

                @Override
                public void onExternalVpnStopped() {
                }

                @Override
                public void onVpnStarted() {
                    // The callback removes itself before finishing, so it is not called again for
                    // a finished activity. A callback added on an earlier resume stays registered
                    // until a VPN start happens.
                    ZDetectionInternal.removeZVpnCallback(this);
                    finish();
                }

                @Override
                public void onVpnStopped() {
                }
            });

            // Launch the appropriate action to start LocalVPN:
            boolean runningAndIsMine = VpnUtil.shouldBeRunning();
            // If the VPN should already be running, re-applying the policy is expected to start
            // it. Otherwise it is enabled and consent is asked for.
            if ( runningAndIsMine ) {
                VpnUtil.applyPolicy(getApplicationContext());
                // finish() called from above ZVpnCallback when LocalVPN starts
            } else {
                ZVpnService.enableLocalVpnAndAskPermission(getApplicationContext(), null, null);
            }
        }
    }
}
