/*
 * Shows one of three bundled HTML pages in a WebView, chosen by the "title" extra of the launching
 * intent, which also becomes the screen title; the action bar's up arrow finishes the screen.
 */
package com.cytario.tellus.more;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.cytario.oaklandtellus.R;

public class ActivityHtml extends Activity{
	
	WebView wv;
	String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tellus_activity_html);
		wv = (WebView) findViewById(R.id.webView);
		// On each touch, logs the type and extra of the WebView's hit-test result; returning false
		// leaves the event to the WebView, so scrolling and link taps still work.
		wv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

            	WebView.HitTestResult hr = wv.getHitTestResult();

            	Log.d("Webview click", "getExtra = "+ hr.getExtra() + "\t\t Type=" + hr.getType());
            	return false;
            }
    });
		
		// Without a "title" extra the field stays empty, no branch below matches and the WebView
		// loads nothing.
		if(getIntent().hasExtra("title")){
			title = getIntent().getExtras().getString("title");
			setTitle(title);
		}
		
		// Matching is case-sensitive, so the title must be exactly one of the upper-case strings
		// ActivityMore sends.
		if(title.equals("ABOUT US")) {
			loadHtml("file:///android_asset/"+"About.html");
		}
		
		else if(title.equals("MAINTENANCE TIPS")) {
			loadHtml("file:///android_asset/"+"PropertyOwner.html");
		}
		else if(title.equals("TENANT INFO")) {
			loadHtml("file:///android_asset/"+"Tenants.html");
		}
	}
	

	public void loadHtml(String url) {

		wv.loadUrl(url);
	
	}



    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 
		return super.onOptionsItemSelected(item);
	}
  
}
