/*
 * Obtains one device position from the enabled location providers and reports it through an
 * IUpdateLocation callback. getCurrentLocation registers this listener with every enabled provider
 * and starts a timer. onLocationChanged stores the coordinates on the second fix and stops
 * updates; otherwise the timer stops them after 60 seconds. Both paths post runnableLocation,
 * which calls updateLatLng, so callers read the coordinates inside that callback.
 * calculateDistance is a separate static great-circle helper.
 */
package com.cytario.tellus.communication;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.classes.IUpdateLocation;
import com.methods.UtilityMethods;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CurrentLocation implements LocationListener {
    private LocationManager locationManager1;
    private IUpdateLocation updateUI;
    /**
     * These "-1" strings remain when GPS is off or the timer expires before a second fix.
     */
    private String longitude = "-1", latitude = "-1";
    private Runnable runnableLocation;
    /**
     * Created without a looper, so it binds to the constructing thread's looper; that thread must
     * have one.
     */
    private Handler handlerLocation = new Handler();
    /**
     * Counts fixes from all providers combined. Setting it to 5 elsewhere keeps later fixes from
     * ever matching 2.
     */
    private int counterLocationUpdated;
    private Timer timer = null;
    private TimerTask timerTask;
    private String formatAddress;
    private Activity activity;

    public CurrentLocation(Activity activity, IUpdateLocation updateUI) {
        timer = null;
        timerTask = null;
        counterLocationUpdated = 0;
        this.activity = activity;
        this.updateUI = updateUI;
        setLocationRunnables();
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setFormatAddress(final String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    @Override
    public void onLocationChanged(Location location) {
        counterLocationUpdated++;
        // The first fix is ignored, and the second, from whichever provider, is kept.
        if (counterLocationUpdated == 2) {
            if (timer != null)
                timer.cancel();
            locationManager1.removeUpdates(this);
            setLatitude("" + location.getLatitude());
            setLongitude("" + location.getLongitude());
            handlerLocation.post(runnableLocation);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public void getCurrentLocation() {
        // With GPS off, the callback fires at once and the coordinates are left unchanged.
        if (!UtilityMethods.isGPSEnabled(activity)) {
            updateUI.updateLatLng();
            counterLocationUpdated = 5;
            if (locationManager1 != null)
                locationManager1.removeUpdates(this);
        } else {
            locationManager1 = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            counterLocationUpdated = 5;
            if (locationManager1 != null) {
                counterLocationUpdated = 0;
                startTimer();
                Criteria cri = new Criteria();
                // Only enabled providers are returned. Each is registered below with a 400 ms
                // minimum interval and a 1 metre minimum distance.
                List<String> matchingProviders = locationManager1.getProviders(true);

                for (int i = matchingProviders.size() - 1; i >= 0; i--) {
                    locationManager1.requestLocationUpdates(matchingProviders.get(i), 400, (float) 1, this);
                }
            }
        }
    }

    private void startTimer() {
        timer = new Timer();
        //initialize the TimerTask's job
        timerTask = new TimerTask() {
            public void run() {
                // Timer tasks run on a background thread, so removing updates and posting the
                // callback are moved to the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (locationManager1 != null)
                            locationManager1.removeUpdates(CurrentLocation.this);
                        // Cancelling here means the timeout fires at most once, even though it is
                        // scheduled to repeat.
                        timer.cancel();
                        counterLocationUpdated = 5;
                        handlerLocation.post(runnableLocation);
                    }
                });
            }
        };
        //schedule the timer, after the first 60000ms the TimerTask will run every 60000ms
        timer.schedule(timerTask, 60000, 60000);
    }

    public void setLocationRunnables() {
        runnableLocation = new Runnable() {
            @Override
            public void run() {
                if (CurrentLocation.this == null)
                    Toast.makeText(activity, "Current location not found", Toast.LENGTH_LONG).show();
                updateUI.updateLatLng();

            }
        };
    }

    /**
     * Uses the spherical law of cosines. Degrees times 60 times 1.1515 give statute miles, "K"
     * converts to kilometres and "N" to nautical miles, and any other unit stays in miles. For
     * example, points one degree of latitude apart give 69.09 miles, formatted to two decimals.
     */
    public static String calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Rounding can put the cosine of two (nearly) equal points just above 1, where acos is NaN.
        dist = Math.acos(Math.min(1, dist));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if ("K".equals(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equals(unit)) {
            dist = dist * 0.8684;
        }
        DecimalFormat format = new DecimalFormat("0.00");
        return (format.format(dist));
    }

    /**
     * Converts degrees to radians, so 180 gives pi.
     */
    public static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    public static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

}
