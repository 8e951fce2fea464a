package com.classes;

/**
 * Told when a location request has finished, with or without a fix.
 */
public interface IUpdateLocation {
    void updateLatLng();
}
