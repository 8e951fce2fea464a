/*
 * The main menu screen. On creation it sets up the San Diego constants and Common, ties each
 * tile's row and icon to one click listener, and fills in the version and environment labels. It
 * then loads the saved report lists and resubmits any pending submissions. The listener starts one
 * activity per tile, except the dashboard, which opens a web page. The class is a Task only so it
 * can pass itself to Common.submitReport; its callback does nothing.
 */
package com.cytario.tellus.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.cytario.ir.activities.ActivitySearch;
import com.cytario.ir.activities.IRConstants;
import com.cytario.oaklandtellus.R;
import com.cytario.tellus.communication.Common;
import com.cytario.tellus.communication.Task;
import com.cytario.tellus.communication.TellUSAccelaManager;
import com.cytario.tellus.constants.ConstantsSanDiego;
import com.cytario.tellus.datastructures.ErrorReport;
import com.cytario.tellus.more.ActivityMore;

import java.util.ArrayList;

public class ActivityMenu extends MyActivity implements Task {
    /**
     * These views are looked up in initialization; only the version, environment and two title
     * views are changed after that.
     */
    TextView textViewDashBoard, textViewIREnvironment, textViewTellUsEnvironment, textViewAppVersion;
    TextView textViewSchedulePermitInspection, textViewFileComplaint, textViewSearch, textViewMore, textViewMyReports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        hideTitleBar();

        setContentView(R.layout.tellus_activity_menu_new);
        // These two run before initialization and submitPreviousReports, which rely on Common's
        // static lists and file paths.
        ConstantsSanDiego.initializeAll();
        Common.initialize(this);
        initialization();

        submitPreviousReports();

    }

    // Resubmits reports saved from earlier sessions
    private void submitPreviousReports() {
        // The list is read from disk only when the in-memory list is null or empty, so a list
        // already filled in this process is kept.
        if (Common.arrayListMyReports == null || Common.arrayListMyReports.size() == 0)
            Common.arrayListMyReports = (ArrayList) Common.deSerializeObject(Common.filePathMyReports);
        // Missing or unreadable saved data becomes an empty list, so later code that reads or adds
        // to it gets a list object.
        if (Common.arrayListMyReports == null)
            Common.arrayListMyReports = new ArrayList<>();
        // Pending submissions are always reloaded from the file, unlike My Reports. A null result
        // becomes an empty list.
        Common.arrayListReportSubmission = (ArrayList) Common
                .deSerializeObject(Common.filePathReportSubmissionDetails);
        if (Common.arrayListReportSubmission == null)
            Common.arrayListReportSubmission = new ArrayList<>();
        // Submission starts only when at least one pending entry exists. This activity is passed
        // both as the context and as the Task callback.
        if (Common.arrayListReportSubmission != null && Common.arrayListReportSubmission.size() > 0)
            Common.submitReport(ActivityMenu.this,ActivityMenu.this);
    }

    public void initialization() {

        // Each tile has a row and an icon that lead to the same place. The Report icon is paired
        // with the FileComplaint row.
        findViewById(R.id.linearlayoutInspectionRequest).setOnClickListener(clickListener);
        findViewById(R.id.linearlayoutFileComplaint).setOnClickListener(clickListener);
        findViewById(R.id.linearlayoutDashboard).setOnClickListener(clickListener);
        findViewById(R.id.linearlayoutMyReports).setOnClickListener(clickListener);
        findViewById(R.id.linearlayoutSearch).setOnClickListener(clickListener);
        findViewById(R.id.linearlayoutMore).setOnClickListener(clickListener);

        findViewById(R.id.iconInspectionRequest).setOnClickListener(clickListener);
        findViewById(R.id.iconMyReports).setOnClickListener(clickListener);
        findViewById(R.id.iconSearch).setOnClickListener(clickListener);
        findViewById(R.id.iconMore).setOnClickListener(clickListener);
        findViewById(R.id.iconReport).setOnClickListener(clickListener);
        findViewById(R.id.iconDashboard).setOnClickListener(clickListener);

        textViewSchedulePermitInspection = (TextView) findViewById(R.id.textViewSchedulePermitInspection);
        textViewFileComplaint = (TextView) findViewById(R.id.textViewFileComplaint);
        textViewDashBoard = (TextView) findViewById(R.id.textViewDashBoard);
        textViewMyReports = (TextView) findViewById(R.id.textViewMyReports);
        textViewSearch = (TextView) findViewById(R.id.textViewSearch);
        textViewMore = (TextView) findViewById(R.id.textViewMore);
        textViewAppVersion = (TextView) findViewById(R.id.textViewAppVersion);
        textViewIREnvironment = (TextView) findViewById(R.id.textViewIREnvironment);
        textViewTellUsEnvironment = (TextView) findViewById(R.id.textViewTellUsEnvironment);

        try {
            // The version name comes from the package manager. If the lookup fails, the stack
            // trace is printed and the label keeps its layout text.
            String versionName = getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewAppVersion.setText(String.format("Version: %s", versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // These labels show the environment constants that the IR and TellUS parts of the app are
        // set to.
        textViewIREnvironment.setText(IRConstants.ACCELA_ENVIRONMENT);
        textViewTellUsEnvironment.setText(TellUSAccelaManager.ACCELA_ENVIRONMENT);


        // The font is loaded from assets on each creation and used only for the two main tile
        // titles.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Medium.otf");
        textViewSchedulePermitInspection.setTypeface(typeface);
        textViewFileComplaint.setTypeface(typeface);
    }

    /**
     * Each branch accepts either the icon id or the row id for a tile. An id that matches no tile
     * does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iconInspectionRequest || v.getId() == R.id.linearlayoutInspectionRequest) {
                Intent intent = new Intent();
                intent.setClass(ActivityMenu.this, ActivitySearch.class);
                startActivity(intent);
            } else if (v.getId() == R.id.iconReport || v.getId() == R.id.linearlayoutFileComplaint) {
                Intent intent = new Intent();
                intent.setClass(ActivityMenu.this, ActivitySelectCategory.class);
                startActivity(intent);
            } else if (v.getId() == R.id.iconMyReports || v.getId() == R.id.linearlayoutMyReports) {
                Intent intent = new Intent();
                intent.setClass(ActivityMenu.this, ActivityMyReports.class);
                startActivity(intent);
            } else if (v.getId() == R.id.iconSearch || v.getId() == R.id.linearlayoutSearch) {
                Intent intent = new Intent();
                intent.setClass(ActivityMenu.this, ActivitySearchReports.class);
                startActivity(intent);
            } else if (v.getId() == R.id.iconMore || v.getId() == R.id.linearlayoutMore) {

                Intent intent = new Intent();
                intent.setClass(ActivityMenu.this, ActivityMore.class);
                startActivity(intent);
            } else if (v.getId() == R.id.iconDashboard || v.getId() == R.id.linearlayoutDashboard) {
                String analyticsLink = "http://dashboard.example/stats/";
                // The dashboard opens the fixed link through openWebsite instead of starting an
                // activity.
                openWebsite(analyticsLink);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without adding any items, so no option items are shown.
        return true;
    }

    /**
     * Left empty, so the result of the resubmission started at creation is ignored on this screen.
     */
    @Override
    public void onTaskCompleted(String userRequestCode, ErrorReport errorReport, int position) {
    }

}
