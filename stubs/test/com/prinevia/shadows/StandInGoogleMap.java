// Stand-in for Google Play services' map renderer (the remote IGoogleMapDelegate behind GoogleMap, and the camera-update
// and bitmap-descriptor factories MapsInitializer sets up) in tests, where Play services can't run: a plain map without
// tiles. It keeps the camera (target, zoom), projects linearly between lat/lng and the pixels of the map's view, keeps
// the markers added, and calls the camera-idle and marker-click listeners set on it. Only what DangerZoneFragment and
// android-maps-utils' ClusterManager/DefaultClusterRenderer call is answered; other calls do nothing and answer
// 0/false/null.
package com.prinevia.shadows;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.internal.maps.zzx;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.internal.zzat;
import com.google.android.gms.maps.internal.zzp;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.annotation.internal.DoNotInstrument;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@DoNotInstrument
public class StandInGoogleMap {

    static final float MAX_ZOOM = 21f;
    static final float MIN_ZOOM = 2f;
    /** A map tile's side in dp: the whole world is this wide at zoom 0. */
    private static final double TILE_DP = 256;

    private final View view;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final List<MarkerDelegate> markers = new ArrayList<>();
    private final GoogleMap googleMap;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private zzp cameraIdleListener;
    private zzat markerClickListener;
    private int nextMarkerId;

    /** A map drawn in the given view (its size is the visible screen of the map). */
    StandInGoogleMap(View view) {
        this.view = view;
        this.googleMap = new GoogleMap(delegate(IGoogleMapDelegate.class, this));
    }

    /** What MapsInitializer does once Play services are there: sets up the two factories. */
    static void initializeFactories() {
        CameraUpdateFactory.zza(delegate(ICameraUpdateFactoryDelegate.class, new CameraUpdates()));
        BitmapDescriptorFactory.zza(delegate(zzi.class, new BitmapDescriptors()));
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /** The visible markers, in the order they were added. */
    public List<Marker> getMarkers() {
        List<Marker> visible = new ArrayList<>();
        for (MarkerDelegate marker : markers) {
            if (marker.visible) {
                visible.add(new Marker(marker.self));
            }
        }
        return visible;
    }

    /**
     * The icon a marker was given: the drawable resource id (Integer) of BitmapDescriptorFactory.fromResource, the
     * Bitmap of fromBitmap, or null for the default marker.
     */
    public Object getIcon(Marker marker) {
        for (MarkerDelegate delegate : markers) {
            if (new Marker(delegate.self).equals(marker)) {
                return delegate.icon;
            }
        }
        return null;
    }

    /** A tap on the marker: the map's marker-click listener gets it, as Play services hand it on. */
    public boolean tap(Marker marker) throws Exception {
        for (MarkerDelegate delegate : markers) {
            if (new Marker(delegate.self).equals(marker)) {
                return markerClickListener != null && markerClickListener.zzb(delegate.self);
            }
        }
        return false;
    }

    // IGoogleMapDelegate: camera

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom, 0, 0);
    }

    public void moveCamera(IObjectWrapper update) {
        CameraUpdates.Move move = ObjectWrapper.unwrap(update);
        if (move.bounds != null) {
            fit(move.bounds, move.padding);
        } else {
            if (move.target != null) {
                target = move.target;
            }
            if (move.zoom != null) {
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, move.zoom));
            }
        }
        // The camera comes to rest at once (no animation); the listener hears it on the main thread, as from the map.
        mainThread.post(() -> {
            try {
                if (cameraIdleListener != null) {
                    cameraIdleListener.zzb();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Unlike GoogleMap.animateCamera, which moves the camera over a duration, this jumps at once
     * as moveCamera does, so the camera-idle listener hears the change after a single main-looper
     * post.
     */
    public void animateCamera(IObjectWrapper update) {
        moveCamera(update);
    }

    public void setOnCameraIdleListener(zzp listener) {
        cameraIdleListener = listener;
    }

    // IGoogleMapDelegate: markers

    public zzx addMarker(MarkerOptions options) {
        MarkerDelegate marker = new MarkerDelegate(this, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker.self;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMarkerClickListener(zzat listener) {
        markerClickListener = listener;
    }

    /**
     * Every UiSettings call does nothing here and its getters answer false, whereas Google Maps
     * keeps settings such as gestures and zoom controls and reports them back.
     */
    public IUiSettingsDelegate getUiSettings() {
        return delegate(IUiSettingsDelegate.class, new Object());
    }

    // IGoogleMapDelegate: projection (IProjectionDelegate, over the camera of the moment)

    public IProjectionDelegate getProjection() {
        return delegate(IProjectionDelegate.class, this);
    }

    /**
     * Projects linearly with the same pixels per degree on both axes, whereas Google Maps uses Web
     * Mercator, where latitude spacing grows away from the equator; e.g. at zoom 2 and density 1,
     * one degree is 256·4/360 ≈ 2.84 px both across and down.
     */
    public IObjectWrapper toScreenLocation(LatLng latLng) {
        double scale = pixelsPerDegree();
        return ObjectWrapper.wrap(new Point(
                (int) Math.round(width() / 2.0 + (latLng.longitude - target.longitude) * scale),
                (int) Math.round(height() / 2.0 - (latLng.latitude - target.latitude) * scale)));
    }

    public LatLng fromScreenLocation(IObjectWrapper wrappedPoint) {
        Point point = ObjectWrapper.unwrap(wrappedPoint);
        return at(point.x, point.y);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = at(0, height());
        LatLng nearRight = at(width(), height());
        LatLng farLeft = at(0, 0);
        LatLng farRight = at(width(), 0);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    private LatLng at(double x, double y) {
        double scale = pixelsPerDegree();
        return new LatLng(target.latitude - (y - height() / 2.0) / scale,
                target.longitude + (x - width() / 2.0) / scale);
    }

    private double pixelsPerDegree() {
        return TILE_DP * density() * Math.pow(2, zoom) / 360.0;
    }

    /** The largest zoom at which the bounds, with the padding on each side, fit in the view; centred on them. */
    private void fit(LatLngBounds bounds, int padding) {
        target = bounds.getCenter();
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-9);
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-9);
        double pixels = Math.max(1, Math.min(width() - 2 * padding, height() - 2 * padding));
        double fitting = Math.log(pixels * 360.0 / (Math.max(latSpan, lngSpan) * TILE_DP * density())) / Math.log(2);
        zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fitting));
    }

    private DisplayMetrics metrics() {
        return view.getResources().getDisplayMetrics();
    }

    private double density() {
        return metrics().density;
    }

    /**
     * A view not yet laid out takes the display width here, whereas Google Maps throws
     * IllegalStateException for a newLatLngBounds update without a size before the map has been
     * laid out.
     */
    private int width() {
        return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
    }

    private int height() {
        return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
    }

    /** The marker delegate (zzx) behind a Marker; the letters are the obfuscated names Marker calls. */
    public static class MarkerDelegate {
        private final StandInGoogleMap map;
        private final String id;
        final zzx self;
        private LatLng position;
        private String title;
        private String snippet;
        private boolean visible;
        private Object icon;
        private IObjectWrapper tag;

        MarkerDelegate(StandInGoogleMap map, String id, MarkerOptions options) {
            this.map = map;
            this.id = id;
            this.self = delegate(zzx.class, this);
            this.position = options.getPosition();
            this.title = options.getTitle();
            this.snippet = options.getSnippet();
            this.visible = options.isVisible();
            this.icon = options.getIcon() == null ? null : ObjectWrapper.unwrap(options.getIcon().zza());
        }

        /** getPosition */
        public LatLng zzi() {
            return position;
        }

        /** setPosition */
        public void zzu(LatLng position) {
            this.position = position;
        }

        /** getId */
        public String zzj() {
            return id;
        }

        /** getSnippet */
        public String zzk() {
            return snippet;
        }

        /** setSnippet */
        public void zzw(String snippet) {
            this.snippet = snippet;
        }

        /** getTitle */
        public String zzl() {
            return title;
        }

        /** setTitle */
        public void zzy(String title) {
            this.title = title;
        }

        /** remove */
        public void zzn() {
            map.markers.remove(this);
        }

        /** setIcon */
        public void zzs(IObjectWrapper icon) {
            this.icon = ObjectWrapper.unwrap(icon);
        }

        /** setVisible */
        public void zzz(boolean visible) {
            this.visible = visible;
        }

        /** isVisible */
        public boolean zzG() {
            return visible;
        }

        /** getTag */
        public IObjectWrapper zzh() {
            return tag;
        }

        /** setTag */
        public void zzx(IObjectWrapper tag) {
            this.tag = tag;
        }

        /** equals: the same marker */
        public boolean zzC(zzx other) {
            return other == self;
        }

        /** hashCode */
        public int zzg() {
            return id.hashCode();
        }
    }

    /** The camera-update factory: an update is a Move the map applies. */
    public static class CameraUpdates {
        static class Move {
            LatLng target;
            Float zoom;
            LatLngBounds bounds;
            int padding;
        }

        public IObjectWrapper newLatLng(LatLng target) {
            Move move = new Move();
            move.target = target;
            return ObjectWrapper.wrap(move);
        }

        public IObjectWrapper newLatLngZoom(LatLng target, float zoom) {
            Move move = new Move();
            move.target = target;
            move.zoom = zoom;
            return ObjectWrapper.wrap(move);
        }

        public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
            Move move = new Move();
            move.bounds = bounds;
            move.padding = padding;
            return ObjectWrapper.wrap(move);
        }

        public IObjectWrapper newCameraPosition(CameraPosition position) {
            return newLatLngZoom(position.target, position.zoom);
        }
    }

    /** The bitmap-descriptor factory (zzi): a descriptor holds the resource id or the bitmap it was made from. */
    public static class BitmapDescriptors {
        /** fromBitmap */
        public IObjectWrapper zzg(Bitmap bitmap) {
            return ObjectWrapper.wrap(bitmap);
        }

        /** fromResource */
        public IObjectWrapper zzj(int resourceId) {
            return ObjectWrapper.wrap(resourceId);
        }
    }

    /**
     * The Play services interface over a plain object: a call goes to the object's public method of the same name and
     * parameters; one it lacks does nothing and answers 0/false/null.
     */
    static <T> T delegate(Class<T> type, Object target) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + " stand-in " + target.getClass().getSimpleName();
                }
            }
            Method own;
            try {
                own = target.getClass().getMethod(method.getName(), method.getParameterTypes());
            } catch (NoSuchMethodException e) {
                return defaultValue(method.getReturnType());
            }
            try {
                return own.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == int.class) {
            return 0;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        } else if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
