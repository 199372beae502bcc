/*
 * Adapts one WifiNetworkInfo into a map cluster item, and gives the fragment the id, SSID and pin
 * icon for that network. The map position is built from getDistance() as latitude and
 * getSignalStrength() as longitude, and a new LatLng is returned on each call.
 */
package com.prinevia.zips.ui.dangerzone;

import com.assacnetworks.zips.R;
import com.google.android.gms.maps.model.LatLng;
import com.prinevia.zdetection.api.v1.dangerzone.WifiNetworkInfo;

public class DangerZoneItem implements com.google.maps.android.clustering.ClusterItem {
  private WifiNetworkInfo dangerZone;

  DangerZoneItem(final WifiNetworkInfo dangerZone) {
    this.dangerZone = dangerZone;
  }

  public String getId() {
    return this.dangerZone.getId();
  }

  int getIconResource() {
    // Networks for which isTrusted() is true get the danger pin; all others get the normal pin.
    if (this.dangerZone.isTrusted()) {
      return R.drawable.ic_dz_pin_danger;
    } else {
      return R.drawable.ic_dz_pin_normal;
    }
  }

  public WifiNetworkInfo getDangerZone() {
    return this.dangerZone;
  }

  public String getSsid() {
    return this.dangerZone.getSsid();
  }

  @Override
  public LatLng getPosition() {
    return new LatLng(this.dangerZone.getDistance(), this.dangerZone.getSignalStrength());
  }

  @Override
  public String getTitle() {
    return "";
  }

  @Override
  public String getSnippet() {
    return "";
  }
}
