package com.cytario.tellus.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;

/**
 * Base of the TellUS screens that hide their title bar or hand a link or phone number on to
 * another app.
 */
public class MyActivity extends Activity {

    /**
     * Must be called before setContentView.
     */
    public void hideTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Opens the url in whatever app views it, usually the browser.
     */
    public void openWebsite(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Opens the dialer with the number filled in; the user still has to place the call, so no
     * permission is needed.
     */
    public void openDialer(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }
}
