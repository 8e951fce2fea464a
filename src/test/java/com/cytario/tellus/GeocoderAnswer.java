package com.cytario.tellus;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

/** The Geocoder under test: it answers every reverse look-up with the addresses a test sets (Common makes a new Geocoder each time). */
@Implements(Geocoder.class)
public class GeocoderAnswer {
    public static List<Address> answer;

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return answer;
    }
}
