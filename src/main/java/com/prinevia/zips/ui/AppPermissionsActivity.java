/*
 * Lists, for every permission ZPermissionChecker reports as requested, its name and a localized
 * yes or no. The list view is created once, and its adapter is replaced on each resume, so
 * returning from the settings screen shows current grants.
 */
package com.prinevia.zips.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.utils.ZPermissionChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Diagnostics screen listing the permissions the app requests (including the mock permissions
 * ZPermissionChecker adds) and whether each is granted.
 */
public class AppPermissionsActivity extends AppCompatActivity {

    private ListView list;

    /**
     * Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the flag
     * is added only in that case.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppPermissionsActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        list = new ListView(this);
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Filled on every resume, as grants may have changed in the system settings meanwhile.
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, describePermissions()));
    }

    /**
     * Produces one row per permission, in the checker's order, as "permission: yes" or
     * "permission: no". A status other than PERMISSION_GRANTED shows "no", and that includes any
     * value the checker returns for its mock permissions.
     */
    private List<String> describePermissions() {
        // A fresh checker is made on each call, so the requested list and the statuses are read
        // again on every resume.
        ZPermissionChecker checker = new ZPermissionChecker(this);
        List<String> rows = new ArrayList<>();
        for (String permission : checker.getRequestedPermissions()) {
            boolean granted = checker.getPermissionStatus(permission) == PackageManager.PERMISSION_GRANTED;
            rows.add(permission + ": " + getString(granted ? R.string.yes : R.string.no));
        }
        return rows;
    }
}
