// Stand-in for the Google Maps CameraUpdate (com.google.android.gms.maps): a camera move made by
// CameraUpdateFactory, either to a point and zoom or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng latLng;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng latLng, float zoom, LatLngBounds bounds, int padding) {
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
