/*
 * Builds the rows of a malware detail list inside a LinearLayout. Each installed package gets a
 * row whose button opens the system uninstall dialog. Each suspected APK file gets a row whose
 * relabelled button deletes the file, marks matching active APK_SUSPECTED threats as mitigated,
 * then posts a threat refresh event and an APK-deleted event. Both kinds of row use the same item
 * layout and are appended to the parent in order: packages first, then files.
 */
package com.prinevia.zips.ui.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.assacnetworks.zips.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.db.model.Threat;
import com.prinevia.zdetection.threats.ThreatUtil;
import com.prinevia.zips.base.FragmentUtils;
import com.prinevia.zips.events.EventPoster;
import com.prinevia.zips.events.model.ApkDeletedEvent;
import com.prinevia.zips.events.model.RefreshThreatEvent;

import java.io.File;
import java.util.List;

public class DetailListBuilder {

  /**
   * Appends rows without clearing existing children, so calling it twice duplicates rows. Both
   * lists are iterated directly and must be non-null; an empty list adds no rows.
   */
  public static void populateDetailList(final LinearLayout parent, List<String> packagenameList, List<File> apkPaths) {

    final Context context = parent.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);

    for (final String packageName : packagenameList) {
      String appName = packageName;
      try {
        // The label is resolved through the FragmentUtils context, not the parent's context; the
        // parent's context is used only for inflation, strings and starting the uninstall
        // activity.
        final PackageManager pm = FragmentUtils.getContext().getPackageManager();
        ApplicationInfo ai;
        ai = pm.getApplicationInfo(packageName, 0);
        appName = ai.loadLabel(pm).toString();
      } catch (final PackageManager.NameNotFoundException e) {
        // A package that is not installed gets no row at all. Any other failure keeps the raw
        // package name as the row label.
        continue;
      } catch (final Exception e) {
        // Could not get the app info.
      }

      View itemView = inflater.inflate(R.layout.detail_malware_item, parent, false);

      ((TextView) itemView.findViewById(R.id.apps_detail_appname)).setText(appName);

      // The null check lets an item layout without the action button still show the name row.
      final View uninstallButton = (View) itemView.findViewById(R.id.apps_detail_uninstall);
      if (uninstallButton != null) {
        String contentDescription = context.getString(R.string.uninstall) + " " + appName;
        uninstallButton.setContentDescription(contentDescription);
        uninstallButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The row is dimmed when tapped, before the user answers the system dialog, so it
            // stays dimmed even if the uninstall is cancelled.
            ViewFadeUtils.dimAndDisable(itemView);

            // Request the uninstallation of the package.
            Uri packageUri = Uri.parse("package:" + packageName);
            // ACTION_DELETE with a "package:" URI asks the system to show its uninstall
            // confirmation for that package.
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
            parent.getContext().startActivity(uninstallIntent);
          }
        });
      }

      parent.addView(itemView);
    }

    // Now populate the delete action for malware with APKs.
    for (final File apkPath : apkPaths) {
      // Extract just the file name as the display name.
      String displayName = apkPath.getName();

      // Inflate the item layout.
      View itemView = inflater.inflate(R.layout.detail_malware_item, parent, false);

      // Set the name.
      final TextView appNameLabel = ((TextView) itemView.findViewById(R.id.apps_detail_appname));
      appNameLabel.setText(displayName);

      // Set up the action and relabel it.
      final TextView uninstallButton = ((TextView) itemView.findViewById(R.id.apps_detail_uninstall));
      if (uninstallButton != null) {
        // APK rows reuse the uninstall button but show the delete label, and the content
        // description matches it.
        uninstallButton.setText(R.string.delete);

        String contentDescription = context.getString(R.string.delete) + " " + displayName;
        uninstallButton.setContentDescription(contentDescription);

        uninstallButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The path is captured before deletion because it is used afterwards to find matching
            // threats and to report the deletion.
            final String deletePath = apkPath.getPath();
            // If the delete fails, nothing changes and the button stays enabled, so the user can
            // tap again.
            if (apkPath.delete()) {
              // Only update the UI if the file was deleted.
              ViewFadeUtils.dimAndDisable(itemView);

              // If the APK was successfully deleted, mark its threats as mitigated.
              final List<Threat> threatList =
                  ThreatUtil.getActiveThreats(ThreatType.APK_SUSPECTED);
              if (threatList.size() > 0) {
                for (final Threat threat : threatList) {
                  // Matching is an exact string comparison of the stored malware path with this
                  // file's path; TextUtils.equals tolerates a null stored path.
                  if (TextUtils.equals(threat.getMalwarePath(), deletePath)) {
                    threat.setAppMitigated(context, Threat.AppMitigationReason.DELETED);
                  }
                }
              }

              // The refresh event is posted only after all matching threats are marked mitigated,
              // so listeners see the updated state.
              EventPoster.post(RefreshThreatEvent.getInstance());

              // Report the deleted file path.
              EventPoster.post(ApkDeletedEvent.of(deletePath));
            }
          }
        });
      }

      parent.addView(itemView);
    }
  }
}
