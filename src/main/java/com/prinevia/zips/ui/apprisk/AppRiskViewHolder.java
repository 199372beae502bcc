/*
 * Keeps the child views of one list row, which has an app section and a divider section, found
 * once in the constructor so each bind can reuse them.
 */
package com.prinevia.zips.ui.apprisk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.assacnetworks.zips.R;

class AppRiskViewHolder extends RecyclerView.ViewHolder {
    View itemView;

    View appViewContainer;
    ImageView appImage;
    ImageView appBadge;
    TextView appName;
    TextView appDescription;

    View dividerContainer;
    TextView dividerLabel;
    TextView dividerDetails;

    AppRiskViewHolder(View view) {
        super(view);
        itemView = view;

        // The app views are looked up inside this container, so the layout must nest them under
        // it; if the container is missing, the next lookups throw.
        appViewContainer = itemView.findViewById(R.id.app_view_container);
        appImage = (ImageView) appViewContainer.findViewById(R.id.apprisk_app_image);
        appBadge = (ImageView) appViewContainer.findViewById(R.id.apprisk_app_badge);
        appName = (TextView) appViewContainer.findViewById(R.id.privacy_app_name);
        appDescription = (TextView) appViewContainer.findViewById(R.id.privacy_app_description);

        // The divider views are found the same way, inside their own container.
        dividerContainer = itemView.findViewById(R.id.divider_view_container);
        dividerLabel = (TextView) dividerContainer.findViewById(R.id.divider_label);
        dividerDetails = (TextView) dividerContainer.findViewById(R.id.divider_details);
    }
}
