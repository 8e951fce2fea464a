package com.classes;

import android.app.Activity;

import com.cytario.tellus.communication.CurrentLocation;

/**
 * The location helper of the TellUS screens; CurrentLocation does the work (one fix, "-1" until
 * there is one, IUpdateLocation told on the UI thread).
 */
public class MyLocation extends CurrentLocation {

    public MyLocation(Activity activity, IUpdateLocation updateUI) {
        super(activity, updateUI);
    }
}
