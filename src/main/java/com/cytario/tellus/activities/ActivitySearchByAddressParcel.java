/*
 * Lets the user pick an address by typing street number, name, type and zip, by long-pressing or
 * dragging a pin on a Google map (reverse-geocoded into the form), or from the device's location,
 * and then searches parcels for it. A search shows a progress dialog, logs in first when needed,
 * and sends the address as JSON through searchParcel. onTaskCompleted routes each reply by task
 * id, retries once with the range flag when nothing is found, and opens the results screen, whose
 * chosen parcel is handed back to this activity's caller. The static selectedMapType and
 * Common.mapLatLngBounds carry the map type and viewport across instances. Boolean fields decide
 * which branch runs when the asynchronous callbacks re-enter.
 */
package com.cytario.tellus.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.ParseMethods;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.Address;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.datastructures.Parcel;
import com.classes.IUpdateLocation;
import com.classes.MyLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.methods.UtilityMethods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the location callback (updateLatLng) for MyLocation and as the Task callback for login
 * and parcel-search replies, so both asynchronous flows come back through this instance.
 */
public class ActivitySearchByAddressParcel extends Activity implements IUpdateLocation, Task {
    EditText editTextStreetNo;
    EditText editTextStreetName;
    EditText editTextStreetType;
    EditText editTextStreetZip;
    TextView textViewSubmit;
    TextView textViewMessage;
    TextView textViewClose;
    LinearLayout linearLayoutParcelDetails;
    LinearLayout linearLayoutAddressDetails;
    TextView textViewCurrentLocation;
    /**
     * Set only by the current-location link; while true, updateLatLng copies the geocoded device
     * address into the form fields.
     */
    boolean isFromCurrentLocation = false;
    /**
     * True only for a search started by tapping the pin's info window; submit clears it, and
     * searchParcel then builds the request from the pin address even when the form is hidden.
     */
    boolean isSearchedFromMap = false;
    private ProgressDialog progressDialog;
    private MyLocation myLocation;
    /**
     * Static, so the chosen map type outlives this activity and is restored by the next instance;
     * "" means nothing chosen yet, otherwise "standard", "hybrid" or "satellite".
     */
    public static String selectedMapType = "";
    private ToggleButton toggleButtonStandard;
    private ToggleButton toggleButtonSatellite;
    private ToggleButton toggleButtonHybrid;
    /**
     * The follow-up hint about moving the pin appears only on the first long-press in each
     * activity instance.
     */
    boolean isPinTappedFirstTime = true;
    /**
     * False for the first search request; set to true for a single retry when the first request
     * returns no parcels, and passed to both getAddressJson and parseParcelV4.
     */
    boolean isRangeSet = false;
    private GoogleMap googleMap;
    /**
     * Holds the last pin's reverse-geocoded address or the address built from the form; addMarker
     * sets it to null when geocoding returns null.
     */
    private Address address;
    /**
     * Defaults to true, so a location fix only recenters the map; the current-location link sets
     * it false so the fix triggers submit(false) instead.
     */
    boolean isRequestForCurrentLocationFromMap = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tellus_activity_searchby_address_parcel);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle("Search Location");


        initialize();
        // Keeps the soft keyboard closed on opening, so the map is not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // googleMap is still null here, so these calls only restyle the toggles and set
        // selectedMapType; onMapReady applies the actual map type later. An empty or "standard"
        // value both pick the standard map.
        if (selectedMapType.equals("")) {
            showStandardMap();
        } else if (selectedMapType.equals("standard")) { //standard map
            showStandardMap();
        } else if (selectedMapType.equals("hybrid")) {
            showHybridMap();
        } else if (selectedMapType.equals("satellite")) {
            showSatelliteMap();
        }
        // showMessageTextView hides this hint again after 15 seconds.
        showMessageTextView("Tap and hold on map to select a location.");
    }

    private void initialize() {
        //showtoggle button
        toggleButtonStandard = (ToggleButton) findViewById(R.id.toggleButtonStandard);
        toggleButtonHybrid = (ToggleButton) findViewById(R.id.toggleButtonHybrid);
        toggleButtonSatellite = (ToggleButton) findViewById(R.id.toggleButtonSatellite);
        toggleButtonStandard.setOnClickListener(clickListener);
        toggleButtonHybrid.setOnClickListener(clickListener);
        toggleButtonSatellite.setOnClickListener(clickListener);

        textViewSubmit = (TextView) findViewById(R.id.textViewSubmit);
        textViewSubmit.setOnClickListener(clickListener);
        textViewMessage = (TextView) findViewById(R.id.textViewMessage);
        textViewMessage.setVisibility(View.GONE);
        textViewClose = (TextView) findViewById(R.id.textViewClose);
        textViewClose.setOnClickListener(clickListener);
        textViewCurrentLocation = (TextView) findViewById(R.id.textViewCurrentLocation);
        textViewCurrentLocation.setOnClickListener(clickListener);
        editTextStreetNo = (EditText) findViewById(R.id.editTextStreetNo);
        editTextStreetName = (EditText) findViewById(R.id.editTextStreetName);
        editTextStreetType = (EditText) findViewById(R.id.editTextStreetType);
        editTextStreetZip = (EditText) findViewById(R.id.editTextStreetZip);
        linearLayoutAddressDetails = (LinearLayout) findViewById(R.id.linearLayoutAddressDetails);
        linearLayoutParcelDetails = (LinearLayout) findViewById(R.id.linearLayoutParcelDetails);
        findViewById(R.id.buttonShowHideSearch).setOnClickListener(clickListener);
        textViewSubmit.setOnClickListener(clickListener);
        // The street-type field cannot be typed into once its key listener is null; tapping it
        // opens the single-choice street-type dialog in clickListener instead.
        editTextStreetType.setOnClickListener(clickListener);
        editTextStreetType.setKeyListener(null);
        // Starts as an empty Address, so the street-type dialog has an object to update before any
        // pin is placed.
        address = new Address();

        // Getting reference to the MapFragment of the layout
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously, and every map listener is registered only once it is
        // ready; until then googleMap is null, which the show*Map methods and
        // loadMapToCurrentLocation check for.
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                ActivitySearchByAddressParcel.this.googleMap = googleMap;
                // The type chosen on the toggles (standard when none yet), since onCreate may have
                // applied it before the map was ready.
                googleMap.setMapType(selectedMapType.equals("hybrid") ? GoogleMap.MAP_TYPE_HYBRID
                        : selectedMapType.equals("satellite") ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL);
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // A long-press replaces any pin, reverse-geocodes the point and fills the
                        // form fields through addMarker.
                        addMarker(latLng);
                        textViewMessage.setVisibility(View.GONE);
                        if (isPinTappedFirstTime) {
                            showMessageTextView("Tap and hold map to change location or drag pin to desire location.");
                            isPinTappedFirstTime = false;
                        }
                    }
                });
                googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {
                        marker.hideInfoWindow();
                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // Rebuilds the pin at the dragged marker's new position; addMarker clears
                        // the map first, so the dragged marker is replaced rather than duplicated.
                        addMarker(marker);
                    }
                });
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false keeps the Maps default for a marker tap, which opens the
                        // info window and centers the camera on the marker.
                        return false;
                    }
                });
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        // Returning null here makes the map use its default window frame and fill
                        // it with the view from getInfoContents.
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        // The map draws this view as a static image, so a tap anywhere on the
                        // window goes to the OnInfoWindowClickListener below rather than to the
                        // button inside the layout.
                        View v = getLayoutInflater().inflate(R.layout.tellus_map_item, null);
                        TextView textViewTitle = (TextView) v.findViewById(R.id.textViewTitle);
                        TextView textViewAddress = (TextView) v.findViewById(R.id.textViewAddress);
                        Button buttonSearchParcelByAddress = (Button) v.findViewById(R.id.buttonSearchParcelByAddress);
                        textViewTitle.setText(marker.getTitle());
                        textViewAddress.setText(marker.getSnippet());
                        return v;
                    }
                });
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Marks the search as map-based so searchParcel uses the pin address. This
                        // path always logs in first, whereas submit skips login when already
                        // logged in; the search continues in onTaskCompleted once the login reply
                        // arrives.
                        if (address != null) {
                            isSearchedFromMap = true;
                            progressDialog = ProgressDialog.show(ActivitySearchByAddressParcel.this, "Searching Address", "Please wait...");
                            TellUSAccelaManager.login(ActivitySearchByAddressParcel.this, ActivitySearchByAddressParcel.this, TellUSAccelaManager.TASK_LOGIN);
                        }
                    }
                });
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        // Stores the visible bounds in the static Common.mapLatLngBounds on every
                        // camera move, so the next opening restores the same viewport.
                        Common.mapLatLngBounds = ActivitySearchByAddressParcel.this.googleMap.getProjection().getVisibleRegion().latLngBounds;
                    }
                });
                // With no saved bounds (first opening), the map is centered on the device
                // location; otherwise the last viewport is restored.
                if (Common.mapLatLngBounds == null) {
                    loadCurrentLocation();
                } else {
                    try {
                        // newLatLngBounds with 50 px padding throws IllegalStateException when the
                        // map view has not been laid out yet, so the catch defers the same move to
                        // the first global layout pass.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(Common.mapLatLngBounds, 50));
                    } catch (IllegalStateException e) {
                        final View mapView = getFragmentManager().findFragmentById(R.id.map).getView();
                        if (mapView.getViewTreeObserver().isAlive()) {
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressWarnings("deprecation")
                                @SuppressLint("NewApi")
                                @Override
                                public void onGlobalLayout() {
                                    // removeGlobalOnLayoutListener is the name of this call before
                                    // Jelly Bean. The listener removes itself first, so the camera
                                    // move runs once and not on every later layout.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                        mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    } else {
                                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    }
                                    ActivitySearchByAddressParcel.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(Common.mapLatLngBounds, 50));
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes either a LatLng from a long-press or a Marker from a drag end; only the position is
     * used from either.
     */
    private void addMarker(Object object) {
        // Clearing first keeps exactly one pin on the map.
        googleMap.clear();
        LatLng latLng = null;
        if (object instanceof LatLng) {
            latLng = (LatLng) object;
        } else if (object instanceof Marker) {
            latLng = ((Marker) object).getPosition();
        }

        // The field is replaced even when geocoding returns null, which the info-window tap and
        // the street-type dialog both check.
        address = Common.getAddressFromLatLng(latLng.latitude, latLng.longitude, this);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        if (address != null) {
            Common.removeStreetTypeAndDirectionFromStreetName(address);
            // Each field is overwritten only with a non-empty part, so text already in a field
            // stays when the geocoder lacks that part.
            if (!address.getStreetNumber().equals("")) {
                editTextStreetNo.setText(address.getStreetNumber());
            }
            if (!address.getStreetName().equals("")) {
                editTextStreetName.setText(address.getStreetName());
            }
            if (!address.getStreetType().equals("")) {
                editTextStreetType.setText(address.getStreetType());
            }
            // The formatted address becomes the snippet that getInfoContents shows in the address
            // line of the window.
            markerOptions.snippet(Common.displayAddress(address));
        }
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.tellus_iconmap));
        Marker marker = googleMap.addMarker(markerOptions);
        marker.showInfoWindow();
        // Making the pin draggable lets the user fine-tune the spot; the new position is handled
        // in onMarkerDragEnd.
        marker.setDraggable(true);
        // Zoom level 18 shows the area at street level around the pin.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
    }

    private void loadMapToCurrentLocation() {
        // A location fix can arrive before the map is ready, so the camera is only moved once
        // googleMap exists.
        if (googleMap != null) {
            moveMaptoCurrentLocation();
        }
    }

    /// move map to current GPS location
    private void moveMaptoCurrentLocation() {
        if (myLocation == null) return;
        // When both coordinates are the string "-1", the position is treated as unknown and the
        // camera is left where it is.
        if (myLocation.getLatitude().equals("-1") && myLocation.getLongitude().equals("-1")) return;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(myLocation.getLatitude()), Double.parseDouble(myLocation.getLongitude())), 18));
        // The my-location layer needs a granted location permission, so it is enabled only when
        // fine or coarse location is granted; the camera has already moved either way.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        googleMap.setMyLocationEnabled(true);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flags make the coming location fix fill the form and submit without a dialog,
            // instead of only recentering the map.
            if (v.getId() == R.id.textViewCurrentLocation) {
                isFromCurrentLocation = true;
                isRequestForCurrentLocationFromMap = false;
                loadCurrentLocation();
            } else if (v.getId() == R.id.textViewSubmit) {
                submit(true);
            } else if (v.getId() == R.id.editTextStreetType) {
                // Preselects the entry matching the street type of Common.selectedCategory's
                // address, ignoring case; index 0 is used when there is no address or no match.
                int defaultSelected = 0;
                if (Common.selectedCategory.getAddress() != null) {
                    for (int i = 0; i < ConstantsSanDiego.arrayStreetType.length; i++) {
                        if (ConstantsSanDiego.arrayStreetType[i].equalsIgnoreCase(Common.selectedCategory.getAddress().getStreetType())) {
                            defaultSelected = i;
                            break;
                        }
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySearchByAddressParcel.this);
                builder.setTitle("Select Street Type");
                // The choice updates both the address object and the field; submit later reads the
                // field and copies it back into the address.
                builder.setSingleChoiceItems(ConstantsSanDiego.arrayStreetType, defaultSelected, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        // address is null after a pin that reverse geocoding could not resolve.
                        if (address != null)
                            address.setStreetType(ConstantsSanDiego.arrayStreetType[index]);
                        editTextStreetType.setText(ConstantsSanDiego.arrayStreetType[index]);
                        dialog.dismiss();
                    }
                });
                builder.create();
                builder.show();
            } else if (v.getId() == R.id.buttonShowHideSearch || v.getId() == R.id.textViewClose) {
                LinearLayout linearLayoutSearchContainer = (LinearLayout) findViewById(R.id.linearLayoutSearchContainer);
                if (linearLayoutSearchContainer.getVisibility() == View.VISIBLE) {
                    linearLayoutSearchContainer.setVisibility(View.GONE);
                } else {
                    linearLayoutSearchContainer.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.toggleButtonStandard) {
                showStandardMap();
            } else if (v.getId() == R.id.toggleButtonHybrid) {
                showHybridMap();
            } else if (v.getId() == R.id.toggleButtonSatellite) {
                showSatelliteMap();
            }
        }
    };
    /**
     * Checks, in order, that GPS is on, that the internet is reachable and that location
     * permission is granted; only when all three hold does a location request start, with its
     * result arriving in updateLatLng. With GPS off, OK opens the location settings, and
     * onActivityResult calls this method again on return.
     */
    private void loadCurrentLocation() {
        if (!UtilityMethods.isGPSEnabled(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(com.example.template.R.string.messageGPSCouldNotBeDetermined)
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {

                                    Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent,
                                            ConstantsSanDiego.ACTIVITY_LOCATION_SERVICES);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog,
                                                    final int id) {

                                }
                            });
            final AlertDialog alert = builder.create();
            alert.setTitle("Error!");
            alert.show();
        } else {
            if (!Common.isInternetConnectionAvailable(this)) {
                UtilityMethods.showSimpleMessageDialog("Please check your internet connection.",
                        "Unable to connect to internet.", this);
            } else {
                if(ActivityCompat.checkSelfPermission(ActivitySearchByAddressParcel.this,android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ActivitySearchByAddressParcel.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    // Only fine location is requested; onRequestPermissionsResult starts the
                    // location lookup when it is granted.
                    ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},0);
                }
                else {
                    // Creates the dialog that updateLatLng dismisses once a fix arrives.
                    progressDialog = new ProgressDialog(this);
                    myLocation = new MyLocation(this, this);
                    myLocation.getCurrentLocation();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the permission request is interrupted
        if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            progressDialog = new ProgressDialog(this);
            myLocation = new MyLocation(this, this);
            myLocation.getCurrentLocation();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the action-bar up arrow, closes the activity.
        finish();
        return true;
    }

    @Override
    public void updateLatLng() {
        try {
            progressDialog.dismiss();
            if (isFromCurrentLocation) {
                Address addressFromLatLng = Common.getAddressFromLatLng(Double.parseDouble(myLocation.getLatitude()), Double.parseDouble(myLocation.getLongitude()), this);
                if (addressFromLatLng != null) {
                    // A part is copied into its field only when it is not the literal text "null".
                    if (!addressFromLatLng.getStreetNumber().equals("null")) {
                        editTextStreetNo.setText(addressFromLatLng.getStreetNumber());
                    }
                    if (!addressFromLatLng.getStreetName().equals("null")) {
                        editTextStreetName.setText(addressFromLatLng.getStreetName());
                    }
                    if (!addressFromLatLng.getStreetType().equals("null")) {
                        editTextStreetType.setText(addressFromLatLng.getStreetType());
                    }
                    //check direction and type in street name
                    String[] streetArray = editTextStreetName.getText().toString().split(" ");
                    List<String> streetList = new ArrayList<String>(Arrays.asList(streetArray));
                    String streetNameTemp = "";
                    if (streetList.size() > 0) {
                        String s = streetList.get(0).toUpperCase();
                        String s2 = streetList.get(0);
                        for (int i = 0; i < ConstantsSanDiego.arrayStreetDirections.length; i++) {
                            if (ConstantsSanDiego.arrayStreetDirections[i].equalsIgnoreCase(s) || ConstantsSanDiego.arrayStreetDirectionsFullName[i].equalsIgnoreCase(s)) {
                                // Removes every word equal to the first word, not only the first
                                // one; walking backwards keeps the remaining indices valid while
                                // removing.
                                for (int j = streetList.size() - 1; j >= 0; j--) {
                                    if (streetList.get(j).equals(s2)) {
                                        streetList.remove(j);
                                    }
                                }
                                break;
                            }
                        }
                        // The last word comes from the original split array, so it is found even
                        // if the direction pass removed words; it is matched against both the
                        // short and the full type names at the same index.
                        String streetType = streetArray[streetArray.length - 1].toUpperCase();
                        String streetType2 = streetArray[streetArray.length - 1];
                        for (int i = 0; i < ConstantsSanDiego.arrayStreetType.length; i++) {
                            if (ConstantsSanDiego.arrayStreetType[i].equalsIgnoreCase(streetType) || ConstantsSanDiego.arrayStreetTypeFullName[i].equalsIgnoreCase(streetType)) {
                                editTextStreetType.setText(ConstantsSanDiego.arrayStreetType[i]);
                                for (int j = streetList.size() - 1; j >= 0; j--) {
                                    if (streetList.get(j).equals(streetType2)) {
                                        streetList.remove(j);
                                    }
                                }
                                break;
                            }
                        }

                        for (String str : streetList) {
                            streetNameTemp += str + " ";
                        }
                        streetNameTemp = streetNameTemp.trim();
                        editTextStreetName.setText(streetNameTemp);
                    }
                }
            }
            // After the form is filled, the fix either only recenters the map (initial load) or
            // runs submit(false), which skips the missing-field dialog.
            if (isRequestForCurrentLocationFromMap) {
                loadMapToCurrentLocation();
            } else {
                submit(false);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parcel picked on the results screen is passed back to this activity's caller through
        // its own intent, and this activity closes.
        if (requestCode == ConstantsSanDiego.ACTIVITY_SEARCHED_ADDRESS && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            Parcel parcel = (Parcel) bundle.getSerializable("parcel");
            setResult(RESULT_OK, getIntent().putExtra("parcel", parcel));
            finish();
        } else if (requestCode == ConstantsSanDiego.ACTIVITY_LOCATION_SERVICES) {
            // Coming back from the location settings runs the GPS, internet and permission checks
            // again.
            loadCurrentLocation();
        }
    }

    @Override
    public void onTaskCompleted(String response, ErrorReport report, int taskId) {
        // With no connection, the message is shown and the pending progress dialog is closed,
        // whatever task it was.
        if (!report.internetWorking) {
            UtilityMethods.showSimpleMessageDialog("Please check your internet connection.", "Unable to connect to internet.", this);
            progressDialog.dismiss();
        } else {
            if (taskId == TellUSAccelaManager.TASK_LOGIN) {
                // parseLogin fills report.login, which decides whether the search goes ahead.
                ParseMethods.parseLogin(report, response, this);
                if (report.login) {
                    // Each search after a login starts with the exact, non-range request.
                    isRangeSet = false;
                    searchParcel(isRangeSet);
                } else {
                    progressDialog.dismiss();
                    UtilityMethods.showSimpleMessageDialog("Unable to communicate with server, it may be due to connectivity issue.", "Error", this);
                }
            }

            if (taskId == TellUSAccelaManager.TASK_SEARCH_PARCEL_V4) {
                ErrorReport errorReport = new ErrorReport();
                // A list of parcels opens the results screen. For an empty result on the first
                // request, isRangeSet flips to true and the search repeats once; if that also
                // comes back empty, the dialog just closes. For example: empty list, then retry
                // with range, then a list, then the results screen.
                ArrayList<Parcel> parcels = ParseMethods.parseParcelV4(isRangeSet, report, response, this, address);
                if (errorReport.errorMessage.equals("error")) {
                    progressDialog.dismiss();
                } else if (parcels != null && parcels.size() > 0) {
                    progressDialog.dismiss();
                    Intent intent = new Intent(this, ActivitySearchedAddress.class);
                    intent.putExtra("parcellist", parcels);
                    startActivityForResult(intent, ConstantsSanDiego.ACTIVITY_SEARCHED_ADDRESS);
                } else if (!isRangeSet) {
                    isRangeSet = true;
                    searchParcel(isRangeSet);
                } else {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * isShowMessage is false when a location fix calls this automatically, so a missing number or
     * name ends silently instead of showing a dialog.
     */
    public void submit(boolean isShowMessage) {
        isRangeSet = false;
        isSearchedFromMap = false;
        // The form is read only while the address details are visible; otherwise the existing
        // address field is left as it is.
        if (linearLayoutAddressDetails.getVisibility() == View.VISIBLE) {
            String streetNo = editTextStreetNo.getText().toString();
            String streetName = editTextStreetName.getText().toString();
            String streetType = editTextStreetType.getText().toString();
            String streetZip = editTextStreetZip.getText().toString();
            // Street number and street name are required; zip and type may be empty.
            if (streetNo.equals("") || streetName.equals("")) {
                if (isShowMessage) {
                    UtilityMethods.showSimpleMessageDialog("Please provide Street Number and Street Name.", "", this);
                }
                return;
            } else {
                // The first matching rule wins and rewrites the name field, for example "Martin
                // Luther King Jr Way" becomes "M L King JR", so the rewritten text is what gets
                // copied into the address below.
                if (streetName.toUpperCase().contains("MARTIN LUTHER")) {
                    editTextStreetName.setText("M L King JR");
                } else if (streetName.toUpperCase().contains("MLK")) {
                    editTextStreetName.setText("M L King JR");
                } else if (streetName.toUpperCase().contains("LAKESHORE")) {
                    editTextStreetName.setText("LAKE SHORE");
                }
                // Creates a new Address when the last pin could not be geocoded.
                if (address == null) {
                    address = new Address();
                }
                address.setStreetNumber(editTextStreetNo.getText().toString());
                address.setStreetName(editTextStreetName.getText().toString());
                address.setZip(editTextStreetZip.getText().toString());
                address.setStreetType(editTextStreetType.getText().toString());
            }
        }
        // The dialog is shown before any network call; every reply path in onTaskCompleted that
        // ends the search dismisses it.
        progressDialog = ProgressDialog.show(this, "Searching Address", "Please wait...");
        // An existing login lets the search go out directly; otherwise it starts after the login
        // reply in onTaskCompleted.
        if (!TellUSAccelaManager.isLoggedIn()) {
            TellUSAccelaManager.login(this, this, TellUSAccelaManager.TASK_LOGIN);
        } else {
            searchParcel(isRangeSet);
        }
    }

    /**
     * The parameter shadows the field, so the caller's flag is what getAddressJson receives.
     * Passing the JSON text through JSONObject parses and re-serializes it, and any exception,
     * including JSONException, is caught here. When neither branch applies, an empty string is
     * sent as the request.
     */
    private void searchParcel(boolean isRangeSet) {
        try {
            String requestData = "";
            if (isSearchedFromMap) { //search by address selected from marker info window
                requestData = Common.getAddressJson(address, isRangeSet).toString();
                JSONObject jsonObject = new JSONObject(requestData);
                requestData = jsonObject.toString();
            } else if (linearLayoutAddressDetails.getVisibility() == View.VISIBLE) {
                requestData = Common.getAddressJson(address, isRangeSet).toString();
                JSONObject jsonObject = new JSONObject(requestData);
                requestData = jsonObject.toString();
            }
            TellUSAccelaManager.searchParcelV4(this, this, TellUSAccelaManager.TASK_SEARCH_PARCEL_V4, requestData);
        } catch (Exception ex) {
        }
    }

    /**
     * Each show*Map method fills exactly one toggle and resets the other two. It applies the map
     * type only once the map is ready, and stores the choice in the static selectedMapType for
     * onMapReady and the next instance.
     */
    public void showStandardMap() {
        toggleButtonStandard.setSelected(true);
        toggleButtonStandard.setBackgroundResource(R.drawable.tellus_shape_toggle_left_fill);
        toggleButtonStandard.setTextColor(getResources().getColor(R.color.color_white));
        toggleButtonHybrid.setBackgroundResource(R.drawable.tellus_shape_toggle_center);
        toggleButtonHybrid.setTextColor(getResources().getColor(R.color.color_black));
        toggleButtonHybrid.setSelected(false);
        toggleButtonSatellite.setBackgroundResource(R.drawable.tellus_shape_toggle_right);
        toggleButtonSatellite.setTextColor(getResources().getColor(R.color.color_black));
        toggleButtonSatellite.setSelected(false);
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
        selectedMapType = "standard";
    }

    public void showHybridMap() {
        toggleButtonStandard.setSelected(false);
        toggleButtonStandard.setBackgroundResource(R.drawable.tellus_shape_toggle_left);
        toggleButtonStandard.setTextColor(getResources().getColor(R.color.color_black));
        toggleButtonHybrid.setBackgroundResource(R.drawable.tellus_shape_toggle_center_fill);
        toggleButtonHybrid.setTextColor(getResources().getColor(R.color.color_white));
        toggleButtonHybrid.setSelected(true);
        toggleButtonSatellite.setBackgroundResource(R.drawable.tellus_shape_toggle_right);
        toggleButtonSatellite.setTextColor(getResources().getColor(R.color.color_black));
        toggleButtonSatellite.setSelected(false);
        if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        selectedMapType = "hybrid";
    }

    public void showSatelliteMap() {
        toggleButtonStandard.setSelected(false);
        toggleButtonStandard.setBackgroundResource(R.drawable.tellus_shape_toggle_left);
        toggleButtonStandard.setTextColor(getResources().getColor(R.color.color_black));
        toggleButtonHybrid.setBackgroundResource(R.drawable.tellus_shape_toggle_center);
        toggleButtonHybrid.setTextColor(getResources().getColor(R.color.color_black));
        toggleButtonHybrid.setSelected(false);
        toggleButtonSatellite.setBackgroundResource(R.drawable.tellus_shape_toggle_right_fill);
        toggleButtonSatellite.setTextColor(getResources().getColor(R.color.color_white));
        toggleButtonSatellite.setSelected(true);
        if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        selectedMapType = "satellite";
    }

    /**
     * Each call shows the text and posts a hide on the main thread after 15000 ms.
     */
    public void showMessageTextView(String message) {
        textViewMessage.setVisibility(View.VISIBLE);
        textViewMessage.setText(message);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                textViewMessage.setVisibility(View.GONE);
            }
        }, 15000L);
    }
}
