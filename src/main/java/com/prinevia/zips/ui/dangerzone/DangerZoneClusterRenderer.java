/*
 * Draws map markers for danger-zone items grouped by the Google Maps clustering library. Groups of
 * two or more become one marker whose icon is a bitmap drawn from a single shared layout, with a
 * count and a pin image chosen per cluster. A lone item keeps its own resource icon. The layout is
 * inflated once in the constructor and reused, so every cluster render must overwrite the image
 * and the text before drawing.
 */
package com.prinevia.zips.ui.dangerzone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

class DangerZoneClusterRenderer extends DefaultClusterRenderer<DangerZoneItem> {

    private final View clusterView;
    private final ImageView iconView;
    private final TextView countView;

    DangerZoneClusterRenderer(@NonNull AppCompatActivity context, GoogleMap map, ClusterManager<DangerZoneItem> clusterManager) {
        super(context, map, clusterManager);

        // Inflated with no parent and never attached to a window, so it is only ever measured,
        // laid out and drawn by hand in createClusterBitmap.
        clusterView = context.getLayoutInflater().inflate(R.layout.dangerzone_cluster, null);
        iconView = clusterView.findViewById(R.id.image);
        countView = clusterView.findViewById(R.id.amu_text);
    }

    // Renders the inflated cluster layout into a bitmap usable as a marker icon.
    private Bitmap createClusterBitmap() {
        // UNSPECIFIED lets the detached layout take its natural size. Without measure and layout
        // the measured size stays zero, and Bitmap.createBitmap throws for a zero width or height.
        clusterView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = clusterView.getMeasuredWidth();
        int height = clusterView.getMeasuredHeight();
        clusterView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Cleared to transparent so the parts of the layout that draw nothing stay see-through on
        // the map.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        clusterView.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onBeforeClusterRendered(@NonNull Cluster<DangerZoneItem> cluster, @NonNull MarkerOptions options) {
        // Stops at the first item whose danger zone returns true from isTrusted(). For example, in
        // a cluster of five where only the third item matches, the cluster gets the danger pin and
        // the count 5.
        boolean containsDanger = false;
        for (DangerZoneItem item: cluster.getItems()) {
            if (item.getDangerZone().isTrusted()) {
                containsDanger = true;
                break;
            }
        }
        iconView.setImageResource(containsDanger ? R.drawable.ic_dz_pin_cluster_danger : R.drawable.ic_dz_pin_cluster_normal);
        countView.setText(String.valueOf(cluster.getSize()));
        options.icon(BitmapDescriptorFactory.fromBitmap(createClusterBitmap()));
    }

    @Override
    protected boolean shouldRenderAsCluster(@NonNull Cluster cluster) {
        // Two or more items make a cluster marker. A single item is drawn through
        // onBeforeClusterItemRendered instead.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(@NonNull DangerZoneItem item, @NonNull MarkerOptions options) {
        options.icon(BitmapDescriptorFactory.fromResource(item.getIconResource()));
    }

}
