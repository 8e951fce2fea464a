/*
 * A Robolectric test of the splash screen's update prompt, driven by the static
 * AppUpdateManager.newerVersionCode, which the test raises to offer an update and resets after
 * each test. It checks the dialog's title and that it can't be cancelled, that the splash starts
 * nothing while it is open, that its positive button opens the app's store page, and that once no
 * newer version is offered, a pause and resume takes the splash to the search screen.
 */
package com.google.android.play.core.appupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cytario.JobTest;
import com.cytario.ir.activities.ActivitySearch;
import com.cytario.tellus.activities.ActivitySplash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** In the stand-in store's package, so that it can offer a newer version (AppUpdateManager.newerVersionCode). */
@RunWith(RobolectricTestRunner.class)
public class SplashUpdateJobTest extends JobTest {

    @After
    public void offerNoUpdate() {
        // The field is static, so it is reset or later tests would still be offered an update.
        AppUpdateManager.newerVersionCode = 0;
    }

    // Launch with a newer version in the store: the update dialog opens the store; once updated the splash moves on.
    @Test
    public void splashAsksForUpdateWhenStoreHasNewerVersion() {
        AppUpdateManager.newerVersionCode = 2;
        ActivityController<ActivitySplash> controller = Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySplash splash = controller.get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("UPDATE AVAILABLE", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // Two seconds of main-looper time pass with the dialog up, and still no next screen is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(splash).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cytario.oaklandtellus", store.getDataString());

        AppUpdateManager.newerVersionCode = 0;
        // A pause and resume is the return from the store; with no newer version the splash now
        // moves on.
        controller.pause().resume();
        Intent[] next = new Intent[1];
        waitFor("the search screen", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(ActivitySearch.class.getName(), next[0].getComponent().getClassName());
    }
}
