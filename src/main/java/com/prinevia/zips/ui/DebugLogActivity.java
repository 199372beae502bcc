/*
 * Each static starter maps to a LogFragment.LogType, which travels as the enum name in the
 * "log_type" extra. onCreate builds a share button above a container in code, turns the extra back
 * into a LogType, and adds one fragment to the container. VPN_ENTRIES picks CustomVpnDnsFragment,
 * and every other type picks LogFragment. The view ids are set by hand because the fragment finds
 * the share button by R.id.share_logs.
 */
package com.prinevia.zips.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.assacnetworks.zips.R;

/**
 * Diagnostics screen showing one log (LogFragment) or the local VPN DNS entries
 * (CustomVpnDnsFragment). The hosted fragment binds the share_logs button, which sends its text
 * with ACTION_SEND.
 */
public class DebugLogActivity extends AppCompatActivity {

    public static void startLogs(Context context) {
        start(context, LogFragment.LogType.LOGS);
    }

    public static void startDebugLogs(Context context) {
        start(context, LogFragment.LogType.LOGS);
    }

    public static void startScanLogs(Context context) {
        start(context, LogFragment.LogType.SCANS);
    }

    public static void startActiveRuleLogs(Context context) {
        start(context, LogFragment.LogType.ACTIVE_RULES);
    }

    public static void startRuleDownloads(Context context) {
        start(context, LogFragment.LogType.RULE_DOWNLOADS);
    }

    public static void startRuleResultLogs(Context context) {
        start(context, LogFragment.LogType.RULE_RESULTS);
    }

    public static void startPhishingLogs(Context context) {
        start(context, LogFragment.LogType.PHISHING);
    }

    public static void startVpnDnsLogs(Context context) {
        start(context, LogFragment.LogType.VPN_ENTRIES);
    }

    /**
     * The type travels as its name() string, which onCreate turns back with valueOf.
     */
    private static void start(Context context, LogFragment.LogType logType) {
        Intent intent = new Intent(context, DebugLogActivity.class);
        intent.putExtra("log_type", logType.name());
        // Callers may hold a view's or the application's context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Button shareButton = new Button(this);
        // The id must match R.id.share_logs, because the hosted fragment looks the button up by
        // that id.
        shareButton.setId(R.id.share_logs);
        shareButton.setText(R.string.share_menu_item);
        root.addView(shareButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.main_container);
        // A height of 0 with weight 1 lets the container fill all the space below the button.
        root.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            LogFragment.LogType logType;
            try {
                // Enum.valueOf throws NullPointerException for a missing extra and
                // IllegalArgumentException for an unknown name.
                logType = LogFragment.LogType.valueOf(getIntent().getStringExtra("log_type"));
            } catch (Exception e) {
                // Either failure falls back to the general log, for example when the activity is
                // opened without the extra.
                logType = LogFragment.LogType.LOGS;
            }

            Fragment fragment = logType == LogFragment.LogType.VPN_ENTRIES
                    ? CustomVpnDnsFragment.newInstance()
                    : LogFragment.newInstance(logType);
            // The fragment goes into R.id.main_container, the container built above.
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, fragment).commit();
        }
    }
}
