// Stand-in for the Google Maps Marker (com.google.android.gms.maps.model): a pin kept in fields,
// nothing drawn. The map's info window adapter gives what its window would show.
package com.google.android.gms.maps.model;

public final class Marker {
    public LatLng position;
    public String snippet;
    public BitmapDescriptor icon;
    public boolean draggable;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        position = options.position;
        snippet = options.snippet;
        icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    /** No caller gives a marker a title. */
    public String getTitle() {
        return null;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
