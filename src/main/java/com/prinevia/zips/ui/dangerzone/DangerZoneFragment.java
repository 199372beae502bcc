/*
 * Shows Wi-Fi danger zones from the app's danger zone controller as clustered pins on a Google
 * map, with a loading overlay and a slide-up detail panel. onResume asks for the map, and
 * onMapReady picks a start point and zoom, then initializeMap wires the listeners and
 * ClusterManager once per start–stop cycle, clears the map and moves the camera. Each camera idle
 * saves the view to the "danger_zone" preferences and, when the view leaves the last requested
 * region, requests zones for it; requestListener then refills the cluster manager. Marker and
 * cluster clicks zoom, split clusters or open the detail panel, which back press closes. onStop
 * resets the initialisation and region state.
 */
package com.prinevia.zips.ui.dangerzone;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.assacnetworks.zips.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.prinevia.position.PositionListener;
import com.prinevia.position.ZPosition;
import com.prinevia.position.ZPositionManager;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneLocation;
import com.prinevia.zdetection.api.v1.dangerzone.DangerZoneRequestListener;
import com.prinevia.zdetection.api.v1.dangerzone.WifiNetworkInfo;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.utils.IntentSupplier;
import com.prinevia.zdetection.utils.ZPermissionChecker;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BackPressHandler;
import com.prinevia.zips.base.TitleProvider;
import com.prinevia.zlog.ZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DangerZoneFragment extends SupportMapFragment implements
        OnMapReadyCallback,
        TitleProvider,
        BackPressHandler,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener,
        com.google.maps.android.clustering.ClusterManager.OnClusterClickListener<DangerZoneItem>,
        com.google.maps.android.clustering.ClusterManager.OnClusterItemClickListener<DangerZoneItem>,
        PositionListener {

  private GoogleMap googleMap;
  private DangerZoneLoadingView loadingView;
  private DangerZoneMarkerView markerView;
  /**
   * Holds pins drawn outside clustering by addItemMarker, keyed by item id; together with
   * itemByMarker it lets onMarkerClick tell these pins apart and find their item. Both maps are
   * emptied whenever googleMap.clear() wipes the pins.
   */
  private Map<String, Marker> markerByTag = new HashMap<>();
  private Map<Marker, DangerZoneItem> itemByMarker = new HashMap<>();
  /**
   * The region of the last danger zone request. Null means the next camera idle must request
   * again, so it is nulled on a failed request, in initializeMap and in onStop.
   */
  private VisibleRegion visibleRegion;
  /**
   * Created in the first initializeMap call after each start; requestListener, onCameraIdle and
   * onMarkerClick depend on it existing.
   */
  private com.google.maps.android.clustering.ClusterManager<DangerZoneItem> clusterManager;
  /**
   * Guards the one-time listener and ClusterManager setup in initializeMap; onStop sets it back to
   * false so the next onMapReady rebuilds it.
   */
  private boolean initialized = false;

  /**
   * Replaces everything on the map with the returned zones: googleMap.clear() also removes the
   * pins from addItemMarker, so both lookup maps are emptied with it and the cluster manager drops
   * its old items before the new ones are added and clustered.
   */
  private final DangerZoneRequestListener requestListener = new DangerZoneRequestListener() {
    @Override
    public void onRequestCompleted(DZ_REQUEST_TYPE type, List<WifiNetworkInfo> dangerZones) {
      logDebug("onRequestComplete: type=" + type + " size=" + dangerZones.size());

      itemByMarker.clear();
      googleMap.clear();
      markerByTag.clear();
      clusterManager.clearItems();

      for (WifiNetworkInfo dangerZone : dangerZones) {
        DangerZoneItem item = new DangerZoneItem(dangerZone);
        clusterManager.addItem(item);
      }

      // Hiding is harmless when the overlay was never shown, since DangerZoneLoadingView.hide does
      // nothing unless it is visible.
      loadingView.hide();
      clusterManager.cluster();
    }

    @Override
    public void onRequestFailed(DZ_REQUEST_TYPE type) {
      logDebug("onRequestError: type=" + type);
      loadingView.hide();
      // Forgetting the region makes the next camera idle retry the request even if the view stays
      // inside it.
      visibleRegion = null;
    }
  };

  // Google Maps event handlers
  private final GoogleMap.OnMyLocationButtonClickListener myLocationListener = new GoogleMap.OnMyLocationButtonClickListener() {

    // Jumps at once to the last known position if there is one, then asks for a fresh fix that
    // reaches onPositionChanged. Returning true consumes the click, so the map does not also run
    // its own move to the user's location.
    @Override public boolean onMyLocationButtonClick() {
      logDebug("onMyLocationButtonClick()");

      ZPositionManager locationManager = ZDetectionInternal.getZPositionManager(getContext());
      String mode = locationManager.getBestProvider();
      logDebug("\tprovider:" + mode);

      try {
        ZPosition location = locationManager.getLastKnownPosition(mode);
        if (location != null) {
          onPositionChanged(location);
        }

        locationManager.requestLocation(DangerZoneFragment.this);
      } catch (Exception e) {
        logDebug("\tException:" + e);
      }

      return true;
    }
  };

  /**
   * Fits the camera to a box enclosing every item of the cluster, with 50 px padding. An exception
   * from the camera update is caught and the camera stays where it was.
   */
  private void animateToBounds(com.google.maps.android.clustering.Cluster<DangerZoneItem> cluster) {
    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    for (com.google.maps.android.clustering.ClusterItem item : cluster.getItems()) {
      builder.include(item.getPosition());
    }

    LatLngBounds bounds = builder.build();

    try {
      googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
    } catch (Exception e) {
      String msg = "\tException: " + e;
    }
  }

  /**
   * Converts the item's position to screen pixels, moves that point 300 px down and centres the
   * camera on the result, so the item ends up 300 px above the screen centre. Example: an item
   * drawn at (540, 800) gives a target of (540, 1100).
   */
  private void moveCameraToItem(DangerZoneItem floatingPoint) {
    String msg = "moveCameraToPoint(): " + floatingPoint;

    Projection projection = googleMap.getProjection();

    LatLng center = floatingPoint.getPosition();

    Point loc = projection.toScreenLocation(new LatLng(center.latitude, center.longitude));

    int height = 300;

    loc.set(loc.x, loc.y + height);

    LatLng latLng = projection.fromScreenLocation(loc);

    googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
  }

  /**
   * Draws one item as a plain pin that the cluster manager no longer owns. An item id seen before
   * replaces the entry in markerByTag, while the earlier pin stays in itemByMarker.
   */
  private void addItemMarker(DangerZoneItem point) {
    MarkerOptions markerOptions = new MarkerOptions();
    markerOptions.position(point.getPosition());
    markerOptions.title(point.getSsid());
    markerOptions.icon(
            BitmapDescriptorFactory.fromResource(point.getIconResource()));
    Marker marker = googleMap.addMarker(markerOptions);
    markerByTag.put(point.getId(), marker);
    itemByMarker.put(marker, point);
  }

  private void logDebug(String message) {
    ZLog.i("DangerZoneFragment: " + message);
  }

  /**
   * Listener setup runs only on the first call after a start; the fallback location, clearing and
   * camera move run on every call.
   */
  private void initializeMap(LatLng location, float zoom) {
    String msg = "initialize(): initialized already:" + initialized;
    msg = "\tlocation:" + location;
    msg = "\tzoom:" + zoom;
    msg = "\tmaxZoom:" + googleMap.getMaxZoomLevel();
    msg = "\tminZoom:" + googleMap.getMinZoomLevel();

    if (!initialized) {
      initialized = true;

      googleMap.setOnCameraIdleListener(this);

      googleMap.setOnMarkerClickListener(this);

      // The my-location layer, and below it the my-location button with its handler, are enabled
      // only when fine or coarse location is granted.
      googleMap.setMyLocationEnabled(hasLocationPermission());

      // enable/hide my location button
      if (hasLocationPermission()) {
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setOnMyLocationButtonClickListener(myLocationListener);
      } else {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.setOnMyLocationButtonClickListener(null);
      }

      // initialize the clustering manager for the map
      clusterManager = new com.google.maps.android.clustering.ClusterManager<>(getContext(), googleMap);

      // set the local listeners
      clusterManager.setOnClusterItemClickListener(this);
      clusterManager.setOnClusterClickListener(this);
      clusterManager.setRenderer(
              new DangerZoneClusterRenderer(
                      (AppCompatActivity) getActivity(),
                      googleMap, clusterManager));
    }

    // verify that we have a reasonable map location
    if (location == null || location.longitude == 0 || location.latitude == 0) {
      location = new LatLng(
              Float.valueOf(getString(R.string.default_latitude)),
              Float.valueOf(getString(R.string.default_longitude)));
      msg = "\tdefaulting user location: " + location;
    }

    // Wiping the pins, items and visibleRegion makes the camera idle that follows moveCamera
    // request zones for the new view.
    itemByMarker.clear();
    markerByTag.clear();
    googleMap.clear();
    clusterManager.clearItems();
    visibleRegion = null;

    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,
            zoom));
  }

  private boolean hasLocationPermission() {
    // Either fine or coarse location permission counts.
    return ((androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
            (androidx.core.content.ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED));
  }

  /***
   * OnClusterItemClick
   */
  @Override
  public boolean onClusterItemClick(DangerZoneItem floatingPoint) {
    String msg = "onClusterItemClick: " + floatingPoint;

    if (floatingPoint != null) {
      moveCameraToItem(floatingPoint);
      this.markerView.bindPoint(floatingPoint.getDangerZone());
      this.markerView.show();
      return true;
    }
    return false;
  }

  /**
   * Stores the view for onMapReady to read back. A zoom of 0 or below is not written, so the
   * stored zoom stays as it was.
   */
  public void savePreferences(Context context, float lat, float lng, float zoom) {
    SharedPreferences prefs = context.getSharedPreferences("danger_zone", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    if (zoom > 0) {
      editor.putFloat("zoom", zoom);
    }

    editor.putFloat("latitude", lat);
    editor.putFloat("longitude", lng);
    editor.apply();
  }

  /**
   * Centres the map on the given point: stored like any saved view (a zoom of 0 or below keeps the
   * stored zoom) and applied at once when the map is already loaded.
   */
  public void setLocation(Context context, float lat, float lng, int zoom) {
    savePreferences(context, lat, lng, zoom);
    if (googleMap != null) {
      googleMap.moveCamera(zoom > 0 ? CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom)
              : CameraUpdateFactory.newLatLng(new LatLng(lat, lng)));
    }
  }

  /**
   * Stores the centre of the bounds, narrowed from double to float.
   */
  public void saveBoundsPreferences(Context context, LatLngBounds bounds, float zoom) {
    savePreferences(context, (float) bounds.getCenter().latitude, (float) bounds.getCenter().longitude,
            zoom);
  }

  /***
   * TitleProvider
   */
  @Override
  public CharSequence getTitle(Context context) {
    return context.getString(R.string.danger_zone);
  }

  /***
   * OnCameraIdleListener
   */
  @Override
  public void onCameraIdle() {
    // Compares the new view with the last requested region. If that region holds both corners of
    // the new view, as after a zoom in, the items are only re-clustered; otherwise the region is
    // replaced and a new request is sent. The spinner shows on the first request, or when the
    // northeast corner has moved more than 1000 by ZPosition.distanceTo; a small pan past the edge
    // requests without it.
    boolean oldVisibleRegion = false;
    LatLngBounds oldBounds = null;

    if (visibleRegion != null) {
      oldVisibleRegion = true;
      oldBounds = visibleRegion.latLngBounds;
    }

    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;

    saveBoundsPreferences(getContext(), latLngBounds, googleMap.getCameraPosition().zoom);

    boolean updateBounds = false;

    if (visibleRegion != null) {
      String msg = "\toldBounds:" + visibleRegion.latLngBounds;
      msg = "\tnewBounds:" + latLngBounds;

      if (visibleRegion.latLngBounds.contains(latLngBounds.northeast)
              && visibleRegion.latLngBounds.contains(latLngBounds.southwest)) {
        updateBounds = false;
      } else {
        updateBounds = true;
        visibleRegion = googleMap.getProjection().getVisibleRegion();
      }
    } else {
      updateBounds = true;
      visibleRegion = googleMap.getProjection().getVisibleRegion();
    }

    if (updateBounds) {
      if (oldVisibleRegion) {
        ZPosition oldLocation = new ZPosition(oldBounds.northeast.latitude, oldBounds.northeast.longitude);
        ZPosition newLocation = new ZPosition(latLngBounds.northeast.latitude, latLngBounds.northeast.longitude);

        if (oldLocation.distanceTo(newLocation) > 1000) {
          loadingView.show();
        }
      } else {
        loadingView.show();
      }

      // The request spans the region just stored, passed northeast corner first and southwest
      // corner second.
      LatLngBounds cameraBounds = visibleRegion.latLngBounds;

      double latitudeStart = cameraBounds.northeast.latitude;
      double longitudeStart = cameraBounds.northeast.longitude;
      double latitudeEnd = cameraBounds.southwest.latitude;
      double longitudeEnd = cameraBounds.southwest.longitude;

      try {
        ZipsApp.getInstance().getDangerZoneController().requestDangerZones(
                new DangerZoneLocation(latitudeStart, longitudeStart),
                new DangerZoneLocation(latitudeEnd, longitudeEnd),
                requestListener);
      } catch (Exception e) {
        // ignore error
      }
    } else {
      // Re-clustering regroups the current items for the new zoom without a network request.
      clusterManager.cluster();
    }
  }

  /***
   * OnClusterClick
   */
  @Override
  public boolean onClusterClick(com.google.maps.android.clustering.Cluster<DangerZoneItem> cluster) {
    // At maximum zoom a cluster of two or more items cannot be split by zooming, so its items
    // leave the cluster manager and become plain pins that onMarkerClick handles. Any other
    // cluster click zooms to fit its items. Zoom is compared with exact float equality.
    String msg = "onClusterClick(): zoom=" + googleMap.getCameraPosition().zoom;
    msg = "\tmax=" + googleMap.getMaxZoomLevel();
    msg = "\tmin=" + googleMap.getMinZoomLevel();
    if ((googleMap.getCameraPosition().zoom == googleMap.getMaxZoomLevel())
            && (cluster.getSize() > 1)) {
      for (DangerZoneItem item : cluster.getItems()) {
        clusterManager.removeItem(item);
        addItemMarker(item);
      }
      clusterManager.cluster();
    } else {
      animateToBounds(cluster);
    }
    return true;
  }

  /**
   * PositionListener
   */
  @Override
  public void onPositionChanged(ZPosition location) {
    // Animates to the position at four levels below maximum zoom; with a maximum of 21 that gives
    // 17.
    String msg = "onLocationChanged: " + location;

    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

    googleMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                    latLng, googleMap.getMaxZoomLevel() - 4));
  }

  /***
   * BackPressHandler
   */
  @Override
  public boolean onBackPressed() {
    // Back is consumed only while the detail panel is open.
    if (this.markerView.isVisible()) {
      this.markerView.hide();
      return true;
    }
    return false;
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
  }

  /**
   * OnMapReadyCallback
   */
  @Override
  public void onMapReady(GoogleMap googleMap) {
    // The start point is the last known position when location permission is granted, otherwise
    // the saved view, and failing both the resource default applied in initializeMap. With no
    // saved zoom it starts five levels below maximum zoom.
    this.googleMap = googleMap;

    SharedPreferences prefs = getContext().getSharedPreferences("danger_zone", Context.MODE_PRIVATE);

    LatLng mapLocation = null;

    float lat = 0.0f;
    float lng = 0.0f;

    if (hasLocationPermission()) {

      ZPositionManager locationManager = ZDetectionInternal.getZPositionManager(getContext());
      String mode = locationManager.getBestProvider();
      String msg = "\tprovider:" + mode;

      try {
        ZPosition location = locationManager.getLastKnownPosition(mode);
        if (location != null) {
          mapLocation = new LatLng(location.getLatitude(), location.getLongitude());
        }

        // Subscribing makes a fresh fix animate the camera through onPositionChanged once the map
        // is shown.
        locationManager.requestLocation(this);
      } catch (Exception e) {
        msg = "\tException:" + e;
      }
    }

    if (mapLocation == null) {
      lat = prefs.getFloat("latitude", 0.0f);
      lng = prefs.getFloat("longitude", 0.0f);
      mapLocation = new LatLng(lat, lng);
    }

    float zoom = prefs.getFloat("zoom", googleMap.getMaxZoomLevel() - 5);

    initializeMap(mapLocation, zoom);
  }

  /***
   * OnMarkerClick
   */
  @Override
  public boolean onMarkerClick(Marker marker) {
    // Pins from addItemMarker are handled here; every other marker goes to the cluster manager,
    // which calls onClusterClick or onClusterItemClick. The map's marker listener is this
    // fragment, not the cluster manager, so without this forwarding cluster clicks would be lost.
    if (markerByTag.containsValue(marker)) {

      DangerZoneItem point = itemByMarker.get(marker);

      moveCameraToItem(point);
      this.markerView.bindPoint(point.getDangerZone());
      this.markerView.show();

      return true;
    }
    return clusterManager.onMarkerClick(marker);
  }

  @Override
  public void onProviderDisabled(String provider) {
    String msg = "onProviderDisabled: " + provider;
  }

  @Override
  public void onProviderEnabled(String provider) {
    String msg = "onProviderEnabled: " + provider;
  }

  /***
   * Fragment
   */
  @Override
  public void onResume() {
    super.onResume();

    // Each resume calls onMapReady again, which re-centres the camera and clears the pins.
    getMapAsync(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Both overlays attach to the fragment's root view, so they are rebuilt on each start once
    // that view exists.
    this.markerView =
            new DangerZoneMarkerView(
                    (AppCompatActivity) getActivity(), (ViewGroup) getView());

    this.loadingView =
            new DangerZoneLoadingView(
                    (AppCompatActivity) getActivity(), (ViewGroup) getView());

    ZPermissionChecker zPermissionChecker = new ZPermissionChecker(getContext(), false);

    ArrayList<String> missingPermissions = zPermissionChecker.getRequestedPermissions();

    // Asks again only when the checker still lists a location permission and neither fine nor
    // coarse location is granted, forcing its dialog for fine location.
    if ((missingPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
            || missingPermissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION))
            && !hasLocationPermission()) {
      zPermissionChecker.setForceDialog(true);

      List<String> permissions = new ArrayList<String>();
      permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

      zPermissionChecker.requestPermissions(new IntentSupplier() {
        @Override public Intent getIntent() {
          return ZipsApp.getInstance().getLaunchIntent();
        }

        @Override public void report(List<String> grantedPermissions,
                                     List<String> dontAskPermissions, List<String> notGrantedPermissions) {
          // When the result arrives while resumed, onMapReady runs again and can read the last
          // known position.
          if (isResumed()) {
            getMapAsync(DangerZoneFragment.this);
          }
        }
      }, permissions);
    }
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
    String msg = "onStatusChanged: " + provider;
  }

  @Override
  public void onStop() {
    super.onStop();
    // The next onMapReady then rebuilds the listeners and ClusterManager, and the next camera idle
    // requests zones again.
    this.initialized = false;
    this.visibleRegion = null;
  }
}
