package com.methods;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.cytario.ir.activities.Common;

/**
 * Helpers shared by the TellUS screens.
 */
public class UtilityMethods {

    /**
     * A non-cancelable dialog with the message, the title and an OK button that only closes it;
     * the ir part already has this dialog, so it is handed on.
     */
    public static void showSimpleMessageDialog(String message, String title, Activity activity) {
        Common.showSimpleMessageDialog(message, title, activity);
    }

    /**
     * True when the GPS provider is switched on; it says nothing of whether a fix is available.
     */
    public static boolean isGPSEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
