// Stand-in for the Google Maps BitmapDescriptor (com.google.android.gms.maps.model): a marker icon,
// kept as the drawable resource it came from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
