/*
 * Application class that starts Flurry analytics with logging turned off and registers a
 * foreground listener. The listener makes each foreground stretch one timed event: the event
 * starts when the app is opened and ends when the app goes to the background. The listener is
 * attached before Flurry is initialized.
 */
package com.cytario.ir.activities;

import android.app.Application;

import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FlurryAndroidApplication extends Application {
	@Override
	public void onCreate ()
	{
		super.onCreate();
		Foreground.get(this).addListener(myListener);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.init(this, "FLURRY_API_KEY_PLACEHOLDER");

	}
	
	@Override 
	public void onTerminate()
	{
		super.onTerminate();
	}

	/**
	 * Both callbacks use the same event name, so the end call matches the timed event logged.
	 */
	Foreground.Listener myListener = new Foreground.Listener() {
		public void onBecameForeground() {
			// The pattern does not pad day, hour or minute, so 9:05 prints as "9:5".
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy-MM-d H:m");
			String currentString = sdf.format(new Date());
			String eventName = "Application Open";
			Map<String,String> articleParams = new HashMap<>();
			articleParams.put(eventName,currentString);
			// Passing true makes this a timed event, which stays open until endTimedEvent is
			// called with the same name.
			FlurryAgent.logEvent(eventName, articleParams, true);
		}

		public void onBecameBackground() {
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, yyyy-MM-d H:m");
			String currentString = sdf.format(new Date());
			String eventName = "Application Open";
			Map<String,String> articleParams = new HashMap<>();
			articleParams.put(eventName,currentString);
			FlurryAgent.endTimedEvent(eventName, articleParams);
		}
	};
	
}
