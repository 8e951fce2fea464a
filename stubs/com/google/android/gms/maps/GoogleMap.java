// Stand-in for the Google Maps GoogleMap (com.google.android.gms.maps). Nothing is drawn: the map
// keeps its type, markers, camera and listeners in public fields, so a test can read them and
// call a listener itself, e.g. onMapLongClickListener.onMapLongClick(latLng) for a long press, or
// infoWindowAdapter.getInfoContents(marker) for what a pin's window shows.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    public int mapType = MAP_TYPE_NORMAL;
    public final List<Marker> markers = new ArrayList<Marker>();
    public CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    public LatLngBounds visibleBounds = boundsAround(cameraPosition);
    public boolean myLocationEnabled;

    public OnMapLongClickListener onMapLongClickListener;
    public OnMarkerDragListener onMarkerDragListener;
    public OnMarkerClickListener onMarkerClickListener;
    public InfoWindowAdapter infoWindowAdapter;
    public OnInfoWindowClickListener onInfoWindowClickListener;
    public OnCameraChangeListener onCameraChangeListener;

    GoogleMap() {
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition cameraPosition);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    /**
     * Needs no location permission here, unlike Google Maps, which throws SecurityException
     * without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        // Bounds keep the old zoom and ignore padding and map size here, unlike Google Maps, which
        // zooms to fit them.
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest;
            LatLng ne = update.bounds.northeast;
            LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            cameraPosition = new CameraPosition(center, cameraPosition.zoom);
            visibleBounds = update.bounds;
        } else {
            cameraPosition = new CameraPosition(update.latLng, update.zoom);
            visibleBounds = boundsAround(cameraPosition);
        }
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(new VisibleRegion(visibleBounds));
    }

    /** The region seen at a zoom level: 360 degrees of longitude at zoom 0, halved at each level. */
    private static LatLngBounds boundsAround(CameraPosition position) {
        // Depends on zoom alone, not on view size as in Google Maps; at zoom 2 around (0, 0), half
        // is 45, giving longitudes -45 to 45 and latitudes -22.5 to 22.5.
        double half = 180 / Math.pow(2, position.zoom);
        LatLng t = position.target;
        return new LatLngBounds(new LatLng(t.latitude - half / 2, t.longitude - half),
                new LatLng(t.latitude + half / 2, t.longitude + half));
    }
}
