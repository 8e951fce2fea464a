package com.cytario.tellus.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On each broadcast it receives, if a connection is available and Common holds queued report
 * submissions, it calls Common.submitReport with a null second argument.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (Common.isInternetConnectionAvailable(context)) {
            if (Common.arrayListReportSubmission != null && Common.arrayListReportSubmission.size() > 0) {
                Common.submitReport(context, null);
            }
        }
    }
}
