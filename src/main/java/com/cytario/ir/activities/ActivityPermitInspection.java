/*
 * Shows a set of searched permits and their inspections in two action-bar tabs, each backed by a
 * fragment, and runs the backend loads behind them. Loads start through CommunicationModule or
 * Common with this activity as the Task callback. onTaskComplete routes each finished task code to
 * the next step: a permit page leads to inspection and condition loads, and related-record IDs are
 * fetched in batches before a related-permits screen opens. Cancelling an inspection runs on its
 * own thread. A shared progressDialog is shown when a load starts and dismissed by that load's
 * completion, and previousPosOfPermit marks the first permit each load loop handles.
 */
package com.cytario.ir.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytario.ir.datastructures.ErrorReport;
import com.cytario.ir.datastructures.InspectionManager;
import com.cytario.ir.datastructures.PermitManager;
import com.cytario.ir.fragments.FragmentInspection;
import com.cytario.ir.fragments.FragmentPermit;
import com.cytario.oaklandtellus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements Task so the communication helpers can report back through onTaskComplete with a task
 * code, and TabListener to switch fragments when a tab is chosen.
 */
public class ActivityPermitInspection extends Activity implements Task, ActionBar.TabListener {
    /**
     * Set to this in onCreate and used as the context for dialogs, toasts, the version lookup and
     * the background cancel thread.
     */
    public Activity activity;

    private ActionBar.Tab tabInspection;
    private ActionBar.Tab tabPermit;
    /**
     * The fragment currently shown, null until the first showFragment; it is kept so the next
     * switch can hide it and leave only one fragment visible.
     */
    private Fragment mVisible = null;
    private FragmentPermit fragmentPermit;
    public FragmentInspection fragmentInspection;

    /**
     * permitManager comes from the intent extra and may be null; relatedRecordsPermitManager
     * collects batch results and is replaced each time a new set of related IDs arrives.
     */
    public PermitManager permitManager, relatedRecordsPermitManager ;
    public InspectionManager inspectionManager;

    /**
     * Search criteria, each left as an empty string when its intent extra is absent, and passed
     * unchanged to the permit search in loadPermitRecordsFrombackend.
     */
    public String strLicenseNumber = "", strBusinessName = "", strPermitNumber = "";
    public String strStreetNo = "", strStreetName = "", strStreetSuffix = "";

    private DrawerLayout drawer;
    private ListView listViewRightDrawer;
    private RelativeLayout relaitveLayout_rightDrawer;

    private ProgressDialog progressDialog;

    /**
     * Queue of related record IDs still to fetch; each batch call takes up to 25 IDs from the
     * front and removes them.
     */
    public ArrayList<String> arrayRelatedRecordsIDs = new ArrayList<String>();

    public int inspectionCounter = 0;
    public int PAGE_OFFSET = 0 ;
    /**
     * Index of the first permit the inspection and condition loops start from; 0 means a full
     * reload, which also clears inspectionManager.
     */
    public int previousPosOfPermit = 0;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the activity and the slide-menu item toggles the right drawer; both cases
        // still pass the item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_slideMenu) {
            if (drawer.isDrawerOpen(relaitveLayout_rightDrawer)) {
                drawer.closeDrawers();
            } else {
                drawer.openDrawer(relaitveLayout_rightDrawer);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* CUSTOM IMPLEMENTATION OF ACTION BAR BACK BUTTON */
        getActionBar().setTitle(getString(R.string.ir_txt_title_app));
        // Tab navigation mode is what makes the two tabs added in initialization appear in the
        // action bar.
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // This title replaces the string-resource title set just above.
        getActionBar().setTitle("Searched Permits");

        // The layout must be in place before initialization, because setupFragments adds the
        // fragments into containers from this layout.
        setContentView(R.layout.ir_activity_permit_inspection);

        activity = this;

        //retrieve intent extras

        Intent intent = getIntent();
        // Each extra is read only when present, so a missing one keeps its empty-string default.
        if (intent.hasExtra("strLicenseNumber"))
            strLicenseNumber = intent.getStringExtra("strLicenseNumber");

        if (intent.hasExtra("strBusinessName"))
            strBusinessName = intent.getStringExtra("strBusinessName");

        if (intent.hasExtra("strPermitNumber"))
            strPermitNumber = intent.getStringExtra("strPermitNumber");

        if (intent.hasExtra("strPermitNumber"))
            strPermitNumber = intent.getStringExtra("strPermitNumber");

        if (intent.hasExtra("strStreetNo"))
            strStreetNo = intent.getStringExtra("strStreetNo");

        if (intent.hasExtra("strStreetName"))
            strStreetName = intent.getStringExtra("strStreetName");

        if (intent.hasExtra("strStreetSuffix"))
            strStreetSuffix = intent.getStringExtra("strStreetSuffix");

        permitManager = (PermitManager) getIntent().getSerializableExtra("permitManager");
        relatedRecordsPermitManager = new PermitManager();
        inspectionManager = new InspectionManager();

        // Adding the first tab selects it at once and calls onTabSelected while drawer is still
        // null and before the fragments exist, which is why onTabSelected checks drawer and
        // showFragment ignores null.
        initialization();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        listViewRightDrawer = (ListView) findViewById(R.id.right_drawer);
        relaitveLayout_rightDrawer = (RelativeLayout) findViewById(R.id.relaitveLayout_rightDrawer);

        // Any failure while reading the version name is swallowed and leaves the text view as the
        // layout set it.
        try {
            TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            textViewVersion.setText("Version: " + version);
        } catch (Exception e) {

        }

        // Needs the drawer, list and panel found just above, so it must run after those lookups.
        RightDrawer rightDrawer = new RightDrawer(this, this, R.layout.ir_row_drawer, relaitveLayout_rightDrawer, listViewRightDrawer, drawer);
        rightDrawer.displayMenuList();

        // First load runs with previousPosOfPermit at 0, so it covers the whole permit list.
        loadInspectionsFromBackend();
    }

    private void initialization() {
        tabPermit = getActionBar().newTab();
        tabPermit.setText(getString(R.string.ir_txt_tab_permits));

        tabInspection = getActionBar().newTab();
        tabInspection.setText(getString(R.string.ir_txt_tab_inspections));

        tabPermit.setTabListener(this);
        tabInspection.setTabListener(this);

        getActionBar().addTab(tabPermit);
        getActionBar().addTab(tabInspection);

        setupFragments();
        showFragment(fragmentPermit);
    }

    /**
     * Reuses fragments found by tag, as after the activity is recreated, and otherwise creates and
     * adds them. Both are hidden in one transaction so that showFragment alone decides which one
     * is visible.
     */
    private void setupFragments() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        fragmentPermit = (FragmentPermit) getFragmentManager().findFragmentByTag("FragmentPermit");
        if (fragmentPermit == null) {
            fragmentPermit = new FragmentPermit(this);
            transaction.add(R.id.relativeLayoutPermit, fragmentPermit, "FragmentPermit");
        }
        transaction.hide(fragmentPermit);

        fragmentInspection = (FragmentInspection) getFragmentManager().findFragmentByTag("FragmentInspection");
        if (fragmentInspection == null) {
            fragmentInspection = new FragmentInspection(this);
            transaction.add(R.id.relativeLayoutInspection, fragmentInspection, "FragmentInspection");
        }
        transaction.hide(fragmentInspection);

        transaction.commit();
    }

    /**
     * A null fragment is ignored; this happens when the first addTab triggers onTabSelected before
     * setupFragments has run.
     */
    public void showFragment(Fragment fragment) {
        if (null == fragment) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);

        if (mVisible != null) {
            transaction.hide(mVisible);
        }

        // The commit runs later, but mVisible is updated now so the next switch hides the right
        // fragment.
        transaction.show(fragment).commit();

        mVisible = fragment;
    }

    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Position 0 is the permits tab and 1 the inspections tab, matching the order the tabs
        // were added; an open drawer is closed before either switch.
        if (tab.getPosition() == 0) {
            if (drawer != null) {
                if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
                    drawer.closeDrawers();
            }
            showFragment(fragmentPermit);
        } else if (tab.getPosition() == 1) {
            if (drawer != null) {
                if (drawer.isDrawerOpen(relaitveLayout_rightDrawer))
                    drawer.closeDrawers();
            }

            fragmentInspection.setUserVisibleHint(true);
            showFragment(fragmentInspection);
        }
    }

    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * The first chain and the separate checks below handle different task codes, so each code runs
     * at most one branch.
     */
    @Override
    public void onTaskComplete(int taskCode) {
        if (taskCode == IRConstants.TASK_LOGIN_CANCEL_INSP) {
            // Reached after a re-login triggered by an expired token; the cancel is retried with
            // the position kept in the inspection fragment.
            cancelScheduledInspection(fragmentInspection.positionCancelInsp);

        } else if(taskCode == IRConstants.TASK_RELATED_PERMIT_RECORD_IDS) {
            // A fresh manager keeps results from an earlier related search out of this one, and
            // batching starts only if any IDs came back.
            if(arrayRelatedRecordsIDs.size() > 0){
                relatedRecordsPermitManager = new PermitManager();
                batchCallLoadPermitRecordsFromBackendByRecordIDs();
            }

        } else if (taskCode == IRConstants.TASK_RELATED_RECORD_DETAIL_BATCH) {

            // Each finished batch starts the next until the queue is empty. For example, 60 IDs
            // run as batches of 25, 25 and 10, and the fourth completion finds the queue empty and
            // opens the related-permits screen.
            if(arrayRelatedRecordsIDs.size() > 0){
                batchCallLoadPermitRecordsFromBackendByRecordIDs();
            } else {
                progressDialog.dismiss();
                Intent iAgencyHome = new Intent(this, ActivityRelatedPermitInspection.class);
                iAgencyHome.putExtra("permitManager", relatedRecordsPermitManager);
                startActivityForResult(iAgencyHome, IRConstants.ACTIVITY_HOME);
            }

        } else if (taskCode == IRConstants.TASK_PERMIT_CONDITIONS) {

            // Conditions arrive one permit at a time, so each completion rescans from
            // previousPosOfPermit. The dialog closes and the list is shown only once every permit
            // except the loadmore row has its conditions.
            int index = previousPosOfPermit;
            boolean isTasksCompleted = true;
            for (int i = index; i < permitManager.getSize(); i++) {
                if (!permitManager.getPermitAt(i).getName().equalsIgnoreCase("loadmore")) {
                    if (permitManager.getPermitAt(i).isConditionsReceived() == false) {
                        isTasksCompleted = false;
                        break;
                    }
                }
            }
            if (isTasksCompleted) {
                progressDialog.dismiss();
                fragmentPermit.displayPermits();
            }
        }

        // A loaded permit page starts both the inspection load and the condition load for the
        // permits from previousPosOfPermit on.
        if (taskCode == IRConstants.TASK_PERMIT_RECORD) {
            loadInspectionsFromBackend();
            loadRecordConditions();
        }

        if (taskCode == IRConstants.TASK_INSPECTION) {
            progressDialog.dismiss();
            fragmentInspection.displayInspections();
        }

        // A load refused for an expired session has logged in again; the dialog closes, and the
        // next refresh or tap uses the new token.
        if (taskCode == IRConstants.TASK_LOGIN) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sends one combined request holding up to 25 record-detail GETs, then drops those IDs from
     * the queue. The TASK_RELATED_RECORD_DETAIL_BATCH completion calls this again while IDs
     * remain.
     */
    public void batchCallLoadPermitRecordsFromBackendByRecordIDs(){

        int batchSize = 25;
        // The batch is the smaller of 25 and the queue size; with 7 IDs left, batchSize is 7.
        batchSize = arrayRelatedRecordsIDs.size() < batchSize ? arrayRelatedRecordsIDs.size() : batchSize;

        List<String> arrayBatchRecIDs = arrayRelatedRecordsIDs.subList(0, batchSize);

        JSONArray jResultsArray = new JSONArray();
        for (int i = 0; i < arrayBatchRecIDs.size(); i++) {
            try {
                JSONObject jsonObjectResult = new JSONObject();
                String mRelativeUrl = IRConstants.URL_RECORD_DETAIL;
                // The four-underscore placeholder in the record-detail path is replaced by the
                // record ID.
                mRelativeUrl = mRelativeUrl.replace("____", arrayBatchRecIDs.get(i));

                jsonObjectResult.put("method", "GET");
                jsonObjectResult.put("relativeUrl", mRelativeUrl);
                jResultsArray.put(jsonObjectResult);
            } catch (Exception e) {
            }
        }

        CommunicationModule communicationModule = new CommunicationModule();
        communicationModule.loadPermitRecordsFromBackendByRecordIDs(jResultsArray, relatedRecordsPermitManager, activity,
                ActivityPermitInspection.this, IRConstants.TASK_RELATED_RECORD_DETAIL_BATCH, progressDialog);

        // IDs are removed only after the request is built; the JSON array already holds the URL
        // strings, so shrinking the list under the subList view does not change them.
        for (int i = 0; i < batchSize ; i++) {
            arrayRelatedRecordsIDs.remove(0);
        }
    }

    /**
     * Shows a new dialog, marks each permit from previousPosOfPermit as downloading except the
     * loadMore row, and asks Common to fetch inspections by record ID. The TASK_INSPECTION
     * completion dismisses the dialog and displays the inspections.
     */
    public void loadInspectionsFromBackend() {
        progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);

        fragmentInspection.inspectionCounter = 0;

        if (permitManager == null) {
            return;
        }
        // The comparison ignores case, so "loadMore" here and "loadmore" elsewhere match the same
        // row.
        for (int i = previousPosOfPermit; i < permitManager.getSize(); i++) {
            if (permitManager.getPermitAt(i).getName().equalsIgnoreCase("loadMore")) {
                permitManager.getPermitAt(i).setDownloading(false);
            } else {
                permitManager.getPermitAt(i).setDownloading(true);
            }

        }

        // When previousPosOfPermit is above 0, the inspections already loaded are kept and only
        // the later permits are fetched.
        if (inspectionManager != null && previousPosOfPermit == 0)
            inspectionManager.Clear();


        fragmentInspection.setRefreshActionButtonState(true);

        try {
            if (permitManager != null) {
                if (permitManager.getSize() != 0) {
                    Common.loadInspectionsFromRecordId(inspectionManager, permitManager, this, this, previousPosOfPermit);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the permit search page at PAGE_OFFSET with the stored criteria; its
     * TASK_PERMIT_RECORD completion then loads inspections and conditions.
     */
    public void loadPermitRecordsFrombackend() {

        CommunicationModule communicationModule = new CommunicationModule();
        communicationModule.loadPermitRecordsFromBackend(PAGE_OFFSET, permitManager, this, ActivityPermitInspection.this, IRConstants.TASK_PERMIT_RECORD, strBusinessName,
                strLicenseNumber, strPermitNumber, strStreetNo, strStreetName, strStreetSuffix,Common.buttonTypeText, null);
    }

    /**
     * A new ID list is handed to the loader so the queue is filled fresh, and the dialog is passed
     * along so the loader can use it.
     */
    public void loadRelatedPermitRecordsFromBackEnd(String relatedRecordId) {

        progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);
        progressDialog.show();

        arrayRelatedRecordsIDs = new ArrayList<String>();

        CommunicationModule communicationModule = new CommunicationModule();
        communicationModule.loadRelatedPermitRecordsIdsFromBackend(0, arrayRelatedRecordsIDs, this, ActivityPermitInspection.this,
                IRConstants.TASK_RELATED_PERMIT_RECORD_IDS, relatedRecordId, Common.buttonTypeText, progressDialog);
    }

    /**
     * Issues one conditions request for each permit from previousPosOfPermit that lacks conditions
     * and is not the loadmore row; each reply arrives as TASK_PERMIT_CONDITIONS.
     */
    public void loadRecordConditions() {
        int index = previousPosOfPermit;
        for (int i = index; i < permitManager.getSize(); i++) {
            if (permitManager.getPermitAt(i).isConditionsReceived() == false &&
                    permitManager.getPermitAt(i).getName().equalsIgnoreCase("loadmore") == false) {

                CommunicationModule communicationModule = new CommunicationModule();
                communicationModule.loadConditionsFromRecord(permitManager.getPermitAt(i).getId(), permitManager.getPermitAt(i).getAddressRefId(),
                        permitManager.getPermitAt(i).getParcelId(), activity, ActivityPermitInspection.this, IRConstants.TASK_PERMIT_CONDITIONS);
            }
        }

        // The dialog is shown again if an earlier completion already dismissed it, so it stays up
        // until the last condition arrives.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);
            }
        }
    }

    /**
     * A background thread sends the cancel DELETE and records the outcome in an ErrorReport. It
     * then posts a runnable to a Handler made on the calling thread, and that runnable reports the
     * result and reloads on success.
     */
    public void cancelScheduledInspection(final int inspectionItemPosition) {
        // A retry after a re-login keeps the dialog reshown for that login.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, getString(R.string.ir_txt_loading), getString(R.string.ir_txt_pleasewait), false, false);
        }

        final Handler handler = new Handler();
        final ErrorReport errorReport = new ErrorReport();
        final Runnable r = new Runnable() {
            public void run() {

                // The dialog is dismissed first in every case, and the expired-token branch shows
                // it again for the login.
                progressDialog.dismiss();

                // Outcomes are checked in a fixed order: no connection, parse failure, timeout,
                // status 500, expired token, then whether the cancel went through.
                if (!errorReport.internetWorking) {
                    Toast.makeText(activity, getString(R.string.ir_txt_error_internet), Toast.LENGTH_LONG).show();
                } else {
                    if (errorReport.parsingError) {
                        Toast.makeText(activity, getString(R.string.ir_txt_msg_errorcancellinginspection), Toast.LENGTH_LONG).show();
                    } else if (errorReport.timeout) {
                        Toast.makeText(activity, getString(R.string.ir_txt_error_timeout), Toast.LENGTH_LONG).show();
                    } else if (errorReport.unAuthorized) {
                        Toast.makeText(activity, getString(R.string.ir_txt_error_unAuthorized), Toast.LENGTH_LONG).show();
                    } else if (errorReport.tokenExpired) {
                        // The login completes as TASK_LOGIN_CANCEL_INSP, which calls this method
                        // again with the stored position, and the check at the top then keeps the
                        // dialog.
                        progressDialog.show();
                        CommunicationModule communicationModule = new CommunicationModule();
                        communicationModule.loadAgencyLogin(ActivityPermitInspection.this, ActivityPermitInspection.this, IRConstants.TASK_LOGIN_CANCEL_INSP, progressDialog);
                    } else {
                        if (!errorReport.postedSuccessfully) {
                            displayAlert(ActivityPermitInspection.this.getString(R.string.ir_txt_msg_errorcancellingscheduledinsp));
                        } else {
                            if (errorReport.postedSuccessfully) {
                                // Resetting to 0 makes the reload clear and refetch every
                                // inspection.
                                previousPosOfPermit = 0;
                                loadInspectionsFromBackend();
                            }
                        }
                    }
                }
            }
        };

        Thread communicationThread = new Thread() {

            public void run() {
                super.run();

                if (Common.isInternetConnectionAvailable(activity)) {
                    try {
                        // The path uses the ID of the inspection at the given position, and spaces
                        // in the built URL are encoded as %20.
                        String urlString = IRConstants.URL + IRConstants.URL_CANCEL_SCHEDULE + inspectionManager.getInspectionAt(inspectionItemPosition).getId() + "/cancel?lang=" + Common.lang;
                        urlString = urlString.replaceAll(" ", "%20");

                        HttpClient httpClient = new DefaultHttpClient();
                        HttpDelete httpDelete = new HttpDelete(urlString);

                        // The same timeout applies to connecting and to reading; a connect timeout
                        // is caught below and sets the timeout flag.
                        HttpConnectionParams.setSoTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), IRConstants.TIMEOUT_VALUE);

                        httpDelete.setHeader("Content-Type", "application/json");
                        httpDelete.setHeader("Accept", "application/json");
                        httpDelete.setHeader("x-accela-appid", IRConstants.ACCELA_AGENCY_APPID);
                        httpDelete.setHeader("Authorization", Common.userDetail.getToken());
                        HttpResponse httpResponse = httpClient.execute(httpDelete);
                        HttpEntity httpEntity = httpResponse.getEntity();

                        // The whole body is read line by line with a newline after each line, and
                        // the stream is closed in finally even if reading fails.
                        InputStream is = httpEntity.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        String result = sb.toString();

                        try {
                            JSONObject jObject = new JSONObject(result);

                            // A body without "code" is taken as a result list: the first entry
                            // whose isSuccess is "true" removes the inspection locally and marks
                            // success. With "code", status 401 sets tokenExpired and 500 sets
                            // unAuthorized, while any other status leaves every flag unset and
                            // leads to the cancel-error alert.
                            if (!jObject.has("code")) {
                                JSONArray jResultsArray = jObject.getJSONArray("result");

                                for (int i = 0; i < jResultsArray.length(); i++) {
                                    JSONObject dataObject = jResultsArray.getJSONObject(i);
                                    if (dataObject.getString("isSuccess").equalsIgnoreCase("true")) {
                                        inspectionManager.removeInspectionAt(inspectionItemPosition);
                                        errorReport.postedSuccessfully = true;
                                        break;
                                    }
                                }
                            } else {
                                if (jObject.getInt("status") == 401) {
                                    errorReport.tokenExpired = true;
                                } else if (jObject.getInt("status") == 500) {
                                    errorReport.unAuthorized = true;
                                }
                            }

                        } catch (Exception e) {
                            errorReport.parsingError = true;
                        }
                    } catch (ConnectTimeoutException e) {
                        errorReport.timeout = true;
                    } catch (Exception ex) {
                        errorReport.parsingError = true;
                    }

                } else {
                    errorReport.internetWorking = false;
                }

                // The result is posted back to the handler's thread in every branch, so the dialog
                // is dismissed whether or not the request ran.
                handler.post(r);
            }
        };

        communicationThread.start();
    }

    /**
     * Shows a cancelable message dialog whose single OK button closes it.
     */
    private void displayAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityPermitInspection.this);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.ir_txt_msg_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

}
