package com.cytario.ir.utils.versioncheck;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cytario.oaklandtellus.R;

/**
 * Tells the user that a newer version exists. It shows the builder's title and message, and the
 * Update button opens this app's page in the store. The dialog cannot be cancelled when the
 * builder reports isForceUpdate.
 */
public class AppUpdateDialog extends BaseDialog {

    private Activity activity;
    private VersionCheckProperties.Builder builder;

    public AppUpdateDialog(Activity activity, VersionCheckProperties.Builder builder) {
        super(activity);
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    public int getLayout() {
        return R.layout.ir_dialog_app_update;
    }

    @Override
    public void afterContent(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.textViewTitle)).setText(builder.getTitle());
        ((TextView) findViewById(R.id.textViewMessage)).setText(builder.getMesage());
        ((Button) findViewById(R.id.buttonUpdate)).setOnClickListener(this);
        setCancelable(!builder.isForceUpdate());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonUpdate) {
            final String appPackageName = activity.getPackageName();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                // Nothing handles the market: scheme; the same page is opened over https.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }
}
