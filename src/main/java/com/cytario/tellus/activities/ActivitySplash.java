/*
 * Shows the splash layout, then asks Google Play for update info before leaving the screen. If
 * Play reports a higher version code than the installed one, a dialog that can't be dismissed
 * sends the user to the store listing. Otherwise, or if the query fails, ActivitySearch opens
 * after a one-second delay and the splash finishes. Each check registers an install-state listener
 * that offers a restart once an update has downloaded, and moves on once it is installed. Every
 * resume after the first repeats the check, so returning from the store is evaluated again.
 */
package com.cytario.tellus.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.cytario.ir.activities.ActivitySearch;
import com.cytario.oaklandtellus.R;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;

import java.util.List;

public class ActivitySplash extends Activity{

    /**
     * Duration of wait
     **/
    private static final int SPLASH_DISPLAY_TIME = 1000;

    /**
     * Assigned a fresh instance by every checkForUpdate call; the listener and the restart dialog
     * both read it.
     */
    AppUpdateManager appUpdateManager;
    /**
     * Request code passed to startUpdateFlowForResult so the result of that flow can be told apart
     * from other activity results.
     */
    private int APP_UPDATE_REQUEST_CODE = 100;
    /**
     * Receives download and install progress from Play. DOWNLOADED asks the user to restart,
     * INSTALLED stops listening and moves on, and any other status is only logged.
     */
    InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.
                popupDialogForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                if (appUpdateManager != null) {
                    // Removing itself before navigating stops this instance from receiving further
                    // state callbacks after the splash finishes.
                    appUpdateManager.unregisterListener(installStateUpdatedListener);
                }
                gotoScreen();
            } else {
                Log.i("TAG", "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on a fresh start and when recreated from saved state (after a rotation, say), since
        // the new instance must show the layout and move on itself.
        // Removing the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate splash view
        setContentView(R.layout.tellus_activity_splash);

        // Navigation happens only in the callbacks this starts, so onCreate itself never calls
        // gotoScreen.
        checkForUpdate();
    }



    /**
     * Move to next activity.
     */
    private void gotoScreen() {
        // The Handler attaches to the calling thread's looper, and the callbacks here run on the
        // main thread. Each call posts its own runnable, so two calls would start ActivitySearch
        // twice.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(ActivitySplash.this, ActivitySearch.class);
                startActivity(intent);
                // Finishing takes the splash off the back stack, so Back from the search screen
                // doesn't return here.
                finish();
                // New style of transitions
                overridePendingTransition(R.anim.activityfadein, R.anim.splashfadeout);
            }
        }, SPLASH_DISPLAY_TIME);
    }


    private void checkForUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Requests the update info from Google Play.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Registering before the info task completes means download progress from any later update
        // flow reaches the listener.
        appUpdateManager.registerListener(installStateUpdatedListener);
        // Compares the installed version code with the one available on Google Play.
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Version code that Play offers for this package; it is compared below with the
                // code of the installed package.
                int gpVersion = appUpdateInfo.availableVersionCode();
                Log.e("version", "gpVersion: " + gpVersion);

                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    // Example: installed 41 and Play 42 gives 41 < 42, so the update dialog
                    // appears. Installed 42 and Play 42 moves on.
                    int appVersion = pInfo.versionCode;
                    Log.e("version", "appVersion: " + appVersion);

                    // Strict less-than, so an installed build equal to or newer than Play's
                    // version is let through.
                    if (appVersion < gpVersion) {
                        Log.e("Version Check", "should update app: ");
                        // This branch does not call gotoScreen, so the user stays on the splash
                        // until leaving for the store. The onResume check runs again when they
                        // come back.
                        updateAppDialogue();
                        //force update
                    } else {
                        //no need to update
                        Log.e("Version Check", "we have updated app ");
                        gotoScreen();

                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // If Play can't supply update info, the app continues as though no update exists.
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("onFailure", e.toString());
                gotoScreen();
            }
        });

    }

    /**
     * Dialog that can't be cancelled; its Install button starts Play's update flow for the given
     * info, under APP_UPDATE_REQUEST_CODE.
     */
    private void popupDialogForUpdateReady(final AppUpdateInfo appUpdateInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Update");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("New app is ready!");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Install", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 0, ActivitySplash.this, APP_UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }

            }
        });
        alertDialog.show();
    }

    /**
     * Shown by the listener once the update has downloaded. RESTART calls completeUpdate, which
     * hands over to Play to install the download and restart the app.
     */
    private void popupDialogForCompleteUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Update");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("An update has just been downloaded");
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "RESTART", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (appUpdateManager != null) {
                    appUpdateManager.completeUpdate();
                }
            }
        });

        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    /**
     * Error dialog whose only button closes the splash with finish, ending the app's launch path
     * here.
     */
    private void popupDialogFail(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("Error");
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }




    /**
     * Cannot be cancelled, so the only way forward is OK, which opens the store listing.
     */
    private void updateAppDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle("UPDATE AVAILABLE");
        alertDialog.setMessage("A newer version of I. Request App is available. Please update to latest version from Google Play Store.");
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                gotoGooglePlaytoupdateapp();
            }
        });
        alertDialog.show();
    }

    /**
     * Opens this package's store page. The market: URI is tried first, and the https page is used
     * if no activity can handle that URI.
     */
    private void gotoGooglePlaytoupdateapp() {
        final String appPackageName = getPackageName();
        try {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));

            // Lists every activity able to handle the market: URI. A component is pinned only when
            // one belongs to the same package as this app; otherwise normal intent resolution
            // picks the handler.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(market, 0);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                if (packageName.equals(appPackageName)) {
                    String name = resolveInfo.activityInfo.name;
                    String packgName = resolveInfo.activityInfo.applicationInfo.packageName;
                    ComponentName cn = new ComponentName(packgName, name);
                    // New task, reset-if-needed and clear-top flags are added only when a
                    // component is pinned.
                    market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    market.setComponent(cn);
                }
            }

            startActivity(market);
        } catch (ActivityNotFoundException anfe) {
            // Reached when startActivity finds no handler for market:, so the same listing opens
            // through an https link, usually in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Stays false until the first onResume runs, which directly follows onCreate's own check. Only
     * later resumes repeat the check.
     */
    boolean isFirstTime = false;

    @Override
    protected void onResume() {
        super.onResume();

        // Example: at launch, onCreate checks and the first onResume just sets the flag. After the
        // user returns from the store, onResume runs checkForUpdate again.
        if (isFirstTime) {
            checkForUpdate();
        } else {
            isFirstTime = true;
        }


    }

}
