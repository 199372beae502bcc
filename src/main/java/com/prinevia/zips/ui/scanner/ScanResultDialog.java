/*
 * Shows a cancelable dialog that lists detected malware, split into APK files on external storage
 * and installed package names. splitDetections must fill both lists before show builds the view,
 * renders the list and registers for events. Deletion and uninstall events then remove entries and
 * either redraw the list or close the dialog once both lists are empty, and dismissal unregisters
 * from events.
 */
package com.prinevia.zips.ui.scanner;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.assacnetworks.zips.R;
import com.prinevia.zips.services.MaliciousApp;
import com.prinevia.zips.events.model.ApkDeletedEvent;
import com.prinevia.zips.events.model.AppUninstalledEvent;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.ui.util.DetailListBuilder;
import com.prinevia.zips.ui.util.PackageFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Present a dialog with details about the installed malware.
 */
public class ScanResultDialog implements DialogInterface.OnDismissListener {
    private Dialog dialog;
    private FragmentActivity activity;
    /**
     * Threats shown by package name; malwareFiles holds external-storage APKs shown by file, and
     * each threat goes into exactly one of the two.
     */
    private List<String> malwarePackageNames = new ArrayList<>();
    private List<File> malwareFiles = new ArrayList<>();
    private View dialogView;

    ScanResultDialog(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs dialogView from show, and rebuilds the holder's rows from both lists so that removals
     * appear.
     */
    private void renderMalwareList() {
        ((TextView) dialogView.findViewById(R.id.malware_text)).setText(R.string.app_recommendation_text_installed_and_downloaded);
        LinearLayout holder = (LinearLayout) dialogView.findViewById(R.id.malware_holder);
        holder.removeAllViews();
        DetailListBuilder.populateDetailList(holder, malwarePackageNames, malwareFiles);
    }

    /**
     * The null check lets this run after the dialog is already gone; dismissing it fires
     * onDismiss, which unregisters.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * Clears earlier results first, so a second call doesn't duplicate entries. An existing APK on
     * external storage goes to malwareFiles, while an internal one, or one whose file no longer
     * exists, goes in by package name.
     */
    void splitDetections(List<MaliciousApp> maliciousList) {
        malwarePackageNames.clear();
        malwareFiles.clear();
        String sizeMessage = "\tsize:" + maliciousList.size();
        for (MaliciousApp malwareThreat : maliciousList) {
            String pathMessage = "\tPath:" + malwareThreat.getFile();
            // if the file exists and it is on external storage we add the file
            // APKs in the internal storage will be displayed by package reference
            if (malwareThreat.fileExists() && PackageFileUtils.isOnExternalStorage(malwareThreat.getFile().getPath())) {
                malwareFiles.add(malwareThreat.getFile());
            } else {
                malwarePackageNames.add(malwareThreat.getPackageName());
            }
        }
    }

    public void show() {
        dialog = new Dialog(activity);
        dialogView = activity.getLayoutInflater().inflate(R.layout.scan_result_list, null, false);
        // A transparent window background leaves only the inflated layout's own background
        // visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(dialogView.getResources().getColor(android.R.color.transparent)));

        dialog.setContentView(dialogView);
        // The listener fires both for dismiss() and for a user cancel, so unregistering happens
        // either way.
        dialog.setOnDismissListener(this);
        dialog.setCancelable(true);

        renderMalwareList();

        dialog.show();
        // Registered only after the dialog is shown, and onDismiss undoes it.
        EventPoster.register(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        EventPoster.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApkDeletedEvent event) {
        // Matches by exact path string and removes only the first match; the break leaves the loop
        // right after the removal, before the iteration goes on.
        for (File file : malwareFiles) {
            if (TextUtils.equals(file.getPath(), event.getApkName())) {
                malwareFiles.remove(file);
                // The dialog closes once neither files nor package names remain.
                if (malwareFiles.size() == 0 && malwarePackageNames.size() == 0) {
                    dismiss();
                } else {
                    renderMalwareList();
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppUninstalledEvent event) {
        // An uninstall for a package not in the list changes nothing, yet the dialog is still
        // closed if both lists are already empty.
        malwarePackageNames.remove(event.getPackageName());
        if (malwarePackageNames.size() == 0 && malwareFiles.size() == 0) {
            dismiss();
        } else {
            renderMalwareList();
        }
    }
}
