package com.cytario.ir.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.cytario.oaklandtellus.R;

/**
 * Entry screen: shows the splash layout, then opens ActivitySearch.
 */
public class ActivitySplash extends Activity {

	// Set the display time, in milliseconds
	private int SPLASH_DISPLAY_TIME = 3000;

	// Holds the pending switch to ActivitySearch, dropped in onDestroy
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Shown on a fresh start and again when the activity is recreated (a rotation, say), whose
		// old instance has dropped its timer in onDestroy
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ir_activity_splash);

		// The splash finishes itself so Back does not return to it, and the fade runs as it
		// leaves.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				Intent intent = new Intent();
				intent.setClass(ActivitySplash.this, ActivitySearch.class);
				startActivity(intent);

				ActivitySplash.this.finish();
				overridePendingTransition(R.anim.activityfadein,
						R.anim.splashfadeout);
			}
		}, SPLASH_DISPLAY_TIME);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
