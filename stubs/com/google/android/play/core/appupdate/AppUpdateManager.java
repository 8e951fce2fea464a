// Stand-in for the Play Core in-app update AppUpdateManager (com.google.android.play.core.appupdate),
// which needs the Play Store. This store offers the installed version code (read from the
// PackageManager), so there is never a newer one; it downloads and installs nothing.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.Task;

public final class AppUpdateManager {

    /**
     * A version code the store offers above the installed one; 0 offers none. Package-private with
     * no setter: only a test class in this package (under src/test/java) can set it.
     */
    static int newerVersionCode = 0;

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        try {
            int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            return Task.forResult(new AppUpdateInfo(Math.max(installed, newerVersionCode)));
        } catch (PackageManager.NameNotFoundException e) {
            return Task.forException(e);
        }
    }

    /** Nothing is ever installed here, so a listener never hears of a state. */
    public void registerListener(InstallStateUpdatedListener listener) {
    }

    public void unregisterListener(InstallStateUpdatedListener listener) {
    }

    /** Nothing was downloaded, so there is nothing to complete. */
    public void completeUpdate() {
    }

    /** No store here to run the flow in: returns false, as when no flow could start. */
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity,
                                            int requestCode) throws IntentSender.SendIntentException {
        return false;
    }
}
